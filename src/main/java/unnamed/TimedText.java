package unnamed;

/**
 * Simple timed text element.
 *
 */
public final class TimedText {
  /** Timeout in millis. */
  public long timeoutMillis = 5000L;
  
  /** Text to show. */
  public String text = "";
  
  /**
   * Constructs a timed text.
   * @param time Time in millis.
   * @param display Text to display.
   */
  public TimedText(final String display, final long time) {
    text = display;
    timeoutMillis = time;
  }
}
