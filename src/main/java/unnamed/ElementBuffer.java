package unnamed;

/**
 * Buffers elements and floats inside a ElementCarrierItem so that they can
 * be wrapped easily. This buffer is required since we don't know whether
 * the current row can hold more elements than those added.
 */
public final class ElementBuffer {
    /** Where the line was painted, y in the upper 16 bits and x in the lower ones; 0 until recorded. */
    public int position = 0;
    /** The total width of the elements in the buffer. */
    public int totalWidth;
    /** The maximum height of the elements. */
    public int maxHeight;
    /** Has line breaking elements. */
    public boolean hasBreak;

    /** Indicates whether the buffer contains elements. */
    public boolean hasElements;
    /** If floating objects are present. */
    public boolean hasFloats;

    /** The list of elements in the buffer. */
    public ComponentVector elements = new ComponentVector();

    /** Constructor with default values. */
    public ElementBuffer() {
        maxHeight = 0;
        totalWidth = 0;
        hasBreak = false;
        hasElements = false;
        hasFloats = false;
    }

    /**
     * Adds an element to the current buffer.
     */
    public final void addElement(LayoutHandler element, int width, int height) {
        if (element != null) {
            // trim leading spaces
            if (!hasElements && (element instanceof SpaceElement) &&
                    (((SpaceElement) element).isCollapsible())) {
                return;
            }
            elements.addElement(element);

            // Only element widths are summed here.
            totalWidth += width;
            maxHeight = Math.max(maxHeight, height);
            hasElements = true;
            if (!hasBreak) {
                // Once any element reports true, hasBreak stays true for the life of this buffer.
                hasBreak = element.hasNext();
            }
        }
    }

    /* Adds a floating element to the buffer. */
    public final void addFloat(AbstractMessageHandler handler) {
        if (handler != null) {
            // Floats share the element list but add no width or height, and they do not set
            // hasElements.
            elements.addElement(handler);
            hasFloats = true;
        }
    }
}
