/*
 * Draws a back or forward button whose color follows its disabled and highlighted flags. Layout
 * fills in a default label for its direction and sizes the button from the font. For direction 1
 * it also right-aligns the button.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NavButton extends Control {
    private MainController owner;
    private byte direction = 0;

    public NavButton(GameScreen screen, String name, MainController owner, byte direction) {
        super(screen, name);
        this.owner = owner;
        this.direction = direction;
    }

    public final void paint(Graphics g) {
        // Disabled is checked first, so it wins over highlighted.
        if (super.disabled) {
            this.color = -8355712;
        } else if (super.highlighted) {
            this.color = 8421504;
        } else {
            this.color = -33024;
        }

        super.paint(g);
    }

    public final void updateLayout() {
        super.updateLayout();
        if (null == super.text) {
            super.text = 0 == this.direction ? "< Back" : "Fwd >";
        }

        if (null != super.font) {
            // The width is the text width plus 2 pixels, or 17 when no font is set.
            super.width = super.font.stringWidth(super.text) + 2;
        } else {
            super.width = 17;
        }

        if (1 == this.direction) {
            if (null != this.owner.tabContent) {
                // For example, tab content at x 10 with width 200 and a 40 wide button gives x
                // 168. Other directions keep the x that the base layout set.
                super.x = this.owner.tabContent.x + this.owner.tabContent.width - super.width - 2;
            } else {
                super.x = this.screen.getWidth() - super.width - 4;
            }
        }

    }
}
