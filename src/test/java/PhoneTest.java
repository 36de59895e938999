import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Test helper: starts TankRacerMIDlet in MicroEmulator's headless mode (one per JVM) and works its keys. */
public abstract class PhoneTest
{
	/**
	 * Shared by every test class: one MIDlet per JVM.
	 */
	static TankRacerMIDlet midlet;

	@BeforeClass
	public static void startPhone() throws Exception
	{
		// The in-memory record store starts empty in each JVM. The system class loader lets the
		// MIDlet and these tests share classes, so the casts and static fields below work.
		Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "TankRacerMIDlet"});
		midlet = (TankRacerMIDlet) MIDletBridge.getCurrentMIDlet();
		// Job 1: the splash first, then the title menu at New Game.
		screen(SplashCanvas.class, 2000);
		screen(TitleCanvas.class, 8000);
		assertEquals(1, menu().menuState);
	}

	static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current()
	{
		return display().getCurrent();
	}

	static TitleCanvas menu()
	{
		return (TitleCanvas) current();
	}

	/** A tank of the current race: 0 is the player's. */
	static Tank tank(int index)
	{
		// tanks is static, so it holds the tanks of the race built most recently, shown or not.
		return (Tank) RaceCanvas.tanks.elementAt(index);
	}

	/** Presses and releases a key, leaving the screen's loop time to read it. */
	static void press(int keyCode) throws InterruptedException
	{
		display().keyPressed(keyCode);
		// Each 150 ms wait gives the screen's loop time to see the press and then the release.
		// Shorter waits can miss a key.
		Thread.sleep(150);
		display().keyReleased(keyCode);
		Thread.sleep(150);
	}

	/** Presses the key of a game action (Canvas.UP, Canvas.FIRE, ...) on the current canvas. */
	static void action(int gameAction) throws InterruptedException
	{
		// The key code is asked of the current canvas, as each canvas maps game actions to keys.
		press(((Canvas) current()).getKeyCode(gameAction));
	}

	/** Waits for the menu and presses Select once: a hidden GameCanvas keeps its key states (host quirk). */
	static void backToMenu() throws Exception
	{
		screen(TitleCanvas.class, 4000);
		action(Canvas.FIRE);
	}

	/** Runs a menu item that starts a race, and returns the race screen. */
	static RaceCanvas startFromMenu(int item) throws Exception
	{
		Object before = current();
		selectItem(item);
		action(Canvas.FIRE);
		// Only a race screen other than the one shown before the call counts.
		waitFor(() -> current() instanceof RaceCanvas && current() != before, 4000);
		return (RaceCanvas) current();
	}

	/** Leaves the race with the right soft key (Menu). */
	static void leaveRace() throws Exception
	{
		press(-7);
		backToMenu();
	}

	/** Steps the menu with Down to the given item. */
	static void selectItem(int menuState) throws InterruptedException
	{
		// At most 9 presses. If the item is never reached, this returns without failing, and the
		// caller's later checks fail instead.
		for (int i = 0; i < 9 && menu().menuState != menuState; i++)
		{
			action(Canvas.DOWN);
		}
	}

	static void waitFor(Callable<Boolean> condition, long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while (!condition.call())
		{
			// Fails once the time is up, checking every 20 ms.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits for the display to show a screen of the given class, and returns it. */
	static Displayable screen(Class<?> type, long millis) throws Exception
	{
		waitFor(() -> type.isInstance(current()), millis);
		return current();
	}

	static Object field(Object owner, String name) throws Exception
	{
		// getDeclaredField finds only fields declared on the object's own class, not inherited
		// ones.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
