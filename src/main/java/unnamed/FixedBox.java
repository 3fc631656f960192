package unnamed;

/**
 * Empty placeholder of a given width, holding the slots of a line under a cell that spans rows.
 */
final class FixedBox extends AttributeSource implements LayoutHandler {
    int width;
    int flags;

    public final BoxProperties getStyles() {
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

    public final int measure(FormatState state) {
        return this.width;
    }

    public final void flush() {
    }

    public final void reset() {
    }

    public final int measureAt(int width, FormatState state) {
        return this.width;
    }

    public final int paint(int width, StatefulFont state) {
        return this.width;
    }
}
