package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Alert;

import org.junit.AfterClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import standin.SkinCompiler;
import standin.Wire;

/**
 * The login rules, against answers made for the test: MessageReceiver stores the uuid of UMCUUID and
 * of LOGINOK, reads KEYTABLE into the key map, and answers LOGINFAULT by a new login and resend
 * until the third fault since the last LOGINOK halts; VallaliaSender writes the login frame (with
 * CONFIGURATION) only until logged in.
 */
public class LoginRulesTest {
	private static HttpServer http;
	/** Per batch: its tags, "UIDMESSAGE" followed by ":" and the uuid sent. */
	private static final Vector batches = new Vector();

	private static byte[] frame(String tag, Object[] values) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream b = new DataOutputStream(body);
		for (int i = 0; i < values.length; i++) {
			if (values[i] instanceof byte[]) {
				b.write((byte[]) values[i]);
			} else if (values[i] instanceof Integer) {
				b.writeInt(((Integer) values[i]).intValue());
			} else {
				b.writeUTF((String) values[i]);
			}
		}
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(f);
		out.writeLong(-1);
		out.writeUTF(tag);
		out.writeLong(body.size());
		body.writeTo(out);
		return f.toByteArray();
	}

	private static byte[] answer(int batch) throws IOException {
		ByteArrayOutputStream a = new ByteArrayOutputStream();
		if (0 == batch) {
			a.write(frame("KEYTABLE", new Object[] { new Integer(4), "UP", "-1", "SOFTKEY_BACK", "-6", "maxrepeat,-2", "300", "hasjogdial", "false" }));
			a.write(frame("UMCUUID", new Object[] { "made-1" }));
			a.write(frame("SKINBUNDLE", new Object[] { SkinCompiler.bundle(new File("stubs/site/skin")) }));
		} else if (2 == batch) {
			a.write(frame("LOGINOK", new Object[] { "made-2", "session" }));
		}
		if (batch >= 1) {
			a.write(frame("LOGINFAULT", new Object[] { "fault " + batch }));
		}
		a.write(frame("EOS", new Object[0]));
		return a.toByteArray();
	}

	private static String batch(final int i) throws Exception {
		assertTrue("no batch " + i + " after " + batches, MidletHarness.waitFor(new MidletHarness.Condition() {
			public boolean holds() {
				return batches.size() > i;
			}
		}, 20000));
		return (String) batches.elementAt(i);
	}

	@Test
	public void loginFramesFaultsAndKeyTable() throws Exception {
		http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				for (int n; (n = ex.getRequestBody().read(b)) > 0;) {
					body.write(b, 0, n);
				}
				List frames = Wire.readBatch(body.toByteArray());
				String tags = "";
				for (int i = 0; i < frames.size(); i++) {
					Wire.Frame f = (Wire.Frame) frames.get(i);
					tags += (i > 0 ? " " : "") + f.tag + ("UIDMESSAGE".equals(f.tag) ? ":" + f.in().readUTF() : "");
				}
				byte[] reply = answer(batches.size());
				batches.addElement(tags);
				ex.sendResponseHeaders(200, reply.length);
				OutputStream os = ex.getResponseBody();
				os.write(reply);
				os.close();
			}
		});
		http.start();
		final String service = "http://localhost:" + http.getAddress().getPort() + "/service";
		final MidletHarness h = MidletHarness.start(new StandInServerRule() {
			public String serviceUrl() {
				return service;
			}

			public String startUrl(String page) {
				return service + "/" + page;
			}
		}, "index", null);

		assertEquals("UIDMESSAGE:--INVALID-- CONFIGURATION GETSKIN", batch(0));
		// UMCUUID: stored, and the client counts as logged in
		assertTrue(batch(1), batch(1).startsWith("GETURL"));
		assertEquals("made-1", CredentialStore.getPassword(CredentialStore.uuidKey));
		KeyMapper keys = h.canvas().getKeyMap();
		assertEquals("UP", keys.getKeyName(-1));
		assertEquals("SOFTKEY_BACK", keys.getKeyName(-6));
		assertNull(keys.getKeyName(-2));
		assertEquals("300", keys.getValue("maxrepeat,-2"));
		assertEquals("false", keys.getValue("hasjogdial"));
		// LOGINFAULT: log in again with the stored uuid and resend the refused request
		assertTrue(batch(2), batch(2).startsWith("UIDMESSAGE:made-1 CONFIGURATION GETURL"));
		// LOGINOK stores its uuid and resets the fault count: faults 2 and 3 are retried ...
		assertTrue(batch(3), batch(3).startsWith("UIDMESSAGE:made-2 CONFIGURATION GETURL"));
		assertEquals("made-2", CredentialStore.getPassword(CredentialStore.uuidKey));
		assertTrue(batch(4), batch(4).startsWith("UIDMESSAGE:made-2 CONFIGURATION GETURL"));
		// ... and the third since then halts
		assertTrue(MidletHarness.waitFor(new MidletHarness.Condition() {
			public boolean holds() {
				return h.current() instanceof Alert;
			}
		}, 20000));
		assertTrue(((Alert) h.current()).getString().endsWith("fault 4"));
		Thread.sleep(500);
		assertEquals(5, batches.size());
	}

	@AfterClass
	public static void stop() {
		http.stop(0);
	}
}
