/*
 * Single shared instance that forces a line break: measureAt returns -3, so BlockBox ends the line
 * and gives it an empty element one font line tall; it measures and paints as zero.
 */
package unnamed;

public final class BreakBox extends AttributeSource implements LayoutHandler
{
    /**
     * Created once in the static block; the private constructor keeps it the only instance.
     */
    private static BreakBox INSTANCE;
    
    static {
        BreakBox.INSTANCE = new BreakBox();
    }
    
    private BreakBox() {
    }
    
    @Override
    public final boolean breaksBefore() {
        return false;
    }
    
    @Override
    public final BoxProperties getStyles() {
        return EmptyAttributes.getInstance();
    }
    
    @Override
    public final boolean breaksAfter() {
        return true;
    }
    
    @Override
    public final boolean hasNext() {
        return false;
    }
    
    @Override
    public final int measure(final FormatState state) {
        return 0;
    }
    
    @Override
    public final void flush() {
    }
    
    @Override
    public final void reset() {
    }
    
    @Override
    public final int measureAt(final int n, final FormatState state) {
        return -3;
    }
    
    @Override
    public final int paint(final int n, final StatefulFont state) {
        return 0;
    }
    
    public static BreakBox getInstance() {
        return BreakBox.INSTANCE;
    }
}
