package unnamed;

/**
 * Receives Control messages.
 *
 */
public interface MessageHandler2 {	
	/**
	 * Called with each Control message passed to this handler.
	 */
	void handleMessage(Control message);
}
