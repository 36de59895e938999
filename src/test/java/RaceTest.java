/*
 * Starts races on level 1 from the title menu and checks them by watching the tanks: countdown,
 * braking and reversing, computer laps, Menu and Continue, pause and resume, a fresh New Game and
 * Load Level. Each test ends with leaveRace so the next finds the menu.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/** Jobs 3, 5 and 6: races on level 1 started from the menu, left with Menu and continued. */
public class RaceTest extends PhoneTest
{
	@Test
	public void newGameCountsDownThenDrivesNorthOverCP1() throws Exception
	{
		RaceCanvas race = startFromMenu(1);
		assertEquals(1, race.level);
		assertEquals(4, RaceCanvas.tanks.size());
		int startY = tank(0).getY();
		Thread.sleep(1000);
		// One second into the countdown racing is still false and the player has not moved.
		assertFalse(race.racing);
		assertEquals(startY, tank(0).getY());
		// lapProgress becomes 1 only when the player crosses CP1, north of the start.
		waitFor(() -> tank(0).lapProgress == 1, 5000);
		assertTrue(race.racing);
		assertTrue(tank(0).getY() < startY);
		leaveRace();
	}

	@Test
	public void downBrakesAndReversesAndGameATurnsLeftBraking() throws Exception
	{
		RaceCanvas race = startFromMenu(1);
		waitFor(() -> race.racing, 5000);
		int down = race.getKeyCode(Canvas.DOWN), gameA = race.getKeyCode(Canvas.GAME_A);
		display().keyPressed(down);
		waitFor(() -> tank(0).braking && tank(0).getVelocityY() > 0, 3000); // facing north, moving south
		display().keyReleased(down);
		display().keyPressed(gameA);
		// From frame 0 a left turn wraps to 15, so frameIndex above 8 shows Game A turning left
		// while braking.
		waitFor(() -> tank(0).frameIndex > 8 && tank(0).braking, 3000);
		display().keyReleased(gameA);
		leaveRace();
	}

	@Test
	public void computerTankLapsByItself() throws Exception
	{
		startFromMenu(1);
		// Any computer tank passing lapCount 1 has steered a full lap with no keys pressed.
		waitFor(() -> tank(1).lapCount > 1 || tank(2).lapCount > 1 || tank(3).lapCount > 1, 40000);
		leaveRace();
	}

	@Test
	public void menuThenContinueResumesTheRace() throws Exception
	{
		RaceCanvas race = startFromMenu(1);
		waitFor(() -> race.racing, 5000);
		leaveRace();
		// Leaving a race puts the menu on item 0, Continue.
		assertEquals(0, menu().menuState);
		int y = tank(0).getY();
		Thread.sleep(300);
		assertEquals(y, tank(0).getY());
		action(Canvas.FIRE);
		// Continue must bring back the same RaceCanvas object.
		assertSame(race, screen(RaceCanvas.class, 2000));
		waitFor(() -> tank(0).getY() != y, 2000);
		leaveRace();
	}

	@Test
	public void pauseAppStopsTheRaceAndStartAppResumesIt() throws Exception
	{
		RaceCanvas race = startFromMenu(1);
		waitFor(() -> race.racing, 5000);
		MIDletBridge.getMIDletAccess().pauseApp();
		Thread.sleep(100); // the frame under way ends
		int y = tank(0).getY();
		Thread.sleep(300);
		// An unchanged Y over 300 ms shows the race loop stopped while paused.
		assertEquals(y, tank(0).getY());
		MIDletBridge.getMIDletAccess().startApp();
		assertSame(race, current());
		waitFor(() -> tank(0).getY() != y, 2000);
		leaveRace();
	}

	@Test
	public void menuThenNewGameStartsAFreshRace() throws Exception
	{
		startFromMenu(1);
		leaveRace();
		RaceCanvas race = startFromMenu(1);
		assertEquals(4, RaceCanvas.tanks.size());
		waitFor(() -> race.racing, 5000);
		Thread.sleep(1000);
		// The fresh race starts the player at full health.
		assertEquals(100, tank(0).health);
		leaveRace();
	}

	@Test
	public void loadLevelStartsLevelOne() throws Exception
	{
		assertEquals(1, startFromMenu(2).level);
		leaveRace();
	}
}
