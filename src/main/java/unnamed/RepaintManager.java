package unnamed;

import java.util.Timer;
import java.util.Vector;

/**
 * Repaint manager.
 */
public final class RepaintManager {

	public MainController controller = null;
	public long interval = 100L;
	public Timer timer = null;
	public RepaintTask task = null;
	public Vector listeners = null;
	public boolean enabled;

	/**
	 * Leaves timer and listeners null; addListener creates the listener vector on demand.
	 */
	private RepaintManager() {
	}
	
	public RepaintManager(MainController controller) {
		this.controller = controller;
		this.timer = new Timer();
		this.listeners = new Vector();
	}

	/**
	 * Does nothing without a controller, root panel or area. serviceRepaints blocks until the paint is
	 * done, so the tag 8 message is posted after it.
	 */
	public final void repaintArea(Scrollable area, boolean partial) {
		if(null != this.controller && null != this.controller.rootPanel && null != area) {
			if(partial) {
				this.controller.rootPanel.repaint(area.getX(), area.getY(), area.getWidth(), area.getWidth());
			} else {
				this.controller.rootPanel.repaint();
			}

			this.controller.rootPanel.serviceRepaints();
			this.controller.messageQueue.send(new TaggedValue(8, null));
		}
	}

	/**
	 * Adds the given item to the listeners, once, and registers this
	 * manager with it. Does nothing for null.
	 */
	public final void addListener(Scrollable item) {
		if(null == item) {
			return;
		}
		if(null == this.listeners) {
			this.listeners = new Vector();
		}
		if(!this.listeners.contains(item)) {
			this.listeners.addElement(item);
		}
		// setListener is called again even when the item was already listed.
		item.setListener(this);
	}
}
