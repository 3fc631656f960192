package unnamed;

/**
 * Alignment of an image; its code tells the image loader how to decode the image.
 */
public final class Alignment {

	public static final Alignment LEFT = new Alignment(0);

	public static final Alignment RIGHT = new Alignment(1);

	public static final Alignment CENTER = new Alignment(2);

	private final int code;

	private Alignment(int code) {
		this.code = code;
	}

	public final int getCode() {
		return code;
	}
}
