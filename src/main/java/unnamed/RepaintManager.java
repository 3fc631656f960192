package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Repaint manager.
 */
public final class RepaintManager {

	public MainController page = null;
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
	
	public RepaintManager(MainController page) {
		this.page = page;
		this.timer = new Timer();
		this.listeners = new Vector();
	}

	/**
	 * Does nothing without a page, root panel or area. serviceRepaints blocks until the paint is
	 * done, so the tag 8 message is posted after it.
	 */
	public final void repaintArea(Scrollable area, boolean partial) {
		if(null != this.page && null != this.page.rootPanel && null != area) {
			if(partial) {
				((Canvas)this.page.rootPanel).repaint(area.getX(), area.getY(), area.getWidth(), area.getWidth());
			} else {
				((Canvas)this.page.rootPanel).repaint();
			}

			((Canvas)this.page.rootPanel).serviceRepaints();
			this.page.messageQueue.send(new TaggedValue(8, null));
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
