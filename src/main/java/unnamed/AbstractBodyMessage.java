package unnamed;

/**
 * Base class for messages with an auth type, a username and a password.
 */
public abstract class AbstractBodyMessage implements Message2 {

    /**
     * The type is final and always AUTH for every subclass.
     */
    public final RequestType getMsgType() {
        return RequestType.AUTH;
    }

    public abstract void setAuthType(String authType);
    public abstract String getAuthType();
    public abstract void setUsername(String username);
    public abstract String getUsername();
    public abstract void setPassword(String password);
    public abstract String getPassword();
    public abstract long getMsgId();
    public abstract String getVersion();
    public abstract Object[] getUrlAndHeaders();
}
