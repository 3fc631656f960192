/*
 * An abstract configuration request: subclasses supply the message id, version and URL with
 * headers, and take device settings such as display size, three font sizes, platform, locale and a
 * keytable flag.
 */
package unnamed;

public abstract class BaseRecord implements Message2 {
    public abstract long getMsgId();

    /**
     * Every subclass reports this type unless it overrides the method.
     */
    public RequestType getMsgType() {
        return RequestType.CONFIGURATION;
    }

    public abstract String getVersion();

    public abstract Object[] getUrlAndHeaders();

    public abstract void setDisplayWidth(int value);

    public abstract void setDisplayHeight(int value);

    public abstract void setFontSmall(int value);

    public abstract void setFontMedium(int value);

    public abstract void setFontLarge(int value);

    public abstract void setPlatform(String value);

    public abstract void setLocale(String value);

    public abstract void setKeytableRequested(boolean value);

    public abstract String getPlatform();
}
