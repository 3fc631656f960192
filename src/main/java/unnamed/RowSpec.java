/*
 * Holds an array of StreamBuffer items with a byte-sized count.
 */
package unnamed;

final class RowSpec
{
    StreamBuffer[] items;
    byte count;
    
    RowSpec(final JpegDecoder decoder) {
    }
}
