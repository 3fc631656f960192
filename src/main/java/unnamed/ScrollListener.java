package unnamed;

/**
 * Receives the position a scroll bar was dragged to.
 */
public interface ScrollListener {
	void setPosition(int position);
}
