package unnamed;

public class KeyValueElement extends BlockContainer {

	public KeyValueElement(String key, String value) {
		WrappedText keyText;
		(keyText = new WrappedText()).accept(key);
		this.children.addElement(keyText);
		WrappedText valueText;
		(valueText = new WrappedText()).accept(value);
		this.children.addElement(valueText);
	}

	/**
	 * Nodes go between the key text and the value text, in the order they are added.
	 */
	public final void addChild(Stylable node) {
		if (node != null) {
			try {
				this.children.insertElementAt(node, this.children.size() - 1);
				node.setParent(this);
			} catch (ArrayIndexOutOfBoundsException aioobe) {
			}
		}
	}
}
