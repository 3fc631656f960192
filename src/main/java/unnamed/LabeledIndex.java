/*
 * Mutable pair of a label and an integer index.
 */
package unnamed;

public final class LabeledIndex {
	
	public String label;
	public int index;

	public LabeledIndex(String label, int index) {
		this.label = label;
		this.index = index;
	}
}
