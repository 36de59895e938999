import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import static org.junit.Assert.*;

/** Jobs 3 and 4: the player drives its laps, the race ends, the result stores the new best time. */
public class FinishTest extends PhoneTest
{
	/** Drives the player clockwise round level 1, holding Right at each corner, until the race is completed. */
	static void driveUntilCompleted(RaceCanvas race) throws Exception
	{
		Tank player = tank(0);
		int right = race.getKeyCode(Canvas.RIGHT);
		int heading = 0;
		boolean turning = false;
		long end = System.currentTimeMillis() + 90000;
		while (!((Boolean) field(race, "raceCompleted")).booleanValue())
		{
			assertTrue("race not completed in time", System.currentTimeMillis() < end);
			// Tile of the tank's centre: adding 8 (half of 16) before dividing by 16 rounds to the
			// nearest cell, so x = 40 gives (40 + 8) / 16 = 3.
			int col = (player.getX() + 8) / 16, row = (player.getY() + 8) / 16;
			// Corners: north -> east at the top, east -> south at the right, and so on.
			if ((heading == 0 && row <= 3) || (heading == 4 && col >= 16)
					|| (heading == 8 && row >= 16) || (heading == 12 && col <= 3))
			{
				// Headings count 16 frames to a full circle, so adding 4 is a quarter turn
				// clockwise, and 12 wraps back to 0.
				heading = (heading + 4) % 16;
			}
			boolean turn = ((Integer) field(player, "angleIndex")).intValue() != heading;
			// Key events go out only when turning starts or stops, so Right is held through the
			// whole turn instead of being tapped each pass.
			if (turn != turning)
			{
				if (turn) display().keyPressed(right); else display().keyReleased(right);
				turning = turn;
			}
			Thread.sleep(20);
		}
		// Releasing Right here keeps it from staying held on the next screen.
		display().keyReleased(right);
	}

	@Test
	public void finishingTheRaceStoresANewBestTime() throws Exception
	{
		driveUntilCompleted(startFromMenu(1));
		assertEquals(2, tank(0).lapCount);
		ResultCanvas result = (ResultCanvas) screen(ResultCanvas.class, 5000);
		// raceTime is in milliseconds; whole seconds are truncated, as the Best Time form shows
		// them.
		long secs = midlet.raceTime / 1000;
		assertTrue(secs > 5 && secs < 90);
		assertTrue(((Boolean) field(result, "newBest")).booleanValue());
		press(Canvas.KEY_NUM0);
		backToMenu();
		selectItem(4);
		action(Canvas.FIRE);
		Form form = (Form) screen(Form.class, 2000);
		// The form must show the same truncated seconds as raceTime gives.
		assertTrue(((StringItem) form.get(0)).getText().endsWith("\n" + secs + " secs"));
		((CommandListener) form).commandAction(null, form);
		backToMenu();
		selectItem(2);
		assertEquals(1, menu().level);
	}
}
