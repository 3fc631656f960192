package unnamed;

/**
 * Mutable pair of bytes, both starting at zero.
 */
final class BytePair {
	byte a = (byte) 0;
	byte b = (byte) 0;

	public BytePair() {
	}
}
