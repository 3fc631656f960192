package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A link (href) or a named place (name) in a page. Its rows keep the positions they were painted
 * at, so the page can hit-test the link and scroll to it.
 */
public final class Anchor extends BlockContainer implements ViewportLayout {
    private String name;
    private String href;
    private Vector listeners = new Vector();

    public Anchor(String name, String href) {
        this.name = name;
        this.href = href;
    }

    public final void addListener(KeyValueListener listener) {
        this.listeners.addElement(listener);
    }

    public final String getLabel() {
        return this.name;
    }

    public final String getHref() {
        return this.href;
    }

    /**
     * The vertical range of the rows, top in the upper 16 bits and bottom in the lower ones; 0
     * before the rows were painted.
     */
    public final int getAnchorY() {
        int top = -1;
        int bottom = 0;
        Enumeration rows = this.rows.elements();
        while (rows.hasMoreElements()) {
            ElementBuffer row = (ElementBuffer) rows.nextElement();
            int y = row.position >> 16;
            if (top == -1 || y < top) {
                top = y;
            }
            bottom = Math.max(bottom, y + row.maxHeight);
        }
        return top == -1 ? 0 : top << 16 | bottom;
    }

    public final int getVerticalRange() {
        return getAnchorY();
    }

    public final boolean isInside(int x, int y) {
        return this.rows.hitTest(x, y);
    }

    /** Focus: the link is shown highlighted. */
    public final boolean isAtEnd() {
        this.attributes.putInt("background-color", 0xCCCCCC);
        return true;
    }

    /** Blur. */
    public final boolean isAtStart() {
        this.attributes.remove("background-color");
        return true;
    }

    /** Activation: the listeners get the href and this anchor. */
    public final void scrollNext() {
        Enumeration e = this.listeners.elements();
        while (e.hasMoreElements()) {
            ((KeyValueListener) e.nextElement()).onEntry(this.href, this);
        }
    }
}
