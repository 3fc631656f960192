package unnamed;

/**
 * Holds a request for a URL with headers and content.
 */
public final class UrlMessage extends ContentElement implements Message2 {
    private String url;
    private long msgId;
    public final String getVersion() {
        return "1.1";
    }

    public final Object[] getUrlAndHeaders() {
        // Unlike HeaderedMessage, the pair array is copied whole, so its length decides the size
        // of the result.
        String[] data = this.toPairArray();
        if (null != data) {
            Object[] ret = new Object[1+(data.length)];
            ret[0] = url;
            for (int i=1; i < ret.length; i++) {
                ret[i] = data[i-1];
            }
            return ret;
        }
        // A null pair array gives the URL followed by an empty String array.
        return new Object[]{url, new String[0]};
    }

    /**
     * Constructor with initilization of variables to defaults/null,
     * intended to be overwritten by the set*()-methods.
     */
    protected UrlMessage() {
        // msgId is assigned only here, so getMsgId always returns -1.
        msgId = -1;
        url = null;
    }

    public final long getMsgId() {
        return msgId;
    }

    public final String getKey() {
        return url;
    }

    public final void setTarget(String url) {
        this.url = url;
    }

    /** Returns true once both the URL and the content are set. */
    public final boolean isReady() {
        // Both the URL and the inherited content must be non-null.
        if (null != url && null != super.params) {
            return true;
        }
        return false;
    }

    public final String toString() {
        StringBuffer ret = new StringBuffer();
        ret.append("Class: " + this.getClass().getName());
        ret.append("\nMsgType: " + this.getMsgType());
        ret.append("\nMsgId: " + msgId);
        ret.append("\nVersion: " + getVersion());
        ret.append("\nURL: " + url);

        ret.append("\nHeaders: ");
        String[] pairs = this.toPairArray();
        // Printing each header
        for (int i=0; i<pairs.length; i++) {
            ret.append("["+i+"]: " + pairs[i] + "\n");
        }

        return ret.toString();
    }

}
