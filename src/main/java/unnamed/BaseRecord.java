package unnamed;

/**
 * Message type defaults to CONFIGURATION unless a subclass overrides it.
 */
public abstract class BaseRecord implements Message2 {
    public abstract long getMsgId();

    public RequestType getMsgType() {
        return RequestType.CONFIGURATION;
    }

    public abstract String getVersion();

    public abstract Object[] getUrlAndHeaders();

    public abstract void setFlagD(int value);

    public abstract void setFlagE(int value);

    public abstract void setFlagC(int value);

    public abstract void setFlagB(int value);

    public abstract void setFlagA(int value);

    public abstract void setTextB(String value);

    public abstract void setText(String value);

    public abstract void setEnabled(boolean value);

    public abstract String getText();
}
