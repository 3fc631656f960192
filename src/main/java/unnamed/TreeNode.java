package unnamed;

/**
 * A new node is a leaf with two empty child slots, depth 0 and color 1.
 */
final class TreeNode {
	TreeNode[] children;
	boolean isLeaf;
	byte depth;
	byte color;
	
	public TreeNode() {
		this.children = new TreeNode[2];
		this.children[0] = null;
		this.children[1] = null;
		this.depth = 0;
		this.color = 1;
		this.isLeaf = true;
	}
}
