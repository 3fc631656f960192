package unnamed;

public final class UnsetFontSpec extends FontSpec
{
  public int color = -1;

  public final boolean isDefault()
  {
    return (super.isDefault()) && (this.color == -1);
  }

  /**
   * Pushes exactly one color after the font. A color of -1 repeats the current
   * color so pushes stay paired.
   */
  public final void handle(FormatState context)
  {
    super.handle(context);
    if (this.color == -1)
      context.pushColor(context.getColor());
    else
      context.pushColor(this.color);
  }
}
