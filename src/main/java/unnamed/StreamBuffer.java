package unnamed;

/**
 * Buffer state used by the JPEG decoder.
 */
final class StreamBuffer {
	
    int count;
    byte[] symbols;

    byte[] codeLengths;
    char[] codes;
        byte tableId;

    /**
     * The decoder argument is ignored; all fields keep their default zero or null values.
     */
    StreamBuffer(JpegDecoder dec) {
    }
}
