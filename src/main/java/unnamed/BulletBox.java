/*
 * Draws a 5-pixel list marker in the state's colour, its shape chosen by bulletType, which
 * parseBulletType maps from a style name. It measures 5 wide and 5 high.
 */
package unnamed;

public final class BulletBox extends AttributeSource implements LayoutHandler
{
    /**
     * 0 square, 1 filled circle, 2 outlined circle, -1 nothing; any other value draws the square.
     */
    public int bulletType;
    
    public BulletBox() {
        this.bulletType = 0;
    }
    
    @Override
    public final BoxProperties getStyles() {
        return EmptyAttributes.getInstance();
    }
    
    @Override
    public final void flush() {
    }
    
    @Override
    public final int paint(final int n, final StatefulFont state) {
        final int color = state.graphics.getColor();
        state.graphics.setColor(state.getColor());
        if (this.bulletType == 2) {
            // Shapes sit 5 pixels below the origin; the previous graphics colour is restored
            // afterwards.
            state.graphics.drawArc(0, 5, 5, 5, 0, 360);
        }
        else if (this.bulletType == 1) {
            state.graphics.fillArc(0, 5, 5, 5, 0, 360);
        }
        else if (this.bulletType != -1) {
            state.graphics.fillRect(0, 5, 5, 5);
        }
        state.graphics.setColor(color);
        return 5;
    }
    
    @Override
    public final int measureAt(final int n, final FormatState state) {
        // With fewer than 5 pixels left it returns -2, so BlockBox retries it on a new line;
        // otherwise 327685 packs height 5 and width 5.
        if (n < 5) {
            return -2;
        }
        return 327685;
    }
    
    @Override
    public final boolean breaksBefore() {
        return false;
    }
    
    @Override
    public final boolean breaksAfter() {
        return false;
    }
    
    @Override
    public final boolean hasNext() {
        return false;
    }
    
    @Override
    public final void reset() {
    }
    
    @Override
    public final int measure(final FormatState state) {
        return 327685;
    }
    
    /**
     * Case-insensitive and trimmed; unknown or null names keep the default type.
     */
    public static int parseBulletType(final String s, final int defaultType) {
        int type = defaultType;
        if (s != null) {
            final String trim;
            if ((trim = s.toLowerCase().trim()).equals("square")) {
                type = 0;
            }
            else if (trim.equals("circle")) {
                type = 2;
            }
            else if (trim.equals("disc")) {
                type = 1;
            }
            else if (trim.equals("none")) {
                type = -1;
            }
        }
        return type;
    }
}
