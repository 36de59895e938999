import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class represents the opening splash screen canvas. It
 * remains on display for about three seconds, or until the
 * use presses any key, and then passes control fover to the
 * main menu screen.
 */
public final class SplashCanvas extends Canvas implements Runnable
{
	/** Reference to the current game. */
	private final TankRacerMIDlet game;
	
	/** The image portion of the spash screen. */
	private Image splash;
	
	/** True once the screen has been dismissed. */
	private volatile boolean dismissed = false;

	/** Creates the splash canvas. */
	public SplashCanvas(TankRacerMIDlet game)
	{
		// Save a reference to the current game.
		this.game = game;
		
		// Set the mode to full screen.
		setFullScreenMode(true);
		
		// loadImage returns null when the image cannot be read. The splash then shows only the
		// border and never starts the game thread from paint.
		splash = TankRacerMIDlet.loadImage("/res/splash.png");
		
		// Start the screen delay thread.
		new Thread(this).start();
	}
	
	/** Runs the splash screen thread up to 3 seconds.  */
	public final void run()
	{
		// wait needs this monitor. keyPressed is synchronized on the same object, so a key press
		// and the timeout never run dismiss together.
		synchronized(this)
		{
			try
			{
				// A key press does not wake this wait, so the thread still waits up to 3000 ms.
				// Its later dismiss does nothing because dismissed is already set.
				wait(3000);
			}
			catch(InterruptedException e)
			{
				
			}
			
			// Show the main menu screen as the splash screen timeout expires.
			dismiss();
		}
	}
	
	public final void paint(Graphics g)
	{
		int w = getWidth();
		int h = getHeight();
		
        g.setColor(0x000000);
        g.fillRect(0, 0, w, h);
		
        // Draw the border around the screen.
        g.setColor(0xffffff);
        // The one-pixel inset and w - 3 keep the right and bottom edges on screen, because
        // drawRect covers width + 1 pixels.
        g.drawRect(1, 1, w - 3, h - 3);
        
		// Cause a draw of the splash.
		if (splash != null) 
		{
			g.drawImage(splash, w / 2, h / 2, Graphics.HCENTER | Graphics.VCENTER);
			// Clearing the image means the game's init thread is started only on the first paint.
			splash = null;
			game.startThread();
		}
	}

	/**
	 * Call back routine that forces the application to transition and
	 * continue to the main screen.
	 */
	public final synchronized void keyPressed(int keyCode)
	{
		dismiss();
	}
	
	/** Dismisses the screen and activates the main menu screen. */
	private final void dismiss()
	{
		// Make sure the canvas hasn't already been dismissed.
		if (!dismissed)
		{
			// Mark the canvas as dismissed.
			dismissed = true;
			
			// Show the main menu form.
			game.showTitleScreen();
		}
	}
}
