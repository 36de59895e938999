import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/** Job 11: Quit stores the sound setting, closes the store and ends the MIDlet. */
public class QuitTest extends PhoneTest
{
	@Test
	public void quitStoresSoundFlagAndEndsMidlet() throws Exception
	{
		// The store starts with "true"; sound is off until the player turns it on.
		selectItem(7);
		action(Canvas.FIRE);
		// The MIDlet's context is gone once it has been destroyed.
		waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null, 2000);
		// false means the store is not created, so a missing store throws. Record 1 holds the
		// sound flag as text.
		RecordStore store = RecordStore.openRecordStore("tankdata", false);
		assertEquals("false", new String(store.getRecord(1)));
	}
}
