package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import org.junit.AfterClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * SMS verification, with an SMS centre (wireless.messaging.sms.smsc): the account page's link
 * vallalia:midletverify asks the server (VERIFICATIONREQ) for the phone verification form. Cancel
 * sends nothing. Start sends the server's text to its number through the SMS stand-in; the poll
 * about 5 s later is retried while nothing arrived (status 0, "Retrying...(n)"), a wrong text
 * fails, the right one succeeds. A mandatory verification offers Start and Quit only. The retry
 * rule: five answers 0 after a sent SMS are retried, the sixth postpones the verification.
 */
public class SmsVerificationJobTest {
	private static final File SITE = CodeVerificationJobTest.siteWith("");
	@ClassRule
	public static StandInServerRule server = new StandInServerRule(SITE);
	private static MidletHarness h;

	@AfterClass
	public static void stop() {
		System.clearProperty("wireless.messaging.sms.smsc");
		System.clearProperty("standin.sms");
		if (null != h) {
			h.quit();
		}
	}

	private static Form verificationForm() throws Exception {
		// the "Verify by SMS" square: V
		assertTrue("not on the square", h.selectSquare('v', 1));
		h.press("SELECT");
		return CodeVerificationJobTest.form(h, "Phone verification", null);
	}

	private static Alert alert(final String title) throws Exception {
		assertTrue("no alert " + title, MidletHarness.waitFor(new MidletHarness.Condition() {
			public boolean holds() {
				return h.current() instanceof Alert && title.equals(h.current().getTitle());
			}
		}, 60000));
		return (Alert) h.current();
	}

	private static int polls() {
		int n = 0;
		List batches = server.server().batches();
		for (int i = 0; i < batches.size(); i++) {
			n += ((List) batches.get(i)).contains("VERIFICATIONPOLL") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void cancelRetryWrongTextRightTextMandatory() throws Exception {
		System.setProperty("wireless.messaging.sms.smsc", "+4700000001");
		// an SMS centre that swallows the message (the server's control page answers 200)
		System.setProperty("standin.sms", "http://localhost:" + server.port() + "/control?count=0");
		h = MidletHarness.start(server, "account", null);
		assertTrue(MidletHarness.waitFor(h.titled("Account"), 20000));
		String uuid = server.server().client();

		Form form = verificationForm();
		assertTrue(server.server().batches().toString(), server.server().batches().toString().contains("VERIFICATIONREQ"));
		assertEquals(Arrays.asList(new String[] { "Start", "Cancel" }), labels());
		h.fire("Cancel");
		Thread.sleep(500);
		assertTrue(h.current() == h.canvas());

		form = verificationForm();
		h.fire("Start");
		assertTrue("no retry", MidletHarness.waitFor(new MidletHarness.Condition() {
			public boolean holds() throws Exception {
				return polls() == 1 && h.current() instanceof Form && "Retrying...(1)".equals(((Form) h.current()).get(1).getLabel());
			}
		}, 40000));
		assertNull(server.server().state().get("sms." + uuid));
		String number = "+4712345678"; // the site's sms.number
		new URL("http://localhost:" + server.port() + "/sms?to=" + URLEncoder.encode(number, "UTF-8") + "&text=HELLO")
				.openStream().close();
		assertEquals("Message:\nThe SMS did not carry the right text.", alert("Verification Failed").getString());
		assertEquals(2, polls());
		h.fire("Continue");

		System.setProperty("standin.sms", server.smsUrl());
		form = verificationForm();
		h.fire("Start");
		alert("Verification Successful");
		assertEquals(number + " | " + server.server().state().get("smstext." + uuid), server.server().state().get("sms." + uuid));
		assertEquals("sms", server.server().state().get("verified." + uuid));
		h.fire("Continue");

		CodeVerificationJobTest.setting(SITE, "verify.sms.mandatory=true");
		form = verificationForm();
		assertEquals(Arrays.asList(new String[] { "Start", "Quit" }), labels());
		assertTrue(h.midlet.isRunning());

		// the rule: after a sent SMS, five answers 0 are retried, the sixth postpones
		h.midlet.getConnection().smsStage = 5;
		for (int i = 1; i <= 5; i++) {
			h.midlet.showVerificationResult(0, "none");
			assertEquals("Retrying...(" + i + ")", ((Form) h.current()).get(1).getLabel());
		}
		h.midlet.showVerificationResult(0, "none");
		assertEquals("Request timed out.\nMessage:\nnone", alert("Verification postponed").getString());
	}

	private static List labels() {
		Command[] c = h.commands();
		String[] l = new String[c.length];
		for (int i = 0; i < c.length; i++) {
			l[i] = c[i].getLabel();
		}
		Arrays.sort(l, java.util.Collections.reverseOrder());
		return Arrays.asList(l);
	}
}
