/*
 * Final getMsgType pins LOGOUT; subclasses supply message id, protocol version and the
 * URL-and-headers array.
 */
package unnamed;

/**
 * Base class for logout messages.
 */
public abstract class AbstractMessage2 implements Message2 {

    public final RequestType getMsgType() {
        return RequestType.LOGOUT;
    }
    public abstract long getMsgId();
    public abstract String getVersion();
    public abstract Object[] getUrlAndHeaders();
}
