package unnamed;

/**
 * The Navigable interface is implemented by stylable items that can be
 *    navigated through.
 *
 */

public interface Navigable extends Stylable {


  /**
   * Start and end are reported separately through these two methods.
   */
  public boolean isAtStart();


  public boolean isAtEnd();


  /**
   * Scroll to the next selected item.
   */
  public void scrollNext();


};
