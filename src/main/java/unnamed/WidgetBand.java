/*
 * Draws one image spanning a top and a bottom screen. draw is called per area: id 0 paints into
 * the top screen's height, id 2 paints the image's lower rows into the bottom area, and other ids
 * draw nothing. The caller's clip is restored afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WidgetBand {

    private BaseScreen top = null;
    private BaseScreen bottom = null;
    Image image = null;
    private int width = -1;
    private int height = -1;
    private boolean dirty = false;
    public boolean visible = true;

    public WidgetBand(BaseScreen top, BaseScreen bottom) {
        this.top = top;
        this.bottom = bottom;
        updateBounds();
    }

    public final void draw(Graphics g, int id) {
        if (!visible || null == image) {
            return;
        }
        int x = g.getClipX();
        int y = g.getClipY();
        int w = g.getClipWidth();
        int h = g.getClipHeight();
        updateBounds();
        if (0 == id) {
            g.setClip(x, y, w, top.height);
        } else if (2 == id) {
            g.setClip(x, y, w, bottom.height);
        }
        int imageX = 0;
        int imageY = 0;
        // A narrower image is centred: a band width of 240 and image width of 200 give imageX = 20.
        if (image.getWidth() < width) {
            imageX = (width - image.getWidth()) / 2;
        }
        // The image is aligned to the band's bottom: a 320-high band with a 300-high image gives
        // imageY = 20.
        if (image.getHeight() < height) {
            imageY = (height - image.getHeight());
        }
        if (0 == id) {
            g.drawImage(image, imageX, imageY, Graphics.LEFT | Graphics.TOP);
        } else if (2 == id) {
            // Draw the lower part of the image into the bottom widget's area
            imageY = image.getHeight() - bottom.height;
            // The source is the image's last bottom.height rows, no wider than the image, placed
            // at the centred x offset.
            int imageWidth = bottom.width;
            int imageHeight = bottom.height;
            if (imageWidth > image.getWidth()) {
                imageWidth = image.getWidth();
            }
            try {
                g.drawRegion(image, 0, imageY, imageWidth, imageHeight, 0, imageX, 0, Graphics.LEFT | Graphics.TOP);
            } catch (IllegalArgumentException e) {
                // screen is smaller than bar size
            } catch (NullPointerException npe) {
            }
        }
        g.setClip(x, y, w, h);
    }

    private void updateBounds() {
        if (null != top && null != bottom) {
            // Spans from the top screen's top to the bottom screen's bottom: top.y 0, bottom.y 280
            // and bottom.height 40 give 320.
            height = bottom.y + bottom.height - top.y;
            width = bottom.width;
        }
    }
}
