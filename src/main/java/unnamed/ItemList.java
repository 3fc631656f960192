package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A line of item buffers.
 *
 */
public final class ItemList {
  /** Items. */
  private Vector items = new Vector();
  
  /** Cached height. */
  private int cachedHeight = 0;

  /**
   * Returns an item.
   * @param idx Index.
   * @return The item.
   */
  public final ElementBuffer getItem(final int idx) {
    return (ElementBuffer) items.elementAt(idx);
  }
 
  /**
   * Returns the size.
   * @return The size.
   */
  public final int size() {
    return items.size();
  }
  
  /**
   * Adds a new item.
   * @return The new item.
   */
  public final ElementBuffer addItem() {
    // A cached value of 0 means "not cached". Changing an existing item's size does not reset it;
    // only addItem and clear do.
    cachedHeight = 0;
    final ElementBuffer item = new ElementBuffer();
    items.addElement(item);
    return item;
  }

  /**
   * Computes the line height.
   * @param fs Settings.
   * @return Total height.
   */
  public final int computeHeight(final FormatState fs) {
    // Skips items with no elements and uses the font height for items without maxHeight. E.g.
    // heights 12 and 0 with a 14-pixel font give 26. A total of 0 is recomputed on every call, and
    // a cached total ignores fs.
    int total = 0;
    if (cachedHeight <= 0) {
      final Enumeration k = items.elements();
      while (k.hasMoreElements()) {
        final ElementBuffer currentItem = (ElementBuffer) k.nextElement();
        if (currentItem.elements.size() <= 0) {
          continue;
        }
        if (currentItem.maxHeight <= 0) {
          total += fs.getFont().getHeight();
        } else {
          total += currentItem.maxHeight;
        }
      }

      cachedHeight = total;
    } else {
      total = cachedHeight;
    }

    return total;
  }

  public final int maxWidth() {
    // Returns 0 for an empty line.
    int maxW = 0;
    final Enumeration k = items.elements();
    while (k.hasMoreElements()) {
      final ElementBuffer item = (ElementBuffer) k.nextElement();
      if (item.totalWidth > maxW) {
        maxW = item.totalWidth;
      }
    }

    return maxW;
  }

  public final synchronized void clear() {
    cachedHeight = 0;
    items.removeAllElements();
  }
  
  public final Enumeration elements() {
    return items.elements();
  }
  
  /**
   * Looks for a control within this element.
   * @param xPos X position.
   * @param yPos Y position.
   * @return True if a control can be hit.
   */
  public final boolean hitTest(final int xPos, final int yPos) {
    boolean found = false;
    
    final Enumeration k = items.elements();
    while (k.hasMoreElements()) {
      final ElementBuffer item = (ElementBuffer) k.nextElement();
      boolean fits = false;
      
      // The position is packed: x in the low 16 bits, y in the high bits.
      if ((item.totalWidth > 0) && (item.maxHeight > 0)) {
        // Bounds are inclusive. E.g. position 0x00140010 with width 30 and height 10 hits x 16..46
        // and y 20..30. Items with zero width or height are never hit.
        fits = (
            (xPos >= (item.position & 0xFFFF))
            && (xPos <= ((item.position & 0xFFFF) + item.totalWidth))
            && (yPos >= (item.position >> 16))
            && (yPos <= ((item.position >> 16) + item.maxHeight))
            );
      }
      
      if (fits) {
        found = true;
        break;
      }
    }

    return found;
  }
}
