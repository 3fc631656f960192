/*
 * A FormatState that adds lineHeight to the state snapshot. captureState stores it in the base
 * class's table, and applyState reads it back after the base restore, so a captured state brings
 * back font, color and line height together.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Font context that also carries lineHeight through state capture and restore.
 */
public final class StatefulFont extends FormatState {
    /**
     * Key of the lineHeight entry; if the base class puts the same key in the table, one entry
     * overwrites the other.
     */
    private static final Integer LINE_HEIGHT_KEY = new Integer(5);

    public int lineHeight = 0;
    public Graphics graphics;
    public boolean recordLines = false;

    public StatefulFont(Font font, int color) {
        super(font, color);
    }

    protected final Hashtable captureState() {
        Hashtable state = super.captureState();
        state.put(LINE_HEIGHT_KEY, new Integer(this.lineHeight));
        return state;
    }

    protected final void applyState(Hashtable state) {
        super.applyState(state);
        // Expects a table made by captureState; a table without this key makes the unboxing throw
        // NullPointerException.
        this.lineHeight = ((Integer) state.get(LINE_HEIGHT_KEY)).intValue();
    }
}
