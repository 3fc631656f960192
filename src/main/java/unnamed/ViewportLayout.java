package unnamed;

/**
 * For laid-out areas with a label, a hint, an anchor point and a hit test at x, y.
 */
public abstract interface ViewportLayout extends Stylable, Navigable
{
  public abstract String getLabel();

  public abstract String getHint();

  public abstract int getAnchorX();

  public abstract int getAnchorY();

  public abstract boolean isInside(int x, int y);
}
