package unnamed;

public class DefaultHandler extends MarginStyle {
	/**
	 * Margin handling runs first, then a font with style flags 2.
	 */
	protected final void beforeLayout(FormatState state) {
		super.beforeLayout(state);
		FontSpec font = new FontSpec();
		font.styleFlags = 2;
		font.handle(state);
	}

	protected final void afterLayout(FormatState state) {
		DefaultRenderer.getInstance().handle(state);
	}
}
