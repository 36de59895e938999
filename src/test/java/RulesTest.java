import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** The rules the race rests on: level 1, turning, bouncing, steering marks, damage, checkpoints, best time. */
public class RulesTest extends PhoneTest
{
	/** A race on level 1 built here and not shown, so that its loop does not run. */
	static RaceCanvas race;
	static Tank player;

	@BeforeClass
	public static void buildRace() throws Exception
	{
		// Building a race fills the static tanks, so tank(0) is this race's player.
		race = new RaceCanvas(midlet, 1);
		player = tank(0);
	}

	static Tank newTank() throws Exception
	{
		return new Tank(Image.createImage("/res/tankgreen.png"), 16, 16);
	}

	/** Puts the player at a pixel position of the 16x16 cells, moving with the given pixel velocity, and runs the race's collision pass. */
	static void collideAt(int x, int y, int vx, int vy) throws Exception
	{
		player.setPositionFixed(x, y);
		player.setVelocityX(FixedPoint.toFixed(vx));
		player.setVelocityY(FixedPoint.toFixed(vy));
		// collideTanks is private, so it is reached by reflection.
		Method m = RaceCanvas.class.getDeclaredMethod("collideTanks");
		m.setAccessible(true);
		m.invoke(race);
	}

	@Test
	public void levelOneLoads()
	{
		LevelLoader level = new LevelLoader();
		level.load(1);
		assertEquals(20, level.width);
		assertEquals(20, level.height);
		assertEquals(2, level.laps);
		assertEquals(24, level.startX);
		assertEquals(176, level.startY);
		assertEquals(10, level.cp1Y);
		assertEquals(10, level.cp2X);
		assertEquals(14, level.cp3X);
		assertEquals(14, level.cp4Y);
		assertEquals(400, level.cells.length);
		// Cells are row-major: a cell is row * 20 + column, so CP1 on row 10 is at 200 + cp1X.
		assertEquals(1, level.cells[10 * 20 + level.cp1X]);
		assertEquals(2, level.cells[level.cp2Y * 20 + 10]);
	}

	@Test
	public void advanceFrameWrapsBothWays() throws Exception
	{
		Tank tank = newTank();
		// From frame 0, a left step wraps to 15, and this first turn applies at once.
		tank.advanceFrame(-1);
		tank.updatePhysics();
		assertEquals(15, tank.frameIndex);
		// The turn timer starts at the next call: step on until it lets one turn through.
		for (int i = 0; i < 20 && tank.frameIndex == 15; i++)
		{
			Thread.sleep(20);
			tank.advanceFrame(+1);
			tank.updatePhysics();
		}
		assertEquals(0, tank.frameIndex);
	}

	@Test
	public void bounceReflectsOffAWall() throws Exception
	{
		Tank tank = newTank();
		// From rest, the tank speeds up northward until it reaches 2 pixels a frame.
		while (tank.getSpeed() < 2)
		{
			tank.updatePhysics();
		}
		int speed = tank.getSpeedFixed();
		assertTrue(tank.getVelocityY() < 0);
		Vector2 wallAbove = new Vector2();
		// The normal (0, 1) points down, away from a wall above the tank.
		wallAbove.setFixed(0, 1);
		// 52428 is just under 0.8 in fixed point. The speed after the bounce must come out lower.
		tank.bounce(wallAbove, 52428);
		tank.updatePhysics();
		assertTrue(tank.getVelocityY() > 0);
		assertTrue(tank.getSpeedFixed() < speed);
	}

	@Test
	public void steeringMarkTurnsComputerTank()
	{
		// The blue tank heads north below the marks (52, turn east) of the top-left corner.
		TankSprite blue = (TankSprite) RaceCanvas.tanks.elementAt(1);
		blue.setPositionFixed(56, 48);
		blue.onCollide();
		assertEquals(1, blue.frameIndex);
	}

	@Test
	public void wallAndCannonBallCostHealth() throws Exception
	{
		player.health = 100;
		// Into the top wall (row 0) from the top lane: pushed back out below it.
		collideAt(128, 12, 0, -3);
		assertTrue(player.health < 100);
		assertEquals(16, player.getY());
		player.health = 100;
		// Onto the cannon ball at column 7, row 16.
		collideAt(112, 256, -3, 0);
		// The cannon ball costs exactly 1 health.
		assertEquals(99, player.health);
	}

	@Test
	public void checkpointsCountLapsAndWrongWay() throws Exception
	{
		// CP1 (row 10), CP2 (column 10), CP3 (row 10), CP4 (column 10), clockwise.
		collideAt(48, 160, 0, -3);
		assertEquals(1, player.lapProgress);
		// Checkpoints count only in order, so progress stays at 1.
		collideAt(256, 160, 0, 3); // CP3 before CP2 does not count
		assertEquals(1, player.lapProgress);
		collideAt(160, 48, 3, 0);
		collideAt(256, 160, 0, 3);
		collideAt(160, 256, -3, 0);
		assertEquals(4, player.lapProgress);
		assertFalse(race.wrongWay);
		// CP1 after CP4 finishes a lap: the lap count goes from 1 to 2, and progress starts over
		// at 1.
		collideAt(48, 160, 0, -3);
		assertEquals(1, player.lapProgress);
		assertEquals(2, player.lapCount);
		// Crossing CP1 going south, against the course, sets wrongWay.
		collideAt(48, 160, 0, 3);
		assertTrue(race.wrongWay);
	}

	@Test
	public void onlyAFasterRaceIsANewBestTime() throws Exception
	{
		// 14500 ms is stored as 14 whole seconds and beats the stored 90.
		midlet.raceTime = 14500;
		assertTrue(((Boolean) field(new ResultCanvas(midlet), "newBest")).booleanValue());
		assertEquals("14", new ScoreStore().loadSavedTime());
		midlet.raceTime = 20000;
		// 20 seconds is not faster than 14, so there is no new best and the stored time stays 14.
		assertFalse(((Boolean) field(new ResultCanvas(midlet), "newBest")).booleanValue());
		assertEquals("14", new ScoreStore().loadSavedTime());
		// The level counter is kept as text, starting at "0".
		assertEquals("0", new ScoreStore().loadLevelCounter());
	}
}
