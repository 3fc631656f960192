package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Font context that also carries savedValue through state capture and restore.
 */
public final class StatefulFont extends FormatState {
    private static final Integer SAVED_VALUE_KEY = new Integer(5);

    public int savedValue = 0;
    public Graphics graphics;
    public boolean flag = false;

    public StatefulFont(Font font, int flags) {
        super(font, flags);
    }

    protected final Hashtable captureState() {
        Hashtable state = super.captureState();
        state.put(SAVED_VALUE_KEY, new Integer(this.savedValue));
        return state;
    }

    /**
     * The state must come from captureState. Without the key entry, the unboxing throws.
     */
    protected final void applyState(Hashtable state) {
        super.applyState(state);
        this.savedValue = ((Integer) state.get(SAVED_VALUE_KEY)).intValue();
    }
}
