package unnamed;

/**
 * Version 1.1 auth message with an auth type, a username and a password.
 */
public final class AuthMessage extends AbstractBodyMessage implements Message2 {
	
	/** Message id, never changed from -1. */
	private long msgId = -1;
	/** Authentication type */
	private String authType = null;
	/** User name */
	private String username = null;
	/** Password */
	private String password = null;	

	/** {@inheritDoc} */
	public final String getVersion() {
		return "1.1";
	}
	
	/**
	 * Gets #authType, #username and #password combined into one object array, 
	 * authType[0], username[1] and password[2].
	 */
	public final Object[] getUrlAndHeaders() {
		return new Object[] {authType, username, password};
	}	
	/** Gets the #msgId value. */
	public final long getMsgId() {
		return msgId;
	}
	/**
	 * Returns all parts of the message and the body, laid out on 
	 * separate lines.
	 */
	public final String toString() {
		// Lists every field, password included, one per line.
		StringBuffer buffy = new StringBuffer();
		buffy.append("Class: " + getClass().getName());
		buffy.append("\nMsgType: " + RequestType.AUTH);
		buffy.append("\nMsgId: " + msgId);
		buffy.append("\nVersion: " + getVersion());
		buffy.append("\nAuthType: " + authType);
		buffy.append("\nUsername: " + username);
		buffy.append("\nPassword: " + password);
		return buffy.toString();
	}
	
	/** Gets #authType. */
	public final String getAuthType() {
		return authType;
	}
	/** Gets #password. */
	public final String getPassword() {
		return password;
	}
	/** Gets #username. */
	public final String getUsername() {
		return username;
	}
	
	/** Sets #authType. */
	public final void setAuthType(String authType) {
		this.authType = authType;
	}
	/** Sets #password. */
	public final void setPassword(String password) {
		this.password = password;
	}
	/** Sets #username. */
	public final void setUsername(String username) {
		this.username = username;
	}
}
