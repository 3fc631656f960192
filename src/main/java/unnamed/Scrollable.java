/*
 * Contract for a positioned region that can be refreshed and reports visibility.
 */
package unnamed;

public interface Scrollable {
	
	void setListener(RepaintManager listener);
	void refresh();
	boolean isVisible();
	int getX();
	int getY();
	int getWidth();
}
