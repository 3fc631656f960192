package unnamed;

/**
 *  EnabledItem - a block box that breaks the line both before and after it.
 */
public class EnabledItem extends BlockBox {


  /**
   * Every instance breaks the line both before and after it, and subclasses cannot change that.
   */
  public final boolean breaksBefore() {
    return true;
  }

  public final boolean breaksAfter() {
    return true;
  }

    public EnabledItem() {
      super();
    }
};
