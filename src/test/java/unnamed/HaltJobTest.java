package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.lcdui.Alert;

import org.junit.ClassRule;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Halted: with a uuid the server does not know (the .jad's umcuuid), the client logs in three
 * times; the third LOGINFAULT shows "Application halted" with Quit only, and Quit ends the MIDlet.
 */
public class HaltJobTest {
	@ClassRule
	public static StandInServerRule server = new StandInServerRule();

	@Test
	public void thirdLoginFaultHaltsWithQuitOnly() throws Exception {
		final MidletHarness h = MidletHarness.start(server, "index", "umcuuid: nobody-knows-me\n");
		assertTrue("no halt alert", MidletHarness.waitFor(new MidletHarness.Condition() {
			public boolean holds() {
				return h.current() instanceof Alert;
			}
		}, 20000));
		Alert alert = (Alert) h.current();
		assertEquals("Application halted", alert.getTitle());
		assertTrue(alert.getString(), alert.getString().endsWith("Unknown client nobody-knows-me"));
		assertFalse(h.midlet.isRunning());
		assertEquals(1, h.commands().length);
		assertEquals("Quit", h.commands()[0].getLabel());
		// each try carried the login frame with the uuid from the .jad; none was answered but by LOGINFAULT
		List batches = server.server().batches();
		assertEquals(3, batches.size());
		for (int i = 0; i < 3; i++) {
			assertEquals("UIDMESSAGE", ((List) batches.get(i)).get(0));
		}
		assertEquals(null, server.server().client());

		h.fire("Quit");
		assertTrue("the MIDlet did not end", MidletHarness.waitFor(new MidletHarness.Condition() {
			public boolean holds() {
				return h.midlet != MIDletBridge.getCurrentMIDlet();
			}
		}, 5000));
	}
}
