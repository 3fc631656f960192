package unnamed;

public class KeyValueElement extends BlockContainer {

	public KeyValueElement(String open, String close) {
		WrappedText openText;
		(openText = new WrappedText()).accept(open);
		this.children.addElement(openText);
		WrappedText closeText;
		(closeText = new WrappedText()).accept(close);
		this.children.addElement(closeText);
	}

	/**
	 * Nodes go between the open text and the close text, in the order they are added.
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
