/*
 * List-style block that always breaks before and after, accepts only padded item children, and
 * gives each member a bullet parsed from its tag or the block's default. Measuring runs twice. The
 * first pass sizes the marker panels, then every marker width is set from the widest first marker
 * line, and the block is measured again.
 */
package unnamed;

import java.util.Enumeration;

public class StyleBlock extends BlockBox implements Marker {

	private int defaultBulletType;
	
	
	public StyleBlock(String type) {
		this.defaultBulletType = BulletBox.parseBulletType(type, 0);
		
		// Default spacing is 3, with 6 on the left, stored in the block's own style.
		this.style.putInt("margin", 3);
		this.style.putInt("margin-left", 6);
	}
	//-------------------------------------------------------------------------------
	public final boolean breaksBefore() {
		return true;
	}
	//-------------------------------------------------------------------------------
	public final boolean breaksAfter() {
		return true;
	}
	//-------------------------------------------------------------------------------
	public final void addChild(Stylable child) {
		// Children of any other type are silently dropped.
		if (child != null && child instanceof PaddedItemContainer) {
			super.addChild(child);
		}
	}
	//-------------------------------------------------------------------------------
	public PaddedItemContainer addMember(String tag) {
		int bullet = BulletBox.parseBulletType(tag, this.defaultBulletType);
    	ContentBox child = new ContentBox(bullet);
    	// Added straight to the children list rather than through addChild.
    	this.children.addElement(child);
    	return child;
	}
	//-------------------------------------------------------------------------------
	public final int measureAt(int availWidth, FormatState state) {
		super.measureAt(availWidth, state);
		
		// Align the content of all members to the widest bullet
		int contentOffset = 0;
		Enumeration items = this.getChildren().elements();
		while (items.hasMoreElements()) {
			PaddedItemContainer box = (PaddedItemContainer) items.nextElement();
			contentOffset = Math.max(contentOffset, box.markerPanel.getFirstLineWidth(0) + 1);
		}
		items = this.getChildren().elements();
		while (items.hasMoreElements()) {
			PaddedItemContainer box = (PaddedItemContainer) items.nextElement();
			box.markerPanel.setWidth(Length.of(contentOffset + 5));
		}
		
		this.flush();
		// The second measure runs with the new marker widths.
		return super.measureAt(availWidth, state);
	}
}
