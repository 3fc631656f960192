package unnamed;

/**
 * Every subclass reports the UID_MESSAGE type and message id 0. Only version, URL and headers, and
 * the item fields are left to subclasses.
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
   * Sets item title.
   * @param newTitle The new title.
   */
  public abstract void setTitle(final String newTitle);
  
  /**
   * Returns item body.
   * @return Item body.
   */
  public abstract String getBody();
  
  /**
   * Returns whether the item is enabled.
   * @return {@code true} if enabled.
   */
  public abstract boolean isEnabled();
  
  /**
   * Sets the enabled state.
   * @param newState {@code true} to enable, {@code false} to disable.
   */
  public abstract void setEnabled(final boolean newState);
}
