package unnamed;

/**
 * Message carrying the client's uid and whether it is a mobile client.
 */
public final class ClientInfoMessage extends AbstractMessageItem
{

    public final String getVersion()
    {
        return "1.1";
    }

    public final Object[] getUrlAndHeaders()
    {
        // The array holds the uid first, which is null until setUid is called, then the mobile
        // flag boxed as a Boolean.
        final Boolean value = mobileClient
                                   ? Boolean.TRUE
                                   : Boolean.FALSE;
        return new Object[]{ uid, value };
    }
    /**
     * Whether or not this is a mobile client
     */
    private boolean mobileClient = false;
    /**
     * The client's uid
     */
    private String uid;

    /**
     * Sets the uid that is used to distinguish this client
     *
     * @param uid the client's uid
     */
    public final void setUid(String uid)
    {
        this.uid = uid;
    }

    /**
     * Returns the uid
     */
    public final String getUid()
    {
        return this.uid;
    }

    /**
     * Whether or not this is a mobile client
     *
     * @return true if mobile client
     */
    public final boolean isMobileClient()
    {
        return this.mobileClient;
    }

    /**
     * Marks this client as mobile; the argument is ignored
     */
    public final void setMobileClient(boolean dontCare)
    {
        // Once this is called, the flag can never return to false.
        mobileClient = true;
    }

    public final String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("\n{\nmessageId: ");
        buf.append(getMsgId());
        buf.append("\nisMobileClient: ");
        buf.append(this.mobileClient);
        buf.append("\nuid: \"");
        // A null uid prints as the text null inside the quotes.
        buf.append(this.uid);
        buf.append("\"");
        buf.append("\nMessageType: \"");
        buf.append(RequestType.UID_MESSAGE.toString());
        buf.append("\"");
        buf.append("\nMessageVersion: \"");
        buf.append(getVersion());
        buf.append("\"");

        buf.append("\n}");

        return buf.toString();
    }
}
