package unnamed;

/**
 * The three decoded planes; after decoding they hold red, green and blue.
 */
final class YuvPlanes {
	byte[] y, cb, cr;
}
