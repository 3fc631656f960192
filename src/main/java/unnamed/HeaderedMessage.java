package unnamed;

/**
 * Holds information about plain request without content,
 * e.g. a GET request for a URL.
 */
public final class HeaderedMessage extends RequestParams implements Message2 {
    /**
     * Constructor with initilization of variables to defaults/null,
     * intended to be overwritten by the set*()-methods.
     */
    protected HeaderedMessage() {
        // msgId is assigned only here, so getMsgId always returns -1 for this final class.
        msgId = -1;
        url = null;
    }

    public final long getMsgId() {
        return msgId;
    }

    /**
     * @return the string name of the protocol version used in this
     * request message.
     */
    public final String getVersion() {
        return "1.1";
    }

    private String url;
    private long msgId;

    public final String getKey() {
        return url;
    }

    /** Returns true once a URL has been set. */
    public final boolean isReady() {
        // Only the URL is needed to be ready, because this message carries no content.
        if (null != url) {
            return true;
        }
        return false;
    }

    public final void setTarget(String url) {
        this.url = url;
    }

    public final Object[] getUrlAndHeaders() {
        if (null != params) {
            // One slot for the URL plus two per parameter; for 3 parameters that is 7 slots. The
            // copy loop relies on toPairArray returning exactly two strings per parameter.
            Object[] ss = new Object[1+(params.size()<<1)];
            String[] pairs = this.toPairArray();
            ss[0] = url;
            for (int i=1; i<ss.length; i++) {
                ss[i] = pairs[i-1];
            }
            return ss;
        }
        // With no parameters the result has a different shape: the URL followed by an empty String
        // array rather than flat strings.
        return new Object[]{url, new String[0]};
    }

    public final String toString() {
        StringBuffer ret = new StringBuffer();
        ret.append("\nClass: " + this.getClass().getName());
        ret.append("\nMsgType: " + this.getMsgType());
        ret.append("\nMsgId: " + msgId);
        ret.append("\nVersion: " + getVersion());
        ret.append("\nURL: " + url);

        String[] pairs = this.toPairArray();
        ret.append("\nHeaders("+pairs.length+"): ");
        for (int i=0; i<pairs.length; i++) {
            ret.append("["+i+"]: " + pairs[i] + "\n");
        }
        ret.append("\n----------");

        return ret.toString();
    }
}
