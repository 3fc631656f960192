package unnamed;

/**
 * Container element.
 */
public abstract class ContainerElement extends AttributeSource implements NodeContainer {

	protected ComponentVector children = new ComponentVector();

	public final ComponentVector getChildren() {
		return this.children;
	}

	/**
	 * Null is ignored; the node is already in children when setParent runs with this container.
	 */
	public void addChild(Stylable node) {
		if (node != null) {
			this.children.addElement(node);
			node.setParent(this);
		}
	}
}
