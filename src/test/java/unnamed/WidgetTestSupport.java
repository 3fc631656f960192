package unnamed;

/** A headless canvas with a mailbox any thread can send to. */
class WidgetTestSupport {
	Mailbox mailbox;
	GameScreen screen;

	WidgetTestSupport() throws Exception {
		TestDevice.init();
		mailbox = new Mailbox();
		mailbox.register(null, 64);
		screen = new GameScreen(false, new Object(), mailbox, null);
	}

	int key(int gameAction) {
		return screen.getKeyCode(gameAction);
	}

	/** The value of the first queued event with this id, or null. */
	Object event(int id) {
		for (Object o; null != (o = mailbox.poll());) {
			if (o instanceof TaggedValue && ((TaggedValue) o).id == id) return ((TaggedValue) o).value;
		}
		return null;
	}
}
