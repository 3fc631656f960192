package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

import org.junit.ClassRule;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Upgrade prompt: the site's newest version is 1.2.0, the client is 1.0.0. Still accepted, the
 * prompt offers Upgrade and Don't Upgrade, and the client goes on. Once 1.0.0 is no longer accepted
 * (the next login, after a server restart), only Upgrade and Quit: Upgrade hands the link to
 * platformRequest and the MIDlet ends. Without form commands, the message item's own commands act.
 */
public class UpgradeJobTest {
	private static final File SITE = CodeVerificationJobTest.siteWith("version.newest=1.2.0\nversion.oldest=1.0.0");
	@ClassRule
	public static StandInServerRule server = new StandInServerRule(SITE);

	private static void prompt(final MidletHarness h, String text, String[] commands) throws Exception {
		Form form = CodeVerificationJobTest.form(h, "Upgrade", null);
		String s = ((javax.microedition.lcdui.StringItem) form.get(0)).getLabel();
		assertTrue(s, s.startsWith("Your client software +(1.0.0) is outdated.\n" + text));
		Command[] c = h.commands();
		assertEquals(commands.length, c.length);
		for (int i = 0; i < c.length; i++) {
			assertTrue(c[i].getLabel(), Arrays.asList(commands).contains(c[i].getLabel()));
		}
	}

	@Test
	public void optionalGoesOnForcedUpgradesAndQuits() throws Exception {
		final MidletHarness h = MidletHarness.start(server, "index", null);
		Vector requests = MidletHarness.recordPlatformRequests();
		prompt(h, "You may choose to upgrade", new String[] { "Upgrade", "DontUpgrade" });
		h.fire("DontUpgrade");
		assertTrue("no start page", MidletHarness.waitFor(h.titled("Vallalia stand-in: start"), 20000));

		// without form commands the items carry them: the message item's Don't Upgrade, sent as
		// MicroEmulator sends an item's command (its soft keys offer only the form's)
		Config.useFormCommands = false;
		server.restart();
		h.press("SELECT");
		Form form = CodeVerificationJobTest.form(h, "Upgrade", null);
		Method itemCommand = Command.class.getDeclaredMethod("getItemCommand", Item.class);
		itemCommand.setAccessible(true);
		MIDletBridge.getMIDletAccess(h.midlet).getDisplayAccess().commandAction(
				(Command) itemCommand.invoke(DialogCommands.dontUpgradeCommand, form.get(0)), form);
		assertTrue("the prompt stays", MidletHarness.waitFor(new MidletHarness.Condition() {
			public boolean holds() {
				return h.current() == h.canvas();
			}
		}, 10000));
		Config.useFormCommands = true;

		CodeVerificationJobTest.setting(SITE, "version.oldest=1.1.0");
		server.restart();
		h.press("SELECT");
		prompt(h, "Please upgrade to the latest client version.", new String[] { "Upgrade", "Quit" });
		assertEquals(0, requests.size());
		h.fire("Upgrade");
		assertTrue("the MIDlet did not end", MidletHarness.waitFor(new MidletHarness.Condition() {
			public boolean holds() {
				return h.midlet != MIDletBridge.getCurrentMIDlet();
			}
		}, 10000));
		assertEquals(Arrays.asList(new String[] { "http://localhost:" + server.port() + "/download/vallalia.jad" }), requests);
	}
}
