package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;

import org.junit.ClassRule;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.vallalia.client.app.VallaliaMidlet;

/**
 * Undo registration: the code form's Undo registration makes the server forget the uuid; its
 * answer (LOGINOK while the registration is undone) halts the client, and Quit ends it. The restart
 * signs in with the uuid of that answer and is asked for a code again.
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

		// the uuid of that LOGINOK is kept: one that the server knows
		assertTrue("no known uuid kept", MidletHarness.waitFor(new MidletHarness.Condition() {
			public boolean holds() {
				return server.server().state().knows(CredentialStore.getPassword(CredentialStore.uuidKey));
			}
		}, 5000));
		final String kept = CredentialStore.getPassword(CredentialStore.uuidKey);

		h.fire("Quit");
		assertTrue("the MIDlet did not end", MidletHarness.waitFor(new MidletHarness.Condition() {
			public boolean holds() {
				return h.midlet != MIDletBridge.getCurrentMIDlet();
			}
		}, 5000));

		// The restart: MicroEmulator in a new JVM (it runs one MIDlet per JVM). Its record stores
		// are in memory, so the kept uuid comes with the .jad (umcuuid).
		File jad = MidletHarness.jad(server, "index", "umcuuid: " + kept + "\n");
		Process restart = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dmicroedition.locale=de-DE", "-cp", System.getProperty("surefire.test.class.path"),
				Headless.class.getName(), "--appclassloader", "system", VallaliaMidlet.class.getName(),
				"--propertiesjad", jad.getPath()).redirectErrorStream(true).redirectOutput(new File("target/restart.log")).start();
		try {
			// it signs in with the kept uuid and, as verify.code=new says, is asked for a code
			assertTrue("no code asked at the restart", MidletHarness.waitFor(new MidletHarness.Condition() {
				public boolean holds() {
					return null != server.server().state().get("code." + kept);
				}
			}, 30000));
			assertEquals(kept, server.server().client());
			assertEquals(Arrays.asList("UIDMESSAGE", "CONFIGURATION", "GETSKIN"), server.server().batches().get(2));
		} finally {
			restart.destroy();
		}
	}
}
