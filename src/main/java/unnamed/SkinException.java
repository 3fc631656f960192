package unnamed;

/**
 * Error in a skin definition.
 */
public final class SkinException extends RuntimeException {

	public SkinException(String str) {
		super(str);
	}
}
