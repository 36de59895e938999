import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 *   RESULT SCREEN CLASS
 */
public final class ResultCanvas extends Canvas
{
	/** Reference to the current game. */
	private final TankRacerMIDlet game;

	/**
	 * Set once in the constructor, when this race beat the stored best time.
	 */
	private boolean newBest;
	
	public ScoreStore scores = new ScoreStore();

	/** Creates the result canvas. */
	public ResultCanvas(TankRacerMIDlet game)
	{
		// Mark the game.
		this.game = game;
		
		setFullScreenMode(true);

		// Start the result music, if applicable.
		if (game.musicEnabled)
		{
			SoundManager audio = SoundManager.getInstance();
			audio.play("end");
		}
		
		// Times are compared in whole seconds and a lower time wins. A fresh store holds "90". If
		// reading fails, the result is "0", and no race counts as a new best.
		if (Integer.parseInt(scores.loadSavedTime()) > ((int)game.raceTime/1000))
		{
			scores.saveBestTime(String.valueOf(game.raceTime/1000));
			newBest = true;
		}
		else
		{
			newBest = false;
		}
	}

	public final void paint(Graphics g)
	{
		// Retrieve the canvas width and height.
		int w = getWidth();
		int h = getHeight();

		// Initialize the background.
		g.setColor(0x00000000);
		g.fillRect(0, 0, w, h);

		// Set the text font.
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));

		// Write the result.
		int x = w / 2;
		int y = h / 2;
		
		// The text is drawn in black at four one-pixel offsets, then in green on top, to give an
		// outline.
		g.setColor(0x00000000);
		drawResult(g, x, y - 1);
		drawResult(g, x, y + 1);
		drawResult(g, x - 1, y);
		drawResult(g, x + 1, y);
		g.setColor(0x007FFF00);
		drawResult(g, x, y);

	}
	
	private final void drawResult(Graphics g, int x, int y)
	{
		int height = g.getFont().getHeight();
		// Moves up one and a half font heights. The two lines then sit at y - 2.5h and y - 0.5h.
		y -= 3 * height / 2;

		String message;
		if (newBest)
		{
			message = "New best time!";
		}
		else
		{
			message = "Your Time was:";
		}
		
		// Write the message and the race time.
		g.drawString(message, x, y -1 * height, Graphics.HCENTER | Graphics.TOP);
		g.drawString(Long.toString(game.raceTime/1000)+ " secs", x, y + 1 * height, Graphics.HCENTER | Graphics.TOP);
	}
	
	/** Returns to the title screen. */
	public final void keyPressed(int keyCode)
	{
		scores.close();
		// Return to the title screen, if the user presses any key.
		game.resumeGame();
	}
}
