package unnamed;

final class LayoutEntry
{
  PayloadBuffer[] items;
  byte flags;

  /**
   * The decoder is ignored; items starts null and flags starts at 0.
   */
  LayoutEntry(JpegDecoder decoder)
  {
  }
}
