package unnamed;

/**
 * A byte buffer used by the decoder.
 */
final class PayloadBuffer
{
    /** The buffered bytes. */
    byte[] data;

    /** The decoder argument is not used. */
    PayloadBuffer(JpegDecoder decoder)
    {
    }
}
