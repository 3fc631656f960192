package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.util.MemoryRecordStoreManager;

public class CredentialStoreTest {

	/** RecordStore asks MicroEmulator's bridge for its store manager; give it one in memory. */
	@BeforeClass
	public static void recordStoresInMemory() {
		final RecordStoreManager manager = new MemoryRecordStoreManager();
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

	@Test
	public void savesReplacesAndReadsByKey() {
		assertNull(CredentialStore.getPassword(CredentialStore.uuidKey));
		CredentialStore.saveCredentials(CredentialStore.usernameKey, "anna");
		CredentialStore.saveCredentials(CredentialStore.uuidKey, "uuid-1");
		CredentialStore.saveCredentials(CredentialStore.uuidKey, "uuid-2");
		assertEquals("uuid-2", CredentialStore.getPassword(CredentialStore.uuidKey));
		assertEquals("anna", CredentialStore.getPassword("USERNAME"));
		assertNull(CredentialStore.getPassword(CredentialStore.passwordKey));
	}
}
