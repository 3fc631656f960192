package unnamed;

public class DefaultScreen extends TextArea {
    
    /**
     * Layout runs with style flag 1 applied; afterLayout renders through the shared renderer.
     */
    protected final void beforeLayout( final FormatState format ) {
        super.beforeLayout(format);
        final FontSpec font = new FontSpec();
        font.styleFlags = 1;
        font.handle(format);
    }
    
    protected final void afterLayout( final FormatState format ) {
        DefaultRenderer.getInstance().handle(format);
    }
    
}
