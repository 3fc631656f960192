/*
 * Styles content in two phases over one FormatState: margin and italic setup before layout, then
 * rendering by the shared DefaultRenderer after.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public class DefaultHandler extends MarginStyle {
	/**
	 * Margin handling runs first, then an italic font.
	 */
	protected final void beforeLayout(FormatState state) {
		super.beforeLayout(state);
		FontSpec font = new FontSpec();
		font.styleFlags = Font.STYLE_ITALIC;
		font.handle(state);
	}

	protected final void afterLayout(FormatState state) {
		DefaultRenderer.getInstance().handle(state);
	}
}
