package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A skinned box on the root canvas. The skin sets its attributes by name (getAttributeNames) with
 * setProperty, then calls updateLayout. Numbers are floats; colours are 0xAARRGGBB numbers or
 * "AARRGGBB" / "RRGGBB" strings (an alpha of 0 is not drawn).
 * <pre>
 *  0 x            1 y            2 width        3 height       4 zOrder
 *  5 visible      6 color        7 textColor    8 borderColor  9 borderWidth
 * 10 font        11 image       12 alignment   13 padding     14 imageTop
 * 15 imageBottom 16 gap         17 indent      18 lineSpacing 19 text
 * 20 name        21 navName     22 isDefault   23 offset
 * </pre>
 * visible and isDefault are true for any number other than 0. font is a Font, image an Image,
 * text, name and navName strings. imageTop and imageBottom are the insets of a scroll bar's image.
 */
public class BaseScreen {
	private static final LabeledIndex[] attributeNames = {
		new LabeledIndex("x", 0), new LabeledIndex("y", 1), new LabeledIndex("width", 2),
		new LabeledIndex("height", 3), new LabeledIndex("zOrder", 4), new LabeledIndex("visible", 5),
		new LabeledIndex("color", 6), new LabeledIndex("textColor", 7), new LabeledIndex("borderColor", 8),
		new LabeledIndex("borderWidth", 9), new LabeledIndex("font", 10), new LabeledIndex("image", 11),
		new LabeledIndex("alignment", 12), new LabeledIndex("padding", 13), new LabeledIndex("imageTop", 14),
		new LabeledIndex("imageBottom", 15), new LabeledIndex("gap", 16), new LabeledIndex("indent", 17),
		new LabeledIndex("lineSpacing", 18), new LabeledIndex("text", 19), new LabeledIndex("name", 20),
		new LabeledIndex("navName", 21), new LabeledIndex("isDefault", 22), new LabeledIndex("offset", 23)
	};

	public GameScreen screen;
	/** The skin table key given to the constructor. */
	public String type;
	/** The mode / navigation group name; "default" until the skin or the code sets it. */
	public String name = "default";
	public String navName;
	public boolean isDefault = false;
	/** The left/right group (mode 1) and the up/down group. */
	public NavigationGroup group;
	public NavigationGroup parentGroup;

	public int x;
	public int y;
	public int width;
	public int height;
	public int zOrder;
	public int offset;

	public boolean visible = true;
	public boolean highlighted = false;
	public boolean dirty = false;

	public Font font;
	public String text;
	public Image image;
	public int color;
	public int textColor;
	public int borderColor;
	public int borderWidth;
	/** Graphics anchor bits of the text. */
	public int alignment;
	public int padding;
	public int gap;
	/** Left inset of the text. */
	public int indent;
	public int anchor;
	public int style;
	public int lineSpacing;

	protected BaseScreen() {
	}

	public BaseScreen(GameScreen screen, String type) {
		this.screen = screen;
		this.type = type;
	}

	public final String getType() {
		return this.type;
	}

	public LabeledIndex[] getAttributeNames() {
		return attributeNames;
	}

	public void setProperty(int code, float value) {
		switch (code) {
		case 0: this.x = (int) value; break;
		case 1: this.y = (int) value; break;
		case 2: this.width = (int) value; break;
		case 3: this.height = (int) value; break;
		case 4: this.zOrder = (int) value; break;
		case 5: this.visible = value != 0; break;
		case 6: this.color = (int) (long) value; break;
		case 7: this.textColor = (int) (long) value; break;
		case 8: this.borderColor = (int) (long) value; break;
		case 9: this.borderWidth = (int) value; break;
		case 12: this.alignment = (int) value; break;
		case 13: this.padding = (int) value; break;
		case 16: this.gap = (int) value; break;
		case 17: this.indent = (int) value; break;
		case 18: this.lineSpacing = (int) value; break;
		case 22: this.isDefault = value != 0; break;
		case 23: this.offset = (int) value; break;
		}
	}

	public void setProperty(int code, Object value) {
		switch (code) {
		case 10: this.font = (Font) value; break;
		case 11: this.image = (Image) value; break;
		case 19: this.text = (String) value; break;
		case 20: this.name = (String) value; break;
		case 21: this.navName = (String) value; break;
		case 6:
		case 7:
		case 8:
			if (value instanceof String) {
				String s = (String) value;
				if (s.startsWith("#")) s = s.substring(1);
				// Six digits are an opaque colour.
				int argb = (int) Long.parseLong(s, 16);
				if (s.length() <= 6) argb |= 0xFF000000;
				if (6 == code) this.color = argb;
				else if (7 == code) this.textColor = argb;
				else this.borderColor = argb;
			}
			break;
		}
	}

	/** Runs after the skin has set the attributes. */
	public void updateLayout() {
	}

	/**
	 * Paints in local coordinates: the colour, the image tiled, the border, then the text lines
	 * centred vertically.
	 */
	public void paint(Graphics g) {
		this.screen.fillTranslucentRect(g, this.color, 0, 0, this.width, this.height);
		if (null != this.image) {
			for (int j = 0; j < this.width; j += this.image.getWidth()) {
				for (int k = 0; k < this.height; k += this.image.getHeight()) {
					g.drawImage(this.image, j, k, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		g.setColor(this.borderColor);
		for (int i = 0; i < this.borderWidth; i++) {
			g.drawRect(i, i, this.width - 1 - 2 * i, this.height - 1 - 2 * i);
		}
		if (null != this.text && null != this.font) {
			g.setFont(this.font);
			g.setColor(this.textColor);
			int lines = 1;
			for (int i = this.text.indexOf('\n'); -1 != i; i = this.text.indexOf('\n', i + 1)) lines++;
			int textY = (this.height - lines * this.font.getHeight()) / 2;
			int textX = this.borderWidth + this.padding + this.indent;
			int h = Graphics.LEFT;
			if (0 != (this.alignment & Graphics.HCENTER)) {
				textX = this.width / 2;
				h = Graphics.HCENTER;
			} else if (0 != (this.alignment & Graphics.RIGHT)) {
				textX = this.width - this.borderWidth - this.padding;
				h = Graphics.RIGHT;
			}
			int start = 0;
			for (int end; start <= this.text.length(); start = end + 1) {
				if (-1 == (end = this.text.indexOf('\n', start))) end = this.text.length();
				g.drawString(this.text.substring(start, end), textX, textY, h | Graphics.TOP);
				textY += this.font.getHeight();
			}
		}
	}

	/**
	 * Breaks text into lines ('\n') that fit the width inside border and padding, at spaces where
	 * it can.
	 */
	public String wrapText(String s) {
		int max = this.width - 2 * (this.borderWidth + this.padding);
		StringBuffer out = new StringBuffer();
		int lineStart = 0;
		int lastSpace = -1;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ('\n' == c) {
				out.append(s.substring(lineStart, i + 1));
				lineStart = i + 1;
				lastSpace = -1;
				continue;
			}
			if (' ' == c) lastSpace = i;
			if (i > lineStart && this.font.substringWidth(s, lineStart, i + 1 - lineStart) > max) {
				if (lastSpace > lineStart) {
					out.append(s.substring(lineStart, lastSpace)).append('\n');
					lineStart = lastSpace + 1;
				} else {
					out.append(s.substring(lineStart, i)).append('\n');
					lineStart = i;
				}
				lastSpace = -1;
			}
		}
		return out.append(s.substring(lineStart)).toString();
	}

	/**
	 * Returns null, or the hint {game action, game action, left, top, right, bottom} telling the
	 * caller that focus should leave this item.
	 */
	public int[] handleKey(int keyCode) {
		int action = this.screen.getGameAction(keyCode);
		return new int[] { action, action, this.x, this.y, this.x + this.width, this.y + this.height };
	}

	/** The hint for this item taking focus by the key: [0] is the key's game action. */
	public int[] acceptsKey(int keyCode) {
		return new int[] { this.screen.getGameAction(keyCode) };
	}

	/** Takes the focus; hint is null or from acceptsKey / handleKey. */
	public void setFocusBounds(int[] hint) {
		this.screen.pushItem(this, null);
	}

	public boolean matchesName(String s) {
		return this.visible && this.name.equalsIgnoreCase(s);
	}

	public boolean drawsFocusFrame() {
		return true;
	}

	/** Pointer events in local coordinates. */
	public void pointerPressed(int x, int y) {
	}

	public void pointerDragged(int x, int y) {
	}

	public void pointerReleased(int x, int y) {
	}
}
