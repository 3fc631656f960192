package unnamed;

/**
 * Messages needs to implement this interface.
 */
public interface Message2 {
    /**
     * The factory getters cast messages to their concrete types, relying on this type.
     */
    public RequestType getMsgType();

    // The protocol version of this actual message.
    public String getVersion();
    // the combined string of url + headers
    public Object[] getUrlAndHeaders();
    
    public long getMsgId();
}
