package unnamed;

/**
 * Container for weblist items.
 *
 */
public class ItemContainer extends ContainerElement implements LayoutHandler {

  /** Table layout. */
  private TableLayout layout;
  
  /** Index. */
  private int readIndex = 0;
  
  /** Default alignment of new cells. */
  private int defaultAlignment = 131073;
  
  /**
   * Sets table layout.
   *
   *@param parent Table layout.
   */
  public final void setParent(final NodeContainer parent) {
    // Any other argument leaves the previous layout in place rather than clearing it.
    if (parent instanceof TableLayout) {
      this.layout = (TableLayout)parent;
    }
  }
  
  /**
   * Rewinds the list.
   */
  public final void resetIndex() {
    readIndex = 0;
  }
  
  /**
   * Returns the number of columns.
   * @return The sum of the cells' column spans.
   */
  public final int getColumnCount() {
    // Every child must be a TextArea, otherwise the cast fails. The sum is of colSpan values.
    int sum = 0;

    for (int k = 0; k < children.size(); k++) {
      final TextArea item = (TextArea)children.elementAt(k);
      sum = sum + item.colSpan;
    }

    return sum;
  }
  
  /**
   * Return the next item.
   *
   *@return next item or {@code null} if none.
   */
  public final TextArea nextItem() {
    TextArea item = null;

    // readIndex only moves forward until resetIndex. Children added later are returned by later
    // calls.
    if (readIndex < children.size()) {
      item = (TextArea)children.elementAt(readIndex);
      readIndex++;
    }

    return item;
  }
  
  /**
   * Adds a new child item element.
   *
   *@return The new element.
   */
  public final TextArea addDataCell() {
    final TextArea ret = new TextArea();
    // The alignment is set before the child is added, so it takes the current default. Padding is
    // applied after it joins the container.
    ret.setAlignment(defaultAlignment);
    super.addChild(ret);
    if (this.layout != null) {
      layout.applyPadding(ret);
    }
    
    return ret;
  }

  /**
   * Adds a new child item element.
   *
   *@return The new element.
   */
  public final DefaultScreen addHeaderCell() {
    // Uses super.addChild directly, bypassing the TextArea-only filter below, and also registers
    // the child with the table layout.
    final DefaultScreen ret = new DefaultScreen();
    ret.setAlignment(defaultAlignment);
    super.addChild(ret);
    if (this.layout != null) {
      layout.addChild(ret);
    }
    
    return ret;
  }
  
  /**
   * Adds a child to this container. Only TextArea elements are accepted.
   *
   *@param node The node to add.
   */
  public final void addChild(final Stylable node) {
    // Nodes of any other type are silently dropped.
    if (node instanceof TextArea) {
      super.addChild(node);
    }
  }
  
  /** Alignment of new cells. */
  public final int getAlignment() {
    return defaultAlignment;
  }
  
  /**
   * Set Text area text format. The value is used for elements added later.
   * @param alignment Text area formatting, as combined from
   * TextArea member constants.
   */
  public final void setAlignment(final int alignment) {
    // Existing children keep their alignment.
    defaultAlignment = alignment;
  }
  
  public final BoxProperties getStyles() {
    // Fixed answers: no styles, no line breaks, no next item, every measure 0, and measureAt
    // -4 for every index.
    return EmptyAttributes.getInstance();
  }
  public final boolean breaksBefore() {
    return false;
  }
  public final boolean breaksAfter() {
    return false;
  }
  public final boolean hasNext() {
    return false;
  }
  public final int measure(final FormatState fs) {
    return 0;
  }
  public final int measureAt(final int i, final FormatState fs) {
    return -4;
  }
  public final int paint(final int i, final StatefulFont f) {
    return 0;
  }

  public final void flush() {
    Stylable child = null;
    LayoutHandler handler = null;
    final ComponentVector v = getChildren();
    // The size is read once, so components added during the loop are not visited. Only
    // LayoutHandler children are forwarded to.
    final int childCount = v.size();

    for (int k = 0; k < childCount; k++) {
      child = v.getComponent(k);
      if (child instanceof LayoutHandler) {
        handler = (LayoutHandler) child;
        handler.flush();
      }
    }
  }
  public final void reset() {
    Stylable child = null;
    LayoutHandler handler = null;
    final ComponentVector v = getChildren();
    // Same traversal as flush, forwarding reset instead.
    final int childCount = v.size();

    for (int k = 0; k < childCount; k++) {
      child = v.getComponent(k);
      if (child instanceof LayoutHandler) {
        handler = (LayoutHandler) child;
        handler.reset();
      }
    }
  }
}
