package unnamed;

/**
 * Buffers elements and floats inside a ElementCarrierItem so that they can
 * be wrapped easily. This buffer is required since we don't know whether
 * the current row can hold more elements than those added.
 */
public final class ElementBuffer {
    /** The spacing between elements. */
    public int spacing = 0;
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
    public final void addElement(LayoutHandler te, int width, int height) {
        if (te != null) {
            // trim leading spaces
            if (!hasElements && (te instanceof SpaceElement) &&
                    (((SpaceElement) te).isCollapsible())) {
                return;
            }
            elements.addElement(te);

            // Only element widths are summed here; spacing is not added.
            totalWidth += width;
            maxHeight = Math.max(maxHeight, height);
            hasElements = true;
            if (!hasBreak) {
                // Once any element reports true, hasBreak stays true for the life of this buffer.
                hasBreak = te.hasNext();
            }
        }
    }

    /* Adds a floating element to the buffer. */
    public final void addFloat(AbstractMessageHandler fj) {
        if (fj != null) {
            // Floats share the element list but add no width or height, and they do not set
            // hasElements.
            elements.addElement(fj);
            hasFloats = true;
        }
    }
}
