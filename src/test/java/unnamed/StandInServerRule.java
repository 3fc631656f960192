package unnamed;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.rules.ExternalResource;

import standin.StandInServer;

/**
 * Runs the stand-in content server (stubs/standin) for a test: on a free localhost port, with the
 * site of stubs/site (or another folder) and a fresh state file, quiet unless
 * -Dstandin.verbose=true. Use as a @Rule or @ClassRule; the MIDlet's .jad then names
 * serviceUrl() as its service and startUrl(page) as its start_url.
 */
public class StandInServerRule extends ExternalResource {
	private final File site;
	private File state;
	private StandInServer server;

	public StandInServerRule() {
		this(new File("stubs/site"));
	}

	public StandInServerRule(File site) {
		this.site = site;
	}

	protected void before() throws Throwable {
		state = File.createTempFile("standin-state", ".properties");
		state.delete();
		server = new StandInServer(0, site, state);
		server.setQuiet(!Boolean.getBoolean("standin.verbose"));
		server.start();
	}

	protected void after() {
		server.stop();
		state.delete();
	}

	/** Restarts the server on the same port: it keeps the clients it knows, none is signed in. */
	public void restart() throws java.io.IOException {
		int port = port();
		server.stop();
		server = new StandInServer(port, site, state);
		server.setQuiet(!Boolean.getBoolean("standin.verbose"));
		server.start();
	}

	/** The server: its clients' state, the last client's uuid, failNext(status, count), batches(). */
	public StandInServer server() {
		return server;
	}

	/** The parameters (and "url") of the last GETURL the server got, besides the promotion page. */
	public Map<String, String> lastGet() {
		List<Map<String, String>> gets = server.getUrls();
		for (int i = gets.size() - 1;; i--) {
			if (!"vallalia:promotion".equals(gets.get(i).get("url"))) {
				return gets.get(i);
			}
		}
	}

	public int port() {
		return server.port();
	}

	/** The .jad's service: where the client posts its batches. */
	public String serviceUrl() {
		return "http://localhost:" + port() + "/service";
	}

	/** The .jad's start_url for a page of the site, e.g. "index". */
	public String startUrl(String page) {
		return "http://localhost:" + port() + "/" + page;
	}

	/** Where the SMS stand-in (org.microemu.cldc.sms.Connection) delivers: set it as system property standin.sms. */
	public String smsUrl() {
		return "http://localhost:" + port() + "/sms";
	}

	/** The text of a .jad for the MIDlet against this server, starting at the page. */
	public String jad(String startPage) {
		return "MIDlet-1: Vallalia, /vallalia16.png, com.vallalia.client.app.VallaliaMidlet\n"
				+ "MIDlet-Name: Vallalia\nMIDlet-Vendor: Vallalia\nMIDlet-Version: 1.0.0\n"
				+ "MicroEdition-Configuration: CLDC-1.1\nMicroEdition-Profile: MIDP-2.0\n"
				+ "service: " + serviceUrl() + "\nstart_url: " + startUrl(startPage) + "\n";
	}
}
