/*
 * Pairs a tab's name with the screen item it shows; the id is not kept.
 */
package unnamed;

public final class TabInfo {
	
	public String name;
	public BaseScreen item;

	public TabInfo(int id, final String name, final BaseScreen item) {
		this.name = name;
		this.item = item;
	}
}
