package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * Verification code: the site asks every new client for a code. The code form shows before the
 * skin; a wrong code is answered VERIFICATION_CODE_OK false, which the client survives (the stored
 * flag is removed), and the form comes again; the right code (as the server's web site shows it)
 * makes the client log in again with its uuid and fetch skin and start page. The code frames go
 * without the login frame. A form that comes while an alert is up waits for its own code.
 */
public class CodeVerificationJobTest {
	@ClassRule
	public static StandInServerRule server = new StandInServerRule(siteWith("verify.code=new"));

	/** A copy of stubs/site whose site.properties ends with the given lines (they win). */
	static File siteWith(String settings) {
		try {
			final Path from = new File("stubs/site").toPath();
			final Path to = Files.createTempDirectory("site");
			for (Iterator i = Files.walk(from).iterator(); i.hasNext();) {
				Path p = (Path) i.next();
				Path q = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(q);
				} else {
					Files.copy(p, q);
				}
			}
			setting(to.toFile(), settings);
			return to.toFile();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Adds lines to the copied site's settings (read afresh for every request). */
	static void setting(File site, String settings) throws IOException {
		FileWriter w = new FileWriter(new File(site, "site.properties"), true);
		w.write("\n" + settings + "\n");
		w.close();
	}

	/** Waits for a form of that title, other than the one given, shown for good (its commands then act). */
	static Form form(final MidletHarness h, final String title, final Object not) throws Exception {
		assertTrue("no form " + title, MidletHarness.waitFor(new MidletHarness.Condition() {
			public boolean holds() {
				return h.current() instanceof Form && h.current() != not && title.equals(h.current().getTitle())
						&& h.current() == ScreenController.getCurrentDisplayable();
			}
		}, 20000));
		return (Form) h.current();
	}

	@Test
	public void wrongCodeAsksAgainRightCodeGoesOn() throws Exception {
		final MidletHarness h = MidletHarness.start(server, "index", null);
		Form form = form(h, "Manual registration", null);
		String uuid = server.server().client();
		String code = server.server().state().get("code." + uuid);
		assertEquals(Arrays.asList("UIDMESSAGE", "CONFIGURATION", "GETSKIN"), server.server().batches().get(0));
		assertTrue(h.commands().length == 3);

		String wrong = code.equals("123456") ? "654321" : "123456";
		((TextField) form.get(1)).setString(wrong);
		h.fire("Verify account");
		form = form(h, "Manual registration", form);
		assertTrue(h.midlet.isRunning());
		assertNull(CredentialStore.getPassword(CredentialStore.clientVerifiedKey));
		assertEquals(null, server.server().state().get("verified." + uuid));

		// wrong again, and the server answers only once an alert is up: the form that comes under
		// the alert waits for its own code, and shows when the alert is gone
		((TextField) form.get(1)).setString(wrong);
		synchronized (server.server()) {
			h.fire("Verify account");
			assertTrue(MidletHarness.waitFor(new MidletHarness.Condition() {
				public boolean holds() {
					return ScreenController.getCurrentDisplayable() == h.canvas();
				}
			}, 10000));
			h.midlet.showAlert("Connection problem", "Please try again.");
		}
		Field display = h.midlet.getClass().getDeclaredField("display");
		display.setAccessible(true);
		final ScreenController screens = (ScreenController) display.get(h.midlet);
		final Form answered = form;
		assertTrue("no form under the alert", MidletHarness.waitFor(new MidletHarness.Condition() {
			public boolean holds() {
				return null != screens.getManualScreen() && answered != screens.getManualScreen().form;
			}
		}, 10000));
		h.fire("Continue");
		form = form(h, "Manual registration", form);

		((TextField) form.get(1)).setString(code);
		h.fire("Verify account");
		assertTrue("no start page", MidletHarness.waitFor(h.titled("Vallalia stand-in: start"), 20000));
		assertEquals("code", server.server().state().get("verified." + uuid));
		assertEquals("true", CredentialStore.getPassword(CredentialStore.clientVerifiedKey));
		// the same client logs in again (no new uuid), then asks for its skin
		assertEquals(uuid, server.server().client());
		List batches = server.server().batches();
		assertEquals(Arrays.asList("VERIFICATIONCODE"), batches.get(1));
		assertEquals(Arrays.asList("VERIFICATIONCODE"), batches.get(2));
		assertEquals(Arrays.asList("VERIFICATIONCODE"), batches.get(3));
		assertEquals(Arrays.asList("UIDMESSAGE", "CONFIGURATION", "GETSKIN"), batches.get(4));
		h.quit();
	}
}
