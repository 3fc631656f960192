package unnamed;

/**
 * Every field starts at zero; bottom and spacing get zero by Java's default.
 */
public final class Dimensions
{
  public int left = 0;

  public int top = 0;

  public int right = 0;

  public int bottom;

  public int spacing;

  protected int padding = 0;

  Dimensions()
  {
  }
}
