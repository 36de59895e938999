/*
 * Works the title menu with emulated keys: Up and Down move menuState, Select and the right soft
 * key open forms whose command returns to the menu, Left and Right switch musicEnabled, and
 * pauseApp stops key handling until startApp.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/** Jobs 2, 7-10, 12: the title menu, its forms, Sound and pause/resume. */
public class MenuTest extends PhoneTest
{
	@Test
	public void upAndDownWrapWithoutContinue() throws Exception
	{
		selectItem(1);
		action(Canvas.UP);
		// Up from item 1 wraps to the last item, 7, and Down from 7 lands on 1, so item 0 is not
		// in the cycle here.
		assertEquals(7, menu().menuState);
		action(Canvas.DOWN);
		assertEquals(1, menu().menuState);
		action(Canvas.DOWN);
		assertEquals(2, menu().menuState);
	}

	@Test
	public void formsOpenAndBackReturnsToMenu() throws Exception
	{
		String[] titles = {"Best Time", "Instructions", "Credits"};
		for (int item = 4; item <= 6; item++)
		{
			selectItem(item);
			// Credits through the right soft key, which runs the item too and leaves no key state.
			boolean softKey = item == 6;
			if (softKey)
			{
				press(-7);
			}
			else
			{
				action(Canvas.FIRE);
			}
			Form form = (Form) screen(Form.class, 2000);
			assertEquals(titles[item - 4], form.getTitle());
			if (item == 4)
			{
				// The Best Time form must end with the stored time, 90 secs here.
				assertTrue(((StringItem) form.get(0)).getText().endsWith("90 secs"));
			}
			((CommandListener) form).commandAction(null, form);
			if (softKey)
			{
				// No Select press here, as the soft key left no held key to clear.
				screen(TitleCanvas.class, 2000);
			}
			else
			{
				backToMenu();
			}
			action(Canvas.DOWN);
			// Down from the item just run shows the menu kept its place.
			assertEquals(item + 1, menu().menuState);
		}
	}

	@Test
	public void soundTogglesWithLeftAndRight() throws Exception
	{
		selectItem(3);
		action(Canvas.RIGHT);
		assertTrue(midlet.musicEnabled);
		action(Canvas.LEFT);
		assertFalse(midlet.musicEnabled);
	}

	@Test
	public void pauseStopsTheMenuAndStartResumesIt() throws Exception
	{
		selectItem(1);
		MIDletBridge.getMIDletAccess().pauseApp();
		// While paused the Down press must not move the menu.
		action(Canvas.DOWN);
		assertEquals(1, menu().menuState);
		MIDletBridge.getMIDletAccess().startApp();
		action(Canvas.DOWN);
		assertEquals(2, menu().menuState);
	}
}
