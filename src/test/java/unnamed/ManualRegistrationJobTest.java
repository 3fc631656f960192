package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * Manual registration, without an SMS centre: vallalia:midletverify and vallalia:midletaltverify
 * show the phone-number form. Verify without a number sends nothing; with a number it sends
 * ALTVERIFICATIONREQ (uuid, number), which the server records, and the 15 s notice slides in;
 * again without a number, or Cancel, sends nothing.
 */
public class ManualRegistrationJobTest {
	@ClassRule
	public static StandInServerRule server = new StandInServerRule();
	private static MidletHarness h;

	private static Form phoneForm(char key, int square) throws Exception {
		assertTrue("not on the square", h.selectSquare(key, square));
		h.press("SELECT");
		return CodeVerificationJobTest.form(h, "Manual registration", null);
	}

	private static void backOnTheCanvas() throws Exception {
		assertTrue(MidletHarness.waitFor(new MidletHarness.Condition() {
			public boolean holds() {
				return h.current() == h.canvas();
			}
		}, 5000));
		Thread.sleep(500);
	}

	@Test
	public void emptyNumberNothingNumberRecordedCancelNothing() throws Exception {
		assertNull(System.getProperty("wireless.messaging.sms.smsc"));
		h = MidletHarness.start(server, "account", null);
		final MainController ui = h.midlet.userInterface;
		assertTrue(MidletHarness.waitFor(h.titled("Account"), 20000));
		String uuid = server.server().client();

		phoneForm('v', 1);
		h.fire("Verify");
		backOnTheCanvas();

		Form form = phoneForm('r', 2);
		((TextField) form.get(1)).setString("+4799887766");
		h.fire("Verify");
		assertTrue("not recorded", MidletHarness.waitFor(new MidletHarness.Condition() {
			public boolean holds() throws Exception {
				return null != server.server().state().get("phone." + server.server().client());
			}
		}, 10000));
		assertEquals("+4799887766", server.server().state().get("phone." + uuid));
		assertTrue(MidletHarness.waitFor(new MidletHarness.Condition() {
			public boolean holds() {
				return ui.getMessagePopup().running;
			}
		}, 5000));
		// (wrapped to the pop-up's width)
		assertEquals("The registration request is sent. You will receive an SMS message shortly. Please restart Vallalia",
				ui.getMessagePopup().text.replace("\n", " ").replace("  ", " "));
		assertEquals(15000L, ui.getMessagePopup().duration);

		// a second registration without a number sends nothing either
		phoneForm('r', 2);
		h.fire("Verify");
		backOnTheCanvas();

		form = phoneForm('r', 2);
		((TextField) form.get(1)).setString("+4711111111");
		h.fire("Cancel");
		backOnTheCanvas();
		assertEquals("+4799887766", server.server().state().get("phone." + uuid));
		assertEquals(1, server.server().batches().toString().split("ALTVERIFICATIONREQ", -1).length - 1);
		assertTrue(h.midlet.isRunning());
		h.quit();
	}
}
