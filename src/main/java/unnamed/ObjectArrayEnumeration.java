package unnamed;

import java.util.Enumeration;

/**
 * Enumeration for recursive Object[] arrays.
 *
 */
final class ObjectArrayEnumeration implements Enumeration {

  /** Current element. */
  private Object current;
  
  /** Array root. */
  private final Object root;
  
  /**
   * Constructs the enumeration.
   * @param array The array to operate on.
   */
  ObjectArrayEnumeration(final Object array) {
    root = array;
    current = root;
  }
  
  /**
   * Stops as soon as the current link is null or not an array, so a non-array tail value is never
   * returned.
   */
  public boolean hasMoreElements() {
    boolean hasMore = false;

    if ((null != current) && (current.getClass().isArray())) {
      hasMore = true;
    }

    return hasMore;
  }

  public Object nextElement() {
    Object ret = current;

    // Each array's last slot links to the next one, and a two-element array yields its first slot.
    // E.g. {"a", {"b", null}} yields "a", then "b". An empty array throws
    // ArrayIndexOutOfBoundsException.
    if ((null != current) && (current.getClass().isArray())) {
      final Object[] currentArray = (Object[]) current;
      
      current = currentArray[currentArray.length - 1];
      if (2 == currentArray.length) {
        ret = currentArray[0];
      }
    }

    return ret;
  }
}
