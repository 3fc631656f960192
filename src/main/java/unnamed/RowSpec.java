package unnamed;

/**
 * The constructor ignores its decoder.
 */
final class RowSpec
{
    StreamBuffer[] items;
    byte kind;
    
    RowSpec(final JpegDecoder decoder) {
    }
}
