package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Vector;

import javax.microedition.lcdui.Alert;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Notices and errors and external URLs, from the stand-in site's notice pages: POPUP slides
 * in and out and stays off the screen; MESSAGE in the tab line and, over a rich-text page, as an
 * overlay; an empty MESSAGE; EXPUNGE drops cache entries; SERVICEADDRESS moves later requests;
 * EXTURL goes to platformRequest. Then the server answers HTTP 404, 500, 503, 502, 418 and breaks
 * a connection. Last, MessageReceiver.handleError's choice by status code.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NoticesJobTest {
	@ClassRule
	public static StandInServerRule server = new StandInServerRule();
	private static MidletHarness h;
	private static MainController ui;
	private static Vector requests;

	@BeforeClass
	public static void start() throws Exception {
		h = MidletHarness.start(server, "notices", null);
		ui = h.midlet.userInterface;
		requests = MidletHarness.recordPlatformRequests();
		waitTitle("Notices");
	}

	@AfterClass
	public static void stop() {
		if (null != h) {
			h.quit();
		}
	}

	private static void waitFor(String what, MidletHarness.Condition c) throws Exception {
		assertTrue(what, MidletHarness.waitFor(c, 15000));
	}

	private static void waitTitle(final String title) throws Exception {
		waitFor(title, h.titled(title));
		Thread.sleep(200);
	}

	/** The square with that letter, followed. */
	private static void open(char key, String title) throws Exception {
		h.canvas().keyPressed(key);
		h.canvas().keyReleased(key);
		Thread.sleep(200);
		h.press("SELECT");
		waitTitle(title);
	}

	private static void notices() throws Exception {
		h.canvas().pointerPressed(ui.buttonHome.x + 2, ui.buttonHome.y + 2);
		h.canvas().pointerReleased(ui.buttonHome.x + 2, ui.buttonHome.y + 2);
		waitTitle("Vallalia stand-in: start");
		open('o', "Notices");
	}

	private static void message(final String text) throws Exception {
		waitFor(text, new MidletHarness.Condition() {
			public boolean holds() throws Exception {
				return h.messages().indexOf(text) >= 0;
			}
		});
	}

	@Test
	public void aMessagesPopupExpungeAddressAndExternalUrl() throws Exception {
		open('p', "A pop-up");
		waitFor("pop-up in", new MidletHarness.Condition() {
			public boolean holds() {
				return ui.getMessagePopup().running && ui.getMessagePopup().text.startsWith("A pop-up from");
			}
		});
		assertEquals(3000L, ui.getMessagePopup().duration);
		waitFor("pop-up out", new MidletHarness.Condition() {
			public boolean holds() {
				return !ui.getMessagePopup().running;
			}
		});

		h.press("SELECT");
		waitTitle("Notices");
		open('m', "A message");
		// the rich-text page lays the screen out again: the finished pop-up stays below it
		assertTrue(ui.getMessagePopup().y >= h.canvas().getHeight());
		// the rich-text page's link to itself: the message now comes over the rich text
		h.press("DOWN");
		h.press("SELECT");
		message("Message: Hello from the stand-in server");

		notices();
		open('e', "An empty message");
		waitFor("empty message", new MidletHarness.Condition() {
			public boolean holds() {
				return "".equals(ui.tabContent.getMessage());
			}
		});

		// News and the start page are in the cache until the expunge page names them
		String news = "http://localhost:" + server.port() + "/news";
		notices();
		open('x', "Expunge");
		open('n', "News");
		assertNotNull(HttpCacheEntry.findBest(news, true));
		notices();
		assertNotNull(HttpCacheEntry.findBest("http://localhost:" + server.port() + "/index", true));
		open('x', "Expunge");
		waitFor("expunged", new MidletHarness.Condition() {
			public boolean holds() {
				return null == HttpCacheEntry.findBest("http://localhost:" + server.port() + "/index", true);
			}
		});
		assertNull(HttpCacheEntry.findBest(news, true));
		// on a grid page the message runs in the tab line
		waitFor("tab line", new MidletHarness.Condition() {
			public boolean holds() {
				return "The news and start pages left the cache".equals(ui.tabContent.getMessage());
			}
		});

		notices();
		open('a', "New service address");
		assertEquals("http://localhost:" + server.port() + "/service2", h.midlet.getConnection().serviceClient.serviceUrl);
		open('n', "Notices");

		assertEquals(0, requests.size());
		open('u', "External URL");
		waitFor("platformRequest", new MidletHarness.Condition() {
			public boolean holds() {
				return requests.size() == 1;
			}
		});
		assertEquals("http://localhost:8765/", requests.elementAt(0));
		assertTrue(h.midlet.isRunning());
	}

	private static Alert alertAfter(String status, final String title) throws Exception {
		server.server().failNext(status, 1);
		h.press("SELECT");
		waitFor(title, new MidletHarness.Condition() {
			public boolean holds() {
				return h.current() instanceof Alert && title.equals(h.current().getTitle());
			}
		});
		Alert a = (Alert) h.current();
		h.fire("Continue");
		Thread.sleep(300);
		return a;
	}

	@Test
	public void bHttpErrorsAndABrokenConnection() throws Exception {
		notices();
		assertTrue(alertAfter("404", "Connection problem").getString().endsWith("Error code: 404"));
		assertTrue(alertAfter("500", "Server problem").getString().endsWith("Error code: 500"));
		String a503 = alertAfter("503", "Server problem").getString();
		assertTrue(a503, a503.startsWith("The Vallalia content server is temporarily unavailable."));
		assertTrue(alertAfter("502", "Server problem").getString().endsWith("Error code: 502"));
		// a status without a text of its own: an overlay
		server.server().failNext("418", 1);
		h.press("SELECT");
		message("code: 418");
		// Java's HTTP client sends a POST again once when the connection breaks
		server.server().failNext("break", 2);
		h.press("SELECT");
		message("Connection problem:");
		assertTrue(h.midlet.isRunning());
		assertSame(h.canvas(), h.current());
	}

	/** 500 and 503 have texts of their own, the rest of 5xx and 404 theirs; other codes go on as errors. */
	@Test
	public void cHandleErrorByStatusCode() throws Exception {
		String[][] alerts = { { "501", "Server problem", "right now. Please try again later. Error code: 501" },
				{ "599", "Server problem", "Error code: 599" }, { "503", "Server problem", "Error code: 503" } };
		for (int i = 0; i < alerts.length; i++) {
			MessageReceiver.handleError(new IndexedIOException("x", 1, Integer.parseInt(alerts[i][0])), h.midlet, null, null);
			waitFor(alerts[i][0], new MidletHarness.Condition() {
				public boolean holds() {
					return h.current() instanceof Alert;
				}
			});
			assertEquals(alerts[i][1], h.current().getTitle());
			assertTrue(((Alert) h.current()).getString().endsWith(alerts[i][2]));
			h.fire("Continue");
			Thread.sleep(300);
		}
		Mailbox out = new Mailbox("test");
		out.register(null, 5);
		IndexedIOException e600 = new IndexedIOException("x", 1, 600);
		MessageReceiver.handleError(e600, h.midlet, null, out);
		TaggedValue forwarded = (TaggedValue) out.poll();
		assertEquals(1, forwarded.id);
		assertSame(e600, forwarded.value);
		TaggedValue pending = new TaggedValue(7, null);
		MessageReceiver.handleError(new IndexedIOException("x", 1, 400), h.midlet, pending, out);
		assertSame(pending, out.poll());
		assertSame(h.canvas(), h.current());
	}

	/** A client without a MIDlet reads a reply of unknown length, and gives null for an error status. */
	@Test
	public void dClientWithoutMidlet() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				ex.getRequestBody().read(new byte[16]);
				// length 0: chunked, so the client does not know it
				ex.sendResponseHeaders(ex.getRequestURI().getPath().endsWith("/ok") ? 200 : 500, 0);
				OutputStream os = ex.getResponseBody();
				os.write("body".getBytes("UTF-8"));
				os.close();
			}
		});
		http.start();
		try {
			ServiceClient client = new ServiceClient();
			client.serviceUrl = "http://localhost:" + http.getAddress().getPort() + "/ok";
			assertEquals(4, client.sendRequest(new byte[] { 1 }).available());
			client.serviceUrl = "http://localhost:" + http.getAddress().getPort() + "/fail";
			assertNull(client.sendRequest(new byte[] { 1 }));
		} finally {
			http.stop(0);
		}
	}
}
