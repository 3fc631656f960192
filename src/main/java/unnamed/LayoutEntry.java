package unnamed;

final class LayoutEntry
{
  PayloadBuffer[] items;
  byte count;

  /**
   * The decoder is ignored; items starts null and count starts at 0.
   */
  LayoutEntry(JpegDecoder decoder)
  {
  }
}
