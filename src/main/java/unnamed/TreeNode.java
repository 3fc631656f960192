package unnamed;

/**
 * A new node is a branch with two empty child slots, runBits 0 and sizeBits 1.
 */
final class TreeNode {
	TreeNode[] children;
	boolean isBranch;
	byte runBits;
	byte sizeBits;
	
	public TreeNode() {
		this.children = new TreeNode[2];
		this.children[0] = null;
		this.children[1] = null;
		this.runBits = 0;
		this.sizeBits = 1;
		this.isBranch = true;
	}
}
