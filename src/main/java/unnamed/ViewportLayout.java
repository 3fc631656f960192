package unnamed;

/**
 * For laid-out areas with a label, a link, a vertical range (the top in the upper 16 bits, the
 * bottom in the lower ones, from getVerticalRange and getAnchorY alike) and a hit test at x, y.
 */
public abstract interface ViewportLayout extends Stylable, Navigable
{
  public abstract String getLabel();

  public abstract String getHref();

  public abstract int getVerticalRange();

  public abstract int getAnchorY();

  public abstract boolean isInside(int x, int y);
}
