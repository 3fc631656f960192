package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * A button: FIRE, or a pointer release inside it, hands it to the listener unless it is disabled.
 */
public class Control extends BaseScreen {
	private MessageHandler2 listener;
	public boolean disabled = false;
	public Object userData;
	/** The skin's image, kept while image changes. */
	public Image normalImage;

	public Control(GameScreen screen, String type) {
		super(screen, type);
	}

	public void setListener(MessageHandler2 listener) {
		this.listener = listener;
	}

	/** Activation. */
	public void onPress() {
		if (!this.disabled && null != this.listener) {
			this.listener.handleMessage(this);
		}
	}

	public void setProperty(int code, Object value) {
		super.setProperty(code, value);
		if (11 == code) this.normalImage = this.image;
	}

	public int[] handleKey(int keyCode) {
		if (Canvas.FIRE == this.screen.getGameAction(keyCode)) {
			this.onPress();
			return null;
		}
		return super.handleKey(keyCode);
	}

	public void setFocusBounds(int[] hint) {
		if (!this.screen.hasPointer) {
			this.highlighted = true;
		}
		super.setFocusBounds(hint);
	}

	public void pointerPressed(int x, int y) {
		this.highlighted = true;
	}

	public void pointerReleased(int x, int y) {
		this.highlighted = false;
		if (x >= 0 && y >= 0 && x < this.width && y < this.height) {
			this.onPress();
		}
	}

	/** Shortens s with "..." to fit the width in the font. */
	public String truncateText(String s, int width) {
		if (this.font.stringWidth(s) <= width) return s;
		int n = s.length();
		while (n > 0 && this.font.stringWidth(s.substring(0, n) + "...") > width) n--;
		return s.substring(0, n) + "...";
	}
}
