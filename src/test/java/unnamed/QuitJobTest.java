package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Quit: a tap on the main screen's close button ends the MIDlet (destroyApp, notifyDestroyed). */
public class QuitJobTest {
	@ClassRule
	public static StandInServerRule server = new StandInServerRule();

	@Test
	public void closeButtonEndsTheMidlet() throws Exception {
		final MidletHarness h = MidletHarness.start(server, "index", null);
		// The main screen counts as ready once the canvas has a listener and the first grid has
		// items.
		assertTrue("no main screen", MidletHarness.waitFor(new MidletHarness.Condition() {
			public boolean holds() {
				return h.canvas().hasListener() && null != h.midlet.userInterface.squares[0].items;
			}
		}, 20000));
		BaseScreen close = h.midlet.userInterface.buttonClose;
		assertTrue(close.visible && close.width > 0);
		h.canvas().pointerPressed(close.x + close.width / 2, close.y + close.height / 2);
		h.canvas().pointerReleased(close.x + close.width / 2, close.y + close.height / 2);
		assertTrue("the MIDlet did not end", MidletHarness.waitFor(new MidletHarness.Condition() {
			public boolean holds() {
				// Ending the MIDlet makes MIDletBridge report another current MIDlet or none.
				return h.midlet != MIDletBridge.getCurrentMIDlet();
			}
		}, 5000));
		assertFalse(h.midlet.isRunning());
	}
}
