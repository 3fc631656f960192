/*
 * Boots the MIDlet once for the whole class in headless MicroEmulator, with a generated .jad whose
 * service and start_url point at an in-process HttpServer. That server's handler records each
 * request's method, two headers and body in a queue, and answers with a single EOS frame.
 * startMidlet keeps the first recorded request. The tests then check the started threads and
 * decode that request's frames (id, UTF tag, length, body) against the MIDlet's own platform,
 * fonts and stored uuid.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.vallalia.client.app.VallaliaMidlet;

/**
 * Starts VallaliaMidlet in headless MicroEmulator against a local HTTP server and reads the first
 * request batch it posts. MicroEmulator keeps its MIDlet in static state: one MIDlet per JVM.
 */
public class StartTest {

	private static HttpServer server;
	private static String serviceUrl;
	/**
	 * Filled on the HttpServer's handler thread and drained by startMidlet; the blocking queue
	 * hands each request across threads.
	 */
	private static final BlockingQueue requests = new LinkedBlockingQueue();
	private static VallaliaMidlet midlet;
	/**
	 * The first request as recorded by the handler: method, version header, service address header
	 * and body bytes, or null if none came within 30 seconds.
	 */
	private static Object[] first;

	@BeforeClass
	public static void startMidlet() throws Exception {
		// Port 0 lets the system pick a free port, which is read back to build serviceUrl.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				InputStream in = ex.getRequestBody();
				byte[] b = new byte[4096];
				// Copies the body in 4096-byte chunks, stopping at the first read that returns no
				// bytes.
				for (int n; (n = in.read(b)) > 0;) {
					body.write(b, 0, n);
				}
				requests.add(new Object[] { ex.getRequestMethod(),
						ex.getRequestHeaders().getFirst("X_VALLALIA_VERSION"),
						ex.getRequestHeaders().getFirst("X_VALLALIA_SERVICEADDRESS"), body.toByteArray() });
				// answer with an empty response: only the EOS frame
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(reply);
				// A frame is id, tag and body length: id -1 with tag EOS and length 0 ends the
				// batch, and sendResponseHeaders gets the exact reply size.
				out.writeLong(-1);
				out.writeUTF("EOS");
				out.writeLong(0);
				ex.sendResponseHeaders(200, reply.size());
				OutputStream os = ex.getResponseBody();
				os.write(reply.toByteArray());
				os.close();
			}
		});
		server.start();
		serviceUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/service";

		File jad = File.createTempFile("vallalia", ".jad");
		jad.deleteOnExit();
		FileOutputStream jadOut = new FileOutputStream(jad);
		jadOut.write(("MIDlet-1: Vallalia, /vallalia16.png, com.vallalia.client.app.VallaliaMidlet\n"
				+ "MIDlet-Name: Vallalia\nMIDlet-Vendor: Vallalia\nMIDlet-Version: 1.0.0\n"
				+ "MicroEdition-Configuration: CLDC-1.1\nMicroEdition-Profile: MIDP-2.0\n"
				+ "service: " + serviceUrl + "\nstart_url: " + serviceUrl + "/index\n").getBytes("UTF-8"));
		jadOut.close();

		// with the system class loader the MIDlet reads the JVM's properties; MicroEmulator sets
		// microedition.platform there but no locale: give it a device's
		System.setProperty("microedition.locale", "de-DE");
		// Headless.main runs the MIDlet in this JVM, so MIDletBridge then returns the instance the
		// tests inspect.
		Headless.main(new String[] { "--appclassloader", "system", VallaliaMidlet.class.getName(),
				"--propertiesjad", jad.getAbsolutePath() });
		midlet = (VallaliaMidlet) MIDletBridge.getCurrentMIDlet();
		first = (Object[]) requests.poll(30, TimeUnit.SECONDS);
	}

	@AfterClass
	public static void stop() {
		if (null != midlet) {
			midlet.quit();
		}
		server.stop(0);
		System.clearProperty("microedition.locale");
	}

	@Test
	public void threadsStart() {
		assertNotNull("the MIDlet was not started", midlet);
		Set names = new HashSet();
		// The MIDlet's worker threads are found by name among all live threads of the JVM.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.isAlive()) {
				names.add(t.getName());
			}
		}
		assertTrue(names.toString(), names.contains("UserInterface"));
		assertTrue(names.toString(), names.contains("Sender"));
		assertTrue(names.toString(), names.contains("Receiver"));
		assertTrue(midlet.getConnection().isAlive());
	}

	/**
	 * The first batch: login frame, the CONFIGURATION preamble, GETSKIN and EOS, with rising ids,
	 * each body exactly as long as its frame says.
	 */
	@Test
	public void firstRequestCarriesLoginConfigurationAndSkinRequest() throws IOException {
		assertNotNull("no request arrived", first);
		assertEquals("POST", first[0]);
		assertEquals("1.0.0", first[1]);
		assertEquals(serviceUrl, first[2]);

		DataInputStream in = new DataInputStream(new ByteArrayInputStream((byte[]) first[3]));
		String[] tags = { "UIDMESSAGE", "CONFIGURATION", "GETSKIN", "EOS" };
		for (int i = 0; i < tags.length; i++) {
			long id = in.readLong();
			assertEquals(tags[i], in.readUTF());
			long len = in.readLong();
			// The declared length sizes the body buffer; readFully fails if the stream holds fewer
			// bytes, so a short frame breaks the test.
			byte[] body = new byte[(int) len];
			in.readFully(body);
			DataInputStream b = new DataInputStream(new ByteArrayInputStream(body));
			// Only the first three frames need ids 1, 2 and 3; the EOS frame carries -1 instead.
			if (i < 3) {
				assertEquals(i + 1, id);
			}
			if (0 == i) {
				// the stored uuid, else the invalid marker (none is configured in the jad)
				String uuid = CredentialStore.getPassword(CredentialStore.uuidKey);
				assertEquals(null != uuid ? uuid : "--INVALID--", b.readUTF());
				assertTrue(b.readBoolean());
			} else if (1 == i) {
				// platform, display size, font heights small/medium/large, keytable wanted, locale
				assertNotNull(midlet.getPlatform());
				assertEquals(midlet.getPlatform(), b.readUTF());
				assertTrue(b.readInt() > 0);
				assertTrue(b.readInt() > 0);
				assertEquals(midlet.userInterface.rootPanel.fonts[0].getHeight(), b.readInt());
				assertEquals(midlet.userInterface.rootPanel.fonts[1].getHeight(), b.readInt());
				assertEquals(midlet.userInterface.rootPanel.fonts[2].getHeight(), b.readInt());
				assertTrue("no key table yet", b.readBoolean());
				assertEquals("de-DE", b.readUTF());
			} else if (3 == i) {
				assertEquals(-1, id);
			}
			// Each frame's body must be read to its end: leftover bytes mean a field the test does
			// not expect.
			assertEquals(tags[i] + " body length", 0, b.available());
		}
		// Nothing may follow the EOS frame.
		assertEquals(0, in.available());
	}
}
