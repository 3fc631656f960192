/*
 * Timer job that walks the owner's listener list and calls refresh on each Scrollable reporting
 * itself visible. If at least one was visible, it posts a single TaggedValue with tag 8 and no
 * value to the controller's message queue.
 */
package unnamed;

import java.util.TimerTask;

public final class RepaintTask extends TimerTask {
    private RepaintManager owner;

    public RepaintTask(RepaintManager owner) {
		this.owner = owner;
	}

	public final void run() {
		if ((null != owner) && (null != owner.listeners)) {
			boolean doNotify = false;

			// The size is read once, and every element is cast to Scrollable, so a listener of
			// another type throws ClassCastException.
			int size = owner.listeners.size();
			Scrollable item = null;

			for (int i = 0; i < size; i++) {
				item = (Scrollable) owner.listeners.elementAt(i);

				if (item.isVisible()) {
					doNotify = true;
					item.refresh();
				}
			}

			// One message per run, however many items were refreshed.
			if (doNotify) {
				owner.controller.messageQueue.send(new TaggedValue(8, null));
			}
		}
	}
}
