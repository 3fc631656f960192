/*
 * Checks that the credential store saves, replaces and reads values by key, using record stores
 * kept in memory. The class hooks run in order: install a minimal emulator before the test, then
 * put back whichever emulator was registered before.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.InputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.util.MemoryRecordStoreManager;

public class CredentialStoreTest {

	/**
	 * The emulator registered before this class ran; restored after it.
	 */
	private static MicroEmulator previous;

	/** RecordStore asks MicroEmulator's bridge for its store manager; give it one in memory. */
	@BeforeClass
	public static void recordStoresInMemory() {
		previous = MIDletBridge.getMicroEmulator();
		final RecordStoreManager manager = new MemoryRecordStoreManager();
		// Only getRecordStoreManager does real work; the other members return null, false or
		// nothing, and checkPermission returns 1.
		MIDletBridge.setMicroEmulator(new MicroEmulator() {
			public RecordStoreManager getRecordStoreManager() {
				return manager;
			}

			public Launcher getLauncher() {
				return null;
			}

			public String getAppProperty(String key) {
				return null;
			}

			public InputStream getResourceAsStream(String name) {
				return null;
			}

			public void notifyDestroyed(MIDletContext context) {
			}

			public void destroyMIDletContext(MIDletContext context) {
			}

			public int checkPermission(String permission) {
				return 1;
			}

			public boolean platformRequest(String url) {
				return false;
			}
		});
	}

	@AfterClass
	public static void restoreEmulator() {
		MIDletBridge.setMicroEmulator(previous);
	}

	/** Keys of this test only, so that the shared store stays as other tests expect it. */
	@Test
	public void savesReplacesAndReadsByKey() {
		assertNull(CredentialStore.getPassword("test-token"));
		CredentialStore.saveCredentials("test-user", "anna");
		CredentialStore.saveCredentials("test-token", "t-1");
		// Saving again under the same key replaces the earlier value, so the read below gets t-2.
		CredentialStore.saveCredentials("test-token", "t-2");
		assertEquals("t-2", CredentialStore.getPassword("test-token"));
		// An upper-case key finds the entry saved in lower case, so look-up here ignores case.
		assertEquals("anna", CredentialStore.getPassword("TEST-USER"));
		assertNull(CredentialStore.getPassword("test-missing"));
	}
}
