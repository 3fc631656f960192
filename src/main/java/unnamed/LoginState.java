package unnamed;

/**
 * Login state shared by the receiver and the sender.
 */
final class LoginState {

	/**
	 * Id of the login status messages the sender turns into its logged-in flag.
	 */
	static final int statusType = VallaliaSender.loginStatusUpdate;

	/**
	 * Session id of the last login.
	 */
	private static String sessionId = null;

	/**
	 * True while the user has chosen to undo the registration.
	 */
	static boolean isRegistrationUndone() {
		return VallaliaSender.isRegistrationUndone();
	}

	/**
	 * Stores the uuid of the login in the record store.
	 */
	static void setUuid(String uuid) {
		CredentialStore.saveCredentials(CredentialStore.uuidKey, uuid);
	}

	static void setSessionId(String id) {
		sessionId = id;
	}
}
