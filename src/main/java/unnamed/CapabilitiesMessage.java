/*
 * Holds a device capability report: platform, display height and width, small, medium and large
 * font values, whether a keytable is wanted, and a locale. Fields start unset (null, with msgId at
 * -1) and are filled by the setters. getUrlAndHeaders hands the eight values out as an array in a
 * fixed order, and toString renders them for reading. The message type and version are constants.
 */
package unnamed;

public final class CapabilitiesMessage extends BaseRecord
  implements Message2
{
  private long msgId;
  private String platform;
  private Integer displayHeight;
  private Integer displayWidth;
  private Integer fontSmall;
  private Integer fontMedium;
  private Integer fontLarge;
  private Boolean keytableRequested;
  private String locale;

  protected CapabilitiesMessage()
  {
    // Null marks a value that no setter has supplied; msgId stays -1 because nothing in this class
    // assigns it again.
    this.msgId = -1L; this.platform = null; this.displayHeight = null; this.displayWidth = null; this.fontSmall = null; this.fontMedium = null; this.fontLarge = null; this.keytableRequested = null; this.locale = null;
  }

  public final String toString()
  {
    // Unset values print as "null", since StringBuffer.append writes that text for a null object.
    StringBuffer s = new StringBuffer(256);
    s.append("Class: ");
    s.append(getClass().getName());
    s.append("\nMsgType: ");
    s.append(getMsgType());
    s.append("\nMsgId: ");
    s.append(this.msgId);
    s.append("\nVersion: ");
    s.append(getVersion());
    s.append("\nPlatform: ");
    s.append(this.platform);
    s.append("\ndisplay (height X width) ");
    s.append(this.displayHeight);
    s.append('x');
    s.append(this.displayWidth);
    s.append("\nfonts [S,M,L]: [");
    s.append(this.fontSmall);
    s.append(',');
    s.append(this.fontMedium);
    s.append(',');
    s.append(this.fontLarge);
    s.append(']');
    s.append("\nkeytable requested: ");
    s.append(this.keytableRequested);
    s.append("\nlocale: ");
    s.append(this.locale);
    return s.toString();
  }

  public final RequestType getMsgType()
  {
    return RequestType.CONFIGURATION;
  }

  public final String getVersion()
  {
    return "1.1";
  }

  public final String getPlatform()
  {
    return this.platform;
  }

  public final Object[] getUrlAndHeaders()
  {
    // Anyone reading the array by position must use this order: platform, height, width, small,
    // medium and large font, keytable flag, locale. Unset entries stay null.
    return new Object[] { this.platform, this.displayHeight, this.displayWidth, this.fontSmall, this.fontMedium, this.fontLarge, this.keytableRequested, this.locale };
  }

  public final long getMsgId()
  {
    return this.msgId;
  }

  /**
   * Sets the large font value.
   */
  public final void setFontLarge(int fontLarge)
  {
    // Boxed so that an unset font (null) can be told apart from every int value.
    this.fontLarge = new Integer(fontLarge);
  }

  public final void setFontMedium(int fontMedium)
  {
    this.fontMedium = new Integer(fontMedium);
  }

  public final void setFontSmall(int fontSmall)
  {
    this.fontSmall = new Integer(fontSmall);
  }

  /**
   * Sets the locale.
   */
  public final void setLocale(String locale)
  {
    this.locale = locale;
  }

  public final void setPlatform(String platform)
  {
    this.platform = platform;
  }

  public final void setKeytableRequested(boolean keytableRequested)
  {
    // Stores one of the shared Boolean constants; the field is null only until this is first
    // called.
    if (keytableRequested)
      this.keytableRequested = Boolean.TRUE;
    else
      this.keytableRequested = Boolean.FALSE;
  }

  public final void setDisplayWidth(int displayWidth)
  {
    this.displayWidth = new Integer(displayWidth);
  }

  public final void setDisplayHeight(int displayHeight)
  {
    this.displayHeight = new Integer(displayHeight);
  }
}
