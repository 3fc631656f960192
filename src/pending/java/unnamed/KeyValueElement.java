package unnamed;

public class KeyValueElement extends BlockContainer {

	public KeyValueElement(String key, String value) {
		WrappedText keyText;
		(keyText = new WrappedText()).accept(key);
		((ContainerElement) this).children.addElement(keyText);
		WrappedText valueText;
		(valueText = new WrappedText()).accept(value);
		((ContainerElement) this).children.addElement(valueText);
	}

	/**
	 * Inserting at index 1 puts nodes between the key text and the value text; each new node goes
	 * before those added earlier.
	 */
	public final void addChild(Stylable node) {
		if (node != null) {
			try {
				((ContainerElement) this).children.insertElementAt(node, 1);
				node.applyStyle(this);
			} catch (ArrayIndexOutOfBoundsException aioobe) {
			}
		}
	}
}
