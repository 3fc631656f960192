package unnamed;

import javax.microedition.lcdui.Font;

public class DefaultScreen extends TextArea {
    
    /**
     * Layout runs with the bold style applied; afterLayout renders through the shared renderer.
     */
    protected final void beforeLayout( final FormatState format ) {
        super.beforeLayout(format);
        final FontSpec font = new FontSpec();
        font.styleFlags = Font.STYLE_BOLD;
        font.handle(format);
    }
    
    protected final void afterLayout( final FormatState format ) {
        DefaultRenderer.getInstance().handle(format);
    }
    
}
