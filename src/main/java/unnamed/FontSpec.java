/*
 * Describes a font change relative to the current font: style flags, an absolute size, a relative
 * size step and a face, each left at -1 (0 for the step) to keep the current value. handle reads
 * the current font from the format state, builds the new font and pushes it, so each call pushes
 * exactly one font.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public class FontSpec extends AbstractMessageHandler
{
  public int styleFlags = -1;
  public int fontSize = -1;
  public int sizeDelta = 0;
  public int fontFace = -1;

  public final BoxProperties getStyles()
  {
    return EmptyAttributes.getInstance();
  }

  public final void addStyle(int flags)
  {
    // The first call replaces the -1 marker; later calls OR in more bits, so 1 then 4 gives 5.
    this.styleFlags = (this.styleFlags == -1 ? flags : this.styleFlags | flags);
  }

  public boolean isDefault()
  {
    return (this.fontFace == -1) && (this.fontSize == -1) && (this.styleFlags == -1) && (this.sizeDelta == 0);
  }

  public void handle(FormatState context)
  {
    int newSize = 0;
    Font currentFont = context.getFont();
    if (isDefault()) {
      context.pushFont(currentFont);
      return;
    }
    // -1 keeps the current style, 0 forces plain, and any other value adds its bits to the current
    // style.
    int fStyle = this.styleFlags == -1 ? currentFont.getStyle() : this.styleFlags == 0 ? this.styleFlags : currentFont.getStyle() | this.styleFlags;

    newSize = this.fontSize;
    // An explicit fontSize wins; sizeDelta is consulted only when fontSize is -1.
    if (this.fontSize == -1) {
      int size = currentFont.getSize();
      // A step of +1 from small gives medium, and any larger step, or +1 from medium or large,
      // gives large; negative steps mirror this toward small.
      if (this.sizeDelta == 0)
        newSize = size;
      else if (this.sizeDelta > 0)
        newSize = (this.sizeDelta <= 1) && (size == Font.SIZE_SMALL) ? Font.SIZE_MEDIUM : Font.SIZE_LARGE;
      else if (this.sizeDelta < 0) {
        newSize = (this.sizeDelta >= -1) && (size == Font.SIZE_LARGE) ? Font.SIZE_MEDIUM : Font.SIZE_SMALL;
      }
    }

    Font f = Font.getFont(this.fontFace == -1 ? currentFont.getFace() : this.fontFace, fStyle, newSize);

    context.pushFont(f);
  }
}
