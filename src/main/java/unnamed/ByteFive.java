/*
 * Holds five byte fields; the constructor ignores its decoder argument.
 */
package unnamed;

final class ByteFive {

	byte horizontalSampling, verticalSampling, quantTableId, acTableId, dcTableId;

	ByteFive(final JpegDecoder decoder) {
	}
	
}
