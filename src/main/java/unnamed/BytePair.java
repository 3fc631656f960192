/*
 * Plain holder for two byte values, both starting at zero.
 */
package unnamed;

final class BytePair {
	byte samplingFactors = 0;
	byte quantTableId = 0;

	public BytePair() {
	}
}
