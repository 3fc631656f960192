/*
 * A Control that paints an image chosen by URL. The controller's background image is the fallback,
 * and its loaded-icon URL is the shared record of the last image loaded. When the item is wider or
 * taller than the image, the image is drawn at the top left, centred along one axis; otherwise
 * painting goes to Control.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageItem extends Control {
    private MainController controller;
    public String imageUrl;

    public ImageItem(final GameScreen screen, final MainController controller, final String type) {
        super(screen, type);
        this.imageUrl = null;
        this.controller = controller;
    }

    /**
     * Chooses the picture before painting. The image is loaded only when imageUrl differs from the
     * controller's loaded icon URL, which records the last URL loaded. A null or empty URL uses the
     * background image and clears it.
     */
    public final void paint(final Graphics graphics) {
        if (null != this.controller.getBackgroundImage()) {
            if (this.imageUrl != null && this.imageUrl.length() > 0) {
                if (!this.imageUrl.equals(this.controller.getLoadedIconUrl())) {
                    final Image loadImage;
                    // A failed load falls back to the background image, but the URL is still
                    // recorded, so it is not retried while it stays the recorded URL.
                    if (null == (loadImage = this.controller.getSkinCache().loadImage(this.imageUrl, Alignment.RIGHT))) {
                        this.image = this.controller.getBackgroundImage();
                    }
                    else {
                        this.image = loadImage;
                    }
                    this.controller.setLoadedIconUrl(this.imageUrl);
                }
            }
            else {
                this.image = this.controller.getBackgroundImage();
                this.controller.setLoadedIconUrl(null);
            }
        }
        if (null == this.image) {
            super.paint(graphics);
        }
        else if (this.width > this.image.getWidth() || this.height > this.image.getHeight()) {
            int y;
            int x = y = 0;
            // An image taller than wide is centred across and any other is centred down, with
            // offsets clamped at 0. An item 100 wide with an image 60 wide and 90 high gives x 20,
            // y 0.
            if (this.image.getHeight() > this.image.getWidth()) {
                if ((x = (this.width - this.image.getWidth()) / 2) < 0) {
                    x = 0;
                }
            }
            else if ((y = (this.height - this.image.getHeight()) / 2) < 0) {
                y = 0;
            }
            graphics.drawImage(this.image, x, y, Graphics.TOP | Graphics.LEFT);
        }
        else {
            super.paint(graphics);
        }
    }
}
