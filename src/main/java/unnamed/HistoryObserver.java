package unnamed;

/**
 * Receives the key presses and repeats a page passes on.
 *
 */
public interface HistoryObserver {

	/**
	 * Called for a key event.
	 * @param type the event type: 0 is a press, 1 a repeat.
	 * @param keyCode the key code of the event.
	 */
	void onKeyEvent(int type, int keyCode);

}
