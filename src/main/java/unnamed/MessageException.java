package unnamed;

/**
 * Exception raised when a message cannot be created or transmitted.
 */
public final class MessageException extends Exception {

	public MessageException(String str) {
		super(str);
	}
}
