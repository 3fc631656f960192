package unnamed;

/**
 * Every subclass reports the UID_MESSAGE type and message id 0. Only version, URL and headers, and
 * the uid and mobile client flag are left to subclasses.
 */
public abstract class AbstractMessageItem implements Message2 {
  public final RequestType getMsgType() {
    return RequestType.UID_MESSAGE;
  }
  public abstract String getVersion();
  public abstract Object[] getUrlAndHeaders();
  public final long getMsgId() {
    return 0;
  }

  /**
   * Sets the client's uid.
   * @param uid The new uid.
   */
  public abstract void setUid(final String uid);
  
  /**
   * Returns the client's uid.
   * @return The uid.
   */
  public abstract String getUid();
  
  /**
   * Returns whether this is a mobile client.
   * @return {@code true} if mobile client.
   */
  public abstract boolean isMobileClient();
  
  /**
   * Marks this as a mobile client.
   * @param mobileClient {@code true} for a mobile client.
   */
  public abstract void setMobileClient(final boolean mobileClient);
}
