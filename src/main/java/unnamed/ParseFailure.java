/*
 * Checked exception for parse errors, optionally carrying a message.
 */
package unnamed;

public final class ParseFailure extends Exception {
	String detail = "";
	
	
	public ParseFailure() {}
	
	public ParseFailure(String message) {
		super(message);
	}
}
