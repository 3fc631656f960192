/*
 * A Control whose paint picks its color from the highlighted flag just before the base paint runs.
 * Its focus step sets that flag only on screens without pointer input.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ColoredItem extends Control {
    public ColoredItem(final SettingsMenu menu, final GameScreen screen,
        final String type) {
        super(screen, type);
    }

    public final void paint(final Graphics g) {
        if (highlighted) {
            // Opaque orange ARGB while highlighted, opaque white otherwise; it is set on every
            // paint, so the color always follows the current flag.
            color = 0xffff7f00;
        } else {
            color = 0xffffffff;
        }

        super.paint(g);
    }

    public final void setFocusBounds(final int[] hints) {
        // Only key-driven screens get the highlight here, and nothing in this class clears it.
        if (!super.screen.hasPointer) {
            highlighted = true;
        }

        super.setFocusBounds(hints);
    }
}
