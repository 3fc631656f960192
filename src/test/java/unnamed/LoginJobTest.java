package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * Log in: a new client gets a uuid (UMCUUID) and stores it; later batches carry no login frame.
 * When the server no longer has it signed in (a restart), the LOGINFAULT makes the client log in
 * again with the stored uuid (UIDMESSAGE, LOGINOK) and resend its request.
 */
public class LoginJobTest {
	@ClassRule
	public static StandInServerRule server = new StandInServerRule();

	@Test
	public void newClientStoresItsUuidAndLogsInAgainAfterAFault() throws Exception {
		final MidletHarness h = MidletHarness.start(server, "index", null);
		assertTrue("no start page", MidletHarness.waitFor(h.titled("Vallalia stand-in: start"), 20000));
		String uuid = CredentialStore.getPassword(CredentialStore.uuidKey);
		assertNotNull("no uuid stored", uuid);
		assertEquals(server.server().client(), uuid);
		assertEquals("new client", server.server().state().get("uuid." + uuid));
		List batches = server.server().batches();
		assertEquals(Arrays.asList("UIDMESSAGE", "CONFIGURATION", "GETSKIN"), batches.get(0));
		assertFalse(batches.toString(), ((List) batches.get(1)).contains("UIDMESSAGE"));

		server.restart();
		int before = server.server().batches().size();
		h.press("SELECT"); // the first square: News
		assertTrue("no News page", MidletHarness.waitFor(h.titled("News"), 20000));
		batches = server.server().batches();
		assertEquals("refused", Arrays.asList("GETURL"), ((List) batches.get(before)).subList(0, 1));
		assertEquals("resent", Arrays.asList("UIDMESSAGE", "CONFIGURATION", "GETURL"),
				((List) batches.get(before + 1)).subList(0, 3));
		assertEquals(uuid, server.server().client());
		assertEquals(uuid, CredentialStore.getPassword(CredentialStore.uuidKey));

		final int next = batches.size();
		h.press("SELECT"); // News' first square
		assertTrue(MidletHarness.waitFor(new MidletHarness.Condition() {
			public boolean holds() {
				return server.server().batches().size() > next;
			}
		}, 20000));
		assertFalse(((List) server.server().batches().get(next)).contains("UIDMESSAGE"));
		h.quit();
	}
}
