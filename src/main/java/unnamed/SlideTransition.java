package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Each refresh() moves one step: y drops from the screen width to threshold, holds for
 * duration ms, then grows to the screen height and resets.
 */
public final class SlideTransition extends BaseScreen
  implements Scrollable
{
  private RepaintManager listener;
  // 0: start, 1: sliding in, 2: holding, 3: sliding out, 4: finished
  private byte state = 0;
  public int speed = 10;
  private long startTime = 0L;
  public long duration = 5000L;
  public boolean running = false;

  public int threshold = 150;
  public int sideMargin = 6;
  public int bottomZOrder = 4;

  public int contentHeight = 0;

  public SlideTransition(GameScreen parent, String name)
  {
    super(parent, name);
  }

  public final void setListener(RepaintManager listener)
  {
    this.listener = listener;
  }

  public final boolean isVisible()
  {
    return this.running;
  }

  public final int getWidth()
  {
    return this.width;
  }

  public final int getX()
  {
    return this.x;
  }

  public final int getY()
  {
    return this.y;
  }

  public final void refresh()
  {
    if (0 == this.state)
    {
      this.y = this.screen.getWidth();
      this.dirty = true;
      advanceState();
    }
    else if (1 == this.state) {
      this.y -= computeStep();
      // Clamp so the held y equals threshold exactly, even when the last step overshot.
      if (this.threshold >= this.y) {
        this.y = this.threshold;
        advanceState();
      }
    } else if (2 == this.state) {
      // startTime is set on entering state 2. The hold is checked only when refresh runs, so it
      // lasts at least duration ms.
      if (this.startTime + this.duration < System.currentTimeMillis())
        advanceState();
    }
    else if (3 == this.state) {
      this.y += computeStep();
      if (this.screen.getHeight() <= this.y) {
        advanceState();
      }
    }
    else
    {
      // Here refresh() never calls advanceState(), so state never goes past 4.
      this.text = "";
      this.dirty = false;
      this.running = false;
      this.state = 0;
      if (null != this.listener)
        this.listener.repaintArea(this, true);
    }
  }

  // step grows with the remaining distance
  private int computeStep()
  {
    int multiplier = 0;

    int range = 1;
    int totalRange = 2;
    if (1 == this.state)
    {
      totalRange = this.contentHeight - this.threshold;
      range = this.y - this.threshold;
    } else if (3 == this.state)
    {
      totalRange = this.threshold;

      range = Math.min(this.screen.getHeight(), 
        this.contentHeight) - this.y;
    }
    // With speed 10, contentHeight 300 and threshold 150: y 250 gives a step of 50, 210 gives
    // 20, and 200 gives 10.
    if (range <= totalRange / 3) multiplier = 1;
    else if (range <= totalRange / 2) multiplier = 2; else {
      multiplier = 5;
    }

    return this.speed * multiplier;
  }

  private void advanceState()
  {
    // State 4 wraps to 0 and stops. Any other state moves one forward and sets running.
    if (this.state >= 4)
    {
      this.running = false;
      this.state = 0;
    } else {
      this.running = true;
      this.state = ((byte)(this.state + 1));
      if (2 == this.state) this.startTime = System.currentTimeMillis();
    }
  }

  public final void paint(Graphics g)
  {
    super.paint(g);
  }
}
