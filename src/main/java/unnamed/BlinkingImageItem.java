package unnamed;

import java.util.Date;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An item with image that alternates between two values.
 *
 */
public final class BlinkingImageItem extends Control implements Scrollable {
  
  /** Whether to show alternative image. */
  private boolean showingAlt = false;
  
  /** Alternative image. */
  private Image altImage = null;

  /** Alternative visible. */
  private boolean altVisible = false;
  
  /** Next showing time. */
  private long nextToggleTime = new Date().getTime();
  
  /** Interval in millis. */
  private int toggleIntervalMillis = 250;
  
  /** Controller. */
  private MainController controller;
  
  /**
   * Constructs a blinking image.
   * @param screen Parent screen.
   * @param type Skin type name.
   * @param controller Controller providing the progress and the alternative image.
   */
  public BlinkingImageItem(final GameScreen screen,
      final String type, final MainController controller) {
    super(screen, type);
    this.controller = controller;
  }

  public boolean isVisible() {
    return false;
  }
  
  public void refresh() {
  }

  public boolean drawsFocusFrame() {
    return true;
  }

  public final void setListener(final RepaintManager listener) {
  }
  
  public void paint(final Graphics g) {
    boolean showAlt = true;
    
    final int altValue = controller.getProgress(width);
    // A negative value other than -1 shows the normal image steadily. -1 and non-negative values
    // blink, e.g. -2 stays still while 3 blinks.
    boolean showNormal = (-1 != altValue) && (altValue < 0);
    if (showNormal) {
      image = normalImage;
      showAlt = false;
    }

    if (showAlt) {
      if (null == altImage) {
        // Fetched once, on first need, and reused afterwards.
        altImage = controller.getBackgroundImage();
      }

      final long millis = new Date().getTime();
      // Toggling happens only during paint, at most every 250 ms. The first paint after
      // construction already toggles.
      if (millis > nextToggleTime) {
        nextToggleTime = millis + toggleIntervalMillis;
      
        if (altVisible) {
          image = normalImage;
        } else {
          image = altImage;
        }
        
        altVisible = !altVisible;
      }
    }

    super.paint(g);
  }
  
  public final int getWidth() {
    return width;
  }
  
  public final int getX() {
    return x;
  }


  public final int getY() {
    return y;
  }
}
