package unnamed;

/**
 *  EnabledItem - a block box that reports itself as both empty and full.
 */
public class EnabledItem extends BlockBox {


  /**
   * Every instance reports both states at once, and subclasses cannot change that.
   */
  public final boolean isEmpty() {
    return true;
  }

  public final boolean isFull() {
    return true;
  }

    public EnabledItem() {
      super();
    }
};
