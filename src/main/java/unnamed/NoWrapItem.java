/*
 * A block box that always breaks before and after, with the low half of its alignment forced to 2
 * and the high half kept.
 */
package unnamed;

public class NoWrapItem extends BlockBox
{
  public NoWrapItem()
  {
    setAlignment(131074);
  }

  public final void setAlignment(int align)
  {
    super.setAlignment(align & 0xFFFF0000 | 0x2);
  }

  public final boolean breaksBefore() {
    return true;
  }

  public final boolean breaksAfter()
  {
    return true;
  }
}
