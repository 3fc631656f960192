package unnamed;

/**
 * Buffer state used by the JPEG decoder.
 */
final class StreamBuffer {
	
    int offset;
    byte[] bytes;

    byte[] keyBytes;
    char[] chars;
        byte type;

    /**
     * The decoder argument is ignored; all fields keep their default zero or null values.
     */
    StreamBuffer(JpegDecoder dec) {
    }
}
