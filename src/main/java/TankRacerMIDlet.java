import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**  MIDLET CLASS
 *
 *   This is the MIDlet entry point class.
 */
public class TankRacerMIDlet extends MIDlet implements Runnable
{
	/** Reference to the level canvas */
	private RaceCanvas raceScreen;
	
	/** Reference to the title canvas */
	private TitleCanvas titleScreen;

	/** True if this midlet has been initialized. */
	private boolean started = false;
	
	/**
	 * Set false by init and saved by destroyApp as the sound flag.
	 */
	public boolean musicEnabled;
	
	public long raceTime;
	
	/**
	 * This instance is separate from the one in ResultCanvas and is closed in destroyApp.
	 */
	public ScoreStore scores = new ScoreStore();

	/** Called when the application is started. */
	public final void startApp()
	{
		 // Retrieve the current screen.
		 Displayable current = Display.getDisplay(this).getCurrent();

		 // No current screen means a first launch. Otherwise the app is resuming from pauseApp and
		 // restarts the thread of the screen that was paused.
		 if (current == null)
		 {
			 // Initialize the user interface.
			 Display.getDisplay(this).setCurrent(new SplashCanvas(this));
		 }
		 else
		 {
			 // Start the screen from where it left off
			 if (current == this.raceScreen)
			 {
				 this.raceScreen.startThread();
			 }
			 
			 if (current == this.titleScreen)
			 {
				 this.titleScreen.startThread();
			 }

			 // Continue with the current screen.
			 Display.getDisplay(this).setCurrent(current);
		 }
	}

	/** Called when this midlet is paused. */
	public final void pauseApp()
	{
		// Shut down the animation for the game screen and pause the race screen.
		Displayable current = Display.getDisplay(this).getCurrent();
		if (current == this.raceScreen)
		{
			this.raceScreen.stopThread();
		}
		if (current == this.titleScreen)
		{
			this.titleScreen.stopThread();
		}
	}

	/** Called when this midlet is destroyed. */
	public final void destroyApp(boolean unconditional)
	{
		// Stop both the race and game animation threads.
		if (this.raceScreen != null)
		{
			this.raceScreen.stopThread();
		}
		if (this.titleScreen != null)
		{
			this.titleScreen.stopThread();
		}
		
		if (musicEnabled)
		{
			scores.saveSoundFlag("true");
		}
		else
		{
			scores.saveSoundFlag("false");
		}
		
		scores.close();
	}

	/** Shuts down the application. */
	private final void quit()
	{
		// Shut down the application, and release all resources.
		destroyApp(false);

		// Notify that we have quit.
		notifyDestroyed();
	}

	public final void run()
	{
		// Initialize the application.
		init();
	}

	/** Initializes the game. */
	private final synchronized void init()
	{
		// init runs on the thread started by the splash's first paint and again from
		// showTitleScreen. Being synchronized with the started flag means the title canvas is
		// built only once, and showTitleScreen waits for an init that is still running.
		if (!started)
		{
			// Set the flags.
			SoundManager.getInstance();
			musicEnabled = false;

			// A failure here is ignored, but started is still set and titleScreen stays null.
			try  
			{
				// Initialize the title canvas.
				titleScreen = new TitleCanvas(this);
				titleScreen.startThread();

			} 
			catch (Exception e) 
			{
				// Never mind.
			}
			started = true;
		}
	}

	/** Initializes the game in a background thread. */
	public final void startThread()
	{
		// Runs init off the UI thread so the splash stays responsive while the title canvas is
		// built.
		new Thread(this).start();
	}

	/** Shows the title canvas. */
	public final void showTitleScreen()
	{
		// Make sure the game has been loaded.
		init();

		// Show the title canvas.
		Display.getDisplay(this).setCurrent(titleScreen);

		// Start the looping background audio, if applicable.
		if (musicEnabled)
		{
			SoundManager audio = SoundManager.getInstance();
			audio.play("intro");
		}
	}

	/** Shows the race canvas */
	public final void showRace()
	{
		// raceScreen must already exist from startLevel.
		this.titleScreen.stopThread();
		Display.getDisplay(this).setCurrent(raceScreen);
		this.raceScreen.startThread();
	}
	
	/** Shows the instructions form. */
	public final void showInstructions()
	{
		this.titleScreen.stopThread();
		Display.getDisplay(this).setCurrent(new InstructionsForm(this));
	}

	/** Show the credits form. */
	public final void showCredits()
	{
		this.titleScreen.stopThread();
		Display.getDisplay(this).setCurrent(new CreditsForm(this));
	}
	
	/** Show the best time form. */
	public final void showBestTime()
	{
		this.titleScreen.stopThread();
		Display.getDisplay(this).setCurrent(new BestTimeForm(this));
	}

	/** Quits the game. */
	public final void exit()
	{
		quit();
	}

	/**
	 * Restarts the game.
	 */
	public final void restartGame()
	{
		// Stop the race, and restart the title screen.
		this.raceScreen.stopThread();
		this.titleScreen.setPaused(true);
		this.titleScreen.menuState = 0;
		this.titleScreen.startThread();
		Display.getDisplay(this).setCurrent(this.titleScreen);
	}
	
	/**
	 * Shows result after finishing race.
	 */
	public final void showResult(long time)
	{
		// Stop the race, and show the result.
		this.raceScreen.stopThread();
		this.titleScreen.setPaused(false);
		this.titleScreen.menuState = 1;
		this.titleScreen.startThread();
		
		// raceTime must be set before ResultCanvas is created, because its constructor compares it
		// with the stored best time.
		raceTime = time;
		Display.getDisplay(this).setCurrent(new ResultCanvas(this));
	}

	/** Resumes the game. */
	public final void resumeGame()
	{
		// Cleanup the previous game.
		clearRaceScreen();

		// Resume the game.
		Display.getDisplay(this).setCurrent(titleScreen);
	}

	/** Returns to the title screen from the instructions form. */
	public final void backFromInstructions()
	{
		// Start a new title screen
		titleScreen.startThread();
		
		Display.getDisplay(this).setCurrent(titleScreen);
	}
	
	/** Returns to the title screen from the best time form. */
	public final void backFromBestTime()
	{
		// Start a new title screen
		titleScreen.startThread();
		
		Display.getDisplay(this).setCurrent(titleScreen);
	}
	
	/** Returns to the title screen from the credits form. */
	public final void backFromCredits()
	{
		// Start a new title screen
		titleScreen.startThread();
		
		Display.getDisplay(this).setCurrent(titleScreen);
	}

	/**
	 * Returns null when the file cannot be read, so callers must check.
	 */
	public final static Image loadImage(String file)
    {
        Image tmpImg = null;
        try
        {
            tmpImg = Image.createImage(file);
        }
        catch(IOException err)
        {
            // do nothing
        }
        return tmpImg;
    }

	/** Draws text with a border. */
	public final void drawOutlinedText(String text, Graphics g, int x, int y, int n, boolean border, int anchor)
	{
		// Retrieve the height of the string.
		int height = g.getFont().getHeight();
		// Uses the same layout as ResultCanvas: y moves up 1.5 lines and n selects the line, so n
		// = 1 draws at y - height / 2.
		y -= 3 * height / 2;

		// Set the border color.
		g.setColor(0x00000000);

		// Black copies at one-pixel offsets form the outline, and the green text is drawn on top.
		if (border)
		{
			// Draw a border around the text.
			g.drawString(text, x, y + height * n - 1, anchor);
			g.drawString(text, x, y + height * n + 1, anchor);
			g.drawString(text, x - 1, y + height * n, anchor);
			g.drawString(text, x + 1, y + height * n, anchor);
		}

		// Draw the text over the outlined text.
		g.setColor(0x007FFF00);
		g.drawString(text, x, y + height * n, anchor);
	}

	public final void startLevel(int index)
	{
		// Any failure while building the race canvas is printed. The display is then set to
		// whatever raceScreen holds.
		try 
		{
			titleScreen.menuState = 0;
			
			titleScreen.stopThread();
			
			// Create the level canvas using the specified level file.
			this.raceScreen = new RaceCanvas(this,index);
			Display.getDisplay(this).setCurrent(raceScreen);
			
			raceScreen.startThread();
		}
		catch (Exception e)
		{
			// Display the error message.
			System.out.println(e);
		}
		Display.getDisplay(this).setCurrent(raceScreen);
	}
	
	public final int getLevelCount()
	{
		// Only one level is reported.
		return 1;
	}
	
	public final void clearRaceScreen()
	{
		// Dropping the race canvas makes the next startLevel build a new one.
		this.raceScreen = null;
	}
}
