package unnamed;

final class ByteFive {

	byte first, second, third, fourth, fifth;

	/**
	 * The decoder argument is ignored, and all five bytes start at zero.
	 */
	ByteFive(final JpegDecoder decoder) {
	}
	
}
