package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;

import org.junit.ClassRule;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * J3 Undo registration: the code form's Undo registration makes the server forget the uuid; its
 * answer (LOGINOK while the registration is undone) halts the client, and Quit ends it.
 */
public class CodeUndoJobTest {
	@ClassRule
	public static StandInServerRule server = new StandInServerRule(CodeVerificationJobTest.siteWith("verify.code=new"));

	@Test
	public void undoForgetsTheClientAndHalts() throws Exception {
		final MidletHarness h = MidletHarness.start(server, "index", null);
		CodeVerificationJobTest.form(h, "Manual registration", null);
		String uuid = server.server().client();
		assertTrue(server.server().state().knows(uuid));

		h.fire("Undo registration");
		assertTrue("no halt", MidletHarness.waitFor(new MidletHarness.Condition() {
			public boolean holds() {
				return h.current() instanceof Alert;
			}
		}, 20000));
		assertEquals(Arrays.asList("VERIFICATIONCODE"), server.server().batches().get(1));
		assertFalse(server.server().state().knows(uuid));
		assertEquals("Application halted", h.current().getTitle());
		assertEquals("The manual registration is cancelled. Please restart Vallalia.", ((Alert) h.current()).getString());
		assertFalse(h.midlet.isRunning());

		h.fire("Quit");
		assertTrue("the MIDlet did not end", MidletHarness.waitFor(new MidletHarness.Condition() {
			public boolean holds() {
				return h.midlet != MIDletBridge.getCurrentMIDlet();
			}
		}, 5000));
	}
}
