/*
 * When handled, sets format flag 2 on the state to the on/off value fixed at construction. It
 * supplies an empty style set, and the bar id is not kept.
 */
package unnamed;

public final class ToggleItem extends AbstractMessageHandler {

	private int flag = 2;
	
	private boolean enabled;

	
	public ToggleItem(int barId, boolean on) {
		this.enabled = on;
	}
	//-----------------------------------------------------------------------------
	public final BoxProperties getStyles() {
		return EmptyAttributes.getInstance();
	}
	//-----------------------------------------------------------------------------
	public final void handle(FormatState decoder) {
		decoder.setFlag(this.flag, this.enabled);
	}
}
