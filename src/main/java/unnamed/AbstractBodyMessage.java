package unnamed;

/**
 * Base class for messages with a URL, a body and a content type.
 */
public abstract class AbstractBodyMessage implements Message2 {

    /**
     * The type is final and always AUTH for every subclass.
     */
    public final RequestType getMsgType() {
        return RequestType.AUTH;
    }

    public abstract void setUrl(String url);
    public abstract String getUrl();
    public abstract void setBody(String body);
    public abstract String getBody();
    public abstract void setContentType(String hintOfContent);
    public abstract String getContentType();
    public abstract long getMsgId();
    public abstract String getVersion();
    public abstract Object[] getUrlAndHeaders();
}
