package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * A broken connection before the skin: the client asks for its skin again ("Connection failure.
 * Retrying.") and then shows the start page.
 */
public class BrokenStartJobTest {
	@ClassRule
	public static StandInServerRule server = new StandInServerRule();

	@Test
	public void brokenFirstBatchIsRetried() throws Exception {
		// Java's HTTP client sends a POST again once when the connection breaks
		server.server().failNext("break", 2);
		final MidletHarness h = MidletHarness.start(server, "index", null);
		assertTrue("no start page", MidletHarness.waitFor(h.titled("Vallalia stand-in: start"), 20000));
		assertTrue(h.messages(), h.messages().indexOf("Connection failure. Retrying.") >= 0);
		assertEquals(Arrays.asList("UIDMESSAGE", "CONFIGURATION", "GETSKIN"), server.server().batches().get(2));
		h.quit();
	}
}
