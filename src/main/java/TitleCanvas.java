/*
 * Draws the title screen and a one-entry-at-a-time main menu on a full-screen GameCanvas from a
 * background thread that polls keys and repaints about every 50 ms. menuState picks one of eight
 * entries, 0 to 7. Up and down cycle through them, and Continue is reachable only while paused.
 * Left and right change the level or toggle sound. Fire or key code -7 runs the entry through the
 * midlet. The selectable level range comes from the ScoreStore level counter plus one and is read
 * again whenever the Load Level entry is painted.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The title screen canvas with the main menu.
 */
public final class TitleCanvas extends GameCanvas implements Runnable {
	private final TankRacerMIDlet midlet;
	private static final int WIDTH = 128;
	private static final int HEIGHT = 128;
	/**
	 * The loop in run continues only while this field refers to the running thread, so clearing or
	 * replacing it ends that loop at its next check.
	 */
	private volatile Thread thread;
	private final Graphics graphics;
	/**
	 * Selected entry: 0 Continue, 1 New Game, 2 Load Level, 3 Sound, 4 Best Time, 5 Instructions,
	 * 6 Credits, 7 Quit; starts at New Game.
	 */
	public int menuState;
	/**
	 * Key bits acted on at the last change; run calls handleKeys only when the polled bits differ,
	 * so a held key acts once.
	 */
	public int lastKeyStates = 0;
	private boolean paused = false;
	public ScoreStore saveData = new ScoreStore();
	public int maxLevel;
	public int level;
	public static Image titleImage;

	/**
	 * TitleCanvas constructor.
	 */
	public TitleCanvas(TankRacerMIDlet midlet) throws IOException {
		super(true);
		this.midlet = midlet;
		this.setFullScreenMode(true);
		thread = new Thread(this);
		thread.start();
		menuState = 1;
		titleImage = Image.createImage("/res/title.png");
		graphics = this.getGraphics();
		// For example, a stored counter of "3" allows levels 1 to 4, and the selection starts at
		// 4.
		maxLevel = Integer.parseInt(saveData.loadLevelCounter()) + 1;
		level = maxLevel;
	}

	/**
	 * Run method, called by the thread start method.
	 */
	public final void run() {
		long t;
		Thread currentThread;
		try {
			currentThread = Thread.currentThread();
			while (currentThread == thread) {
				t = System.currentTimeMillis();
				if (this.isShown()) {
					final int keyStates = this.getKeyStates();
					if (keyStates != this.lastKeyStates) {
						// Cleared first because handleKeys stores the new bits only when it acts
						// on fire or a direction; otherwise it stays 0.
						this.lastKeyStates = 0;
						this.handleKeys(keyStates);
					}
					this.paintTitle(graphics);
				}
				// Keep each frame at least 50 ms long
				if ((t = System.currentTimeMillis() - t) < 50L) {
					// wait needs this object's monitor, so the call sits in a synchronized block.
					synchronized (this) {
						wait(50L - t);
						continue;
					}
				}
				Thread.yield();
			}
		} catch (InterruptedException interrupted) {
		}
	}

	/**
	 * Stops the execution thread.
	 */
	public final synchronized void stopThread() {
		// The loop stops after its current pass, not at once; a pending wait can delay that by up
		// to 50 ms.
		thread = null;
	}

	/**
	 * Starts the execution thread.
	 */
	public final synchronized void startThread() {
		// The new thread becomes the one the loop checks, so any older loop still running ends at
		// its next check.
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Method runMenuAction.
	 */
	private final void runMenuAction() {
		// Load Level (2) has no case here; the callers start the chosen level themselves after
		// this returns.
		switch (menuState) {
			case 0: // Continue
			{
				midlet.showRace();
				break;
			}
			
			case 1: // New Game
			{
				midlet.startLevel(1);
				break;
			}
			
			case 3: // Sound on, off
			{
				// Turning sound off also stops the sound manager; turning it on only sets the
				// flag.
				if (!midlet.musicEnabled) {
					midlet.musicEnabled = true;
				}
				
				else
				{
					SoundManager.getInstance().stop();
					
					midlet.musicEnabled = false;
				}

				break;
			}
			
			case 4: // Best time
			{
				midlet.showBestTime();
				break;
			}
			
			case 5: // Instructions
			{
				midlet.showInstructions();
				break;
			}
			
			case 6: // Credits
			{
				midlet.showCredits();
				break;
			}
			
			case 7: // Quit
			{
				midlet.exit();
				break;
			}
		}
	}

	/**
	 * Method handleKeys.
	 * @param keyStates
	 */
	private final void handleKeys(final int keyStates) {
		if ((keyStates & GameCanvas.FIRE_PRESSED) != 0) {
			this.runMenuAction();
			// Load Level is handled here because runMenuAction ignores entry 2.
			if (menuState == 2) {
				midlet.startLevel(level);
			}
			
			// The beep comes after the action, so after a sound toggle it plays only if sound is
			// now on.
			if (midlet.musicEnabled) {
				SoundManager.getInstance().playBeep();
			}
			 
			this.lastKeyStates = keyStates;
			return;
		} else if ((keyStates & GameCanvas.UP_PRESSED) != 0) {
			
			
			if (menuState >= 0){
				// Up from 0 wraps to Quit. Up from 1 goes to Continue only while paused, otherwise
				// it wraps to Quit; for example, New Game moves to 7 when not paused.
				switch (menuState) {
				case 0:
					menuState = 7;
					break;

				case 1:
					if (paused == true) {
						menuState = 0;
					} else {
						menuState = 7;
					}
					break;

				default:
					menuState--;
					break;
				}
			}

			this.lastKeyStates = keyStates;
			return;
		} else if ((keyStates & GameCanvas.DOWN_PRESSED) != 0) {
			// Down from Quit wraps to Continue while paused, otherwise to New Game.
			if (menuState < 7) {
				menuState++;

			} else if (paused == true) {
				menuState = 0;
			} else {
				menuState = 1;
			}
			this.lastKeyStates = keyStates;
			return;
		} else if ((keyStates & GameCanvas.LEFT_PRESSED) != 0) {

			// The level never drops below 1, and the beep plays even when it is already at that
			// limit.
			if (menuState == 2) {
				if (level > 1) {
					level--;
				} 
				if (midlet.musicEnabled) {
					SoundManager.getInstance().playBeep();
				}
			}

			// Left and right both toggle sound, the same way runMenuAction does.
			if (menuState == 3) {
				if (!midlet.musicEnabled) {
					midlet.musicEnabled = true;
				}
				
				else
				{
					SoundManager.getInstance().stop();
					
					midlet.musicEnabled = false;
				}
				
				if (midlet.musicEnabled) {
					SoundManager.getInstance().playBeep();
				}

			}

			this.lastKeyStates = keyStates;
			return;
		} else if ((keyStates & GameCanvas.RIGHT_PRESSED) != 0) {

			if (menuState == 2) {
				// The upper bound is maxLevel as paintMenu last computed it, since paintMenu
				// refreshes it on every frame that shows this entry.
				if (level < maxLevel) {
					level++;
				}
				if (midlet.musicEnabled) {
					SoundManager.getInstance().playBeep();
				}
			}

			if (menuState == 3) {
				if (!midlet.musicEnabled) {
					midlet.musicEnabled = true;
				}
				
				else
				{
					SoundManager.getInstance().stop();
					
					midlet.musicEnabled = false;
				}
				if (midlet.musicEnabled) {
					SoundManager.getInstance().playBeep();
				}
			}
			this.lastKeyStates = keyStates;
			return;
		}
	}

	/**
	 * Method keyPressed.
	 *
	 * @param keyCode int
	 */
	public final void keyPressed(int keyCode) {
		// Key codes are compared as raw device values; only -7 runs the selected entry, and every
		// other code does nothing.
		switch (keyCode) {
		case -7:
			this.runMenuAction();
			if (menuState == 2) {
				midlet.startLevel(level);
			}
			if (midlet.musicEnabled) {
				SoundManager.getInstance().playBeep();
			}
			break;
		case -6:
			return;
		case -5:
			return;
		default:
			break;
		}
	}

	/**
	 * Method getOffsetX.
	 *
	 * @return int
	 */
	public final int getOffsetX() {
		// Centres the 128-pixel view; for example, a 176-pixel screen gives 24, and a screen
		// narrower than 128 gives a negative offset.
		return (this.getWidth() - WIDTH) / 2;
	}

	/**
	 * Method getOffsetY.
	 *
	 * @return int
	 */
	public final int getOffsetY() {
		return (this.getHeight() - HEIGHT) / 2;
	}

	/**
	 * Method getViewWidth.
	 *
	 * @return int
	 */
	public final int getViewWidth() {
		return WIDTH;
	}

	/**
	 * Method getViewHeight.
	 *
	 * @return int
	 */
	public final int getViewHeight() {
		return HEIGHT;
	}

	/**
	 * Draws the game title to the graphics object specified.
	 */
	private final void paintTitle(final Graphics graphics) {
		final int width = this.getWidth(), height = this.getHeight();
		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, width, height);
		graphics.setColor(0xffffff);
		// If the screen is no larger than the view in either dimension, the border traces the
		// screen edge; otherwise it outlines the centred view.
		if (width <= WIDTH || height <= HEIGHT) {
			graphics.drawRect(0, 0, width - 1, height - 1);
		} else {
			graphics.drawRect(this.getOffsetX(), this.getOffsetY(), this
					.getViewWidth(), this.getViewHeight());
		}
		graphics.drawImage(titleImage, this.getOffsetX(), this.getOffsetY(),
				Graphics.TOP | Graphics.LEFT);
		paintMenu(graphics);
		graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		graphics.setColor(0x7fff00);
		graphics.drawString("\u00a9 Sample Studio 2005",
				this.getOffsetX() + this.getViewWidth() / 2,
				this.getOffsetY() + this.getViewHeight() - 2,
				Graphics.BOTTOM | Graphics.HCENTER);
		graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
		graphics.drawString("v ", this.getOffsetX() + this.getViewWidth(),
				this.getOffsetY() + this.getViewHeight() - 1,
				Graphics.BOTTOM | Graphics.RIGHT);
		
		// Drawing goes to the GameCanvas off-screen buffer, and this call copies it to the display
		// once per frame.
		this.flushGraphics();
	}

	/**
	 * Method paintMenu.
	 * @param graphics the graphics
	 */
	private final void paintMenu(final Graphics graphics) {
		final int width = getWidth(), height = getHeight();
		String s;
		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_MEDIUM));
		// Menu text is centred on the whole screen rather than on the 128x128 view.
		final int halfWidth = width / 2;
		final int halfHeight = height / 2;
		switch (menuState) {
			case 0: // Continue
			{
				midlet.drawOutlinedText("Continue", graphics, halfWidth, halfHeight,
						3, true, Graphics.HCENTER | Graphics.TOP);
				break;
			}
			
			case 1: // New Game
			{
				midlet.drawOutlinedText("New Game", graphics, halfWidth, halfHeight,
						3, true, Graphics.HCENTER | Graphics.TOP);
				break;
			}
			
			case 2: // Load Level
			{
				// Reading the counter again on each frame picks up progress saved after
				// construction.
				maxLevel = Integer.parseInt(saveData.loadLevelCounter()) + 1;
				
				String levelLeft;
				
				// There is no left arrow at level 1, and a leading space below 10 keeps the width
				// steady when the number gains a digit.
				if (level == 1) {
					levelLeft = "   ";
				} else if (level < 10) {
					levelLeft = " <";
				} else {
					levelLeft = "<";
				}

				String levelRight;
				// There is no right arrow at the last level or at maxLevel. For example, maxLevel
				// 4 and level 2 give "Load Level  <2>", while level 4 gives "Load Level  <4  ".
				if (level == midlet.getLevelCount() ) {
					levelRight = "  ";
				} else if (level == maxLevel) {
					levelRight = "  ";
				} else if (level < maxLevel) {
					levelRight = ">";
				} else {
					levelRight = " >";
				} 

				s = "Load Level " + levelLeft + level + levelRight;
				
				midlet.drawOutlinedText(s, graphics, halfWidth, halfHeight,
						3, true, Graphics.HCENTER | Graphics.TOP);
				break;
			}
			
			case 3: // Sound on, off
			{
				if (midlet.musicEnabled) {
					midlet.drawOutlinedText("Sound On ", graphics, halfWidth, halfHeight,
							3, true, Graphics.HCENTER | Graphics.TOP);
				}

				else {
					midlet.drawOutlinedText("Sound Off", graphics, halfWidth, halfHeight,
							3, true, Graphics.HCENTER | Graphics.TOP);
				}

				break;
			}
			
			case 4: // Best time
			{
				midlet.drawOutlinedText("Best Time", graphics, halfWidth, halfHeight,
						3, true, Graphics.HCENTER | Graphics.TOP);
				break;
			}
			
			case 5: // Instructions
			{
				midlet.drawOutlinedText("Instructions", graphics, halfWidth, halfHeight,
						3, true, Graphics.HCENTER | Graphics.TOP);
				break;
			}
			
			case 6: // Credits
			{
				midlet.drawOutlinedText("Credits", graphics, halfWidth, halfHeight,
						3, true, Graphics.HCENTER | Graphics.TOP);
				break;
			}
			
			case 7: // Quit
			{
				midlet.drawOutlinedText("Quit", graphics, halfWidth, halfHeight,
						3, true, Graphics.HCENTER | Graphics.TOP);
				break;
			}
		}
	}

	/**
	 * Sets whether a paused race can be continued from the menu.
	 *
	 * @param flag true to offer "Continue", false to hide it
	 */
	public final void setPaused(final boolean flag) {
		// The net effect is paused = flag, which decides whether the up and down wrap rules in
		// handleKeys can reach Continue.
		if (flag && !paused) {
			paused = true;
		} else if (!flag && paused) {
			paused = false;
		}
	}

}
