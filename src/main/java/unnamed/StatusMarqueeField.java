/*
 * paint draws one of three things: a status label in a small italic system font with a fixed
 * color, the plain text, or a moving copy of the text. Which one depends on status and on
 * scrolling; resetScroll sets scrolling by comparing the text width with width minus indent.
 * refresh is meant to run between paints: it updates the elapsed scroll time and advances or ends
 * the "processing" animation. accept sets the status from incoming bytes and, for status 6, arms a
 * 5 s deadline. Each direction change restarts the clock through setScrollText, so the offset is
 * always measured from the last turn.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Shows one line of text. While status is 1 to 7 it shows a status label instead. Text wider than
 * the field scrolls back and forth, driven by refresh and paint.
 */
public final class StatusMarqueeField extends BaseScreen implements ByteConsumer, Scrollable
{
  public boolean scrolling;
  public byte status;
  private int maxTextWidth;
  private int scrollDirection;
  private long lastUpdateTime;
  private String scrollText;
  private long scrollElapsed;
  private long statusDeadline;
  private byte processingTicks;

  public StatusMarqueeField(GameScreen owner, String type)
  {
    super(owner, type);
    // A maxTextWidth of -1 means not measured yet; resetScroll fills it in from width - indent.
    this.maxTextWidth = -1; this.scrollDirection = 1; this.lastUpdateTime = 0L; this.scrollText = null; this.scrollElapsed = -1L; this.scrolling = false;

    this.status = 0; this.statusDeadline = -1L; this.processingTicks = 0;

    this.scrolling = false;
  }

  public final void paint(Graphics canvas)
  {
    if ((this.text == null) || (this.font == null)) {
      return;
    }

    // Recomputed on every paint, so a change of width takes effect at once for the bounce limits.
    this.maxTextWidth = (this.width - this.indent);
    canvas.setFont(this.font);
    canvas.setColor(this.textColor);

    if (isStatusActive()) {
      // The font and color are saved here and restored before returning, so drawing the label does
      // not change what later drawing uses.
      int oldColor = canvas.getColor(); Font oldFont = canvas.getFont(); canvas.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL)); canvas.setColor(16744192);
      String status = null;
      switch (this.status)
      {
      case 1:
        status = "initializing";
        break;
      case 2:
        status = "initialized";
        break;
      case 3:
        status = "connecting";
        break;
      case 4:
        status = "transmitting request";
        break;
      case 5:
        status = "reading response";
        break;
      case 6:
        StringBuffer s = new StringBuffer();
        // One dot is added every 5 ticks; processingTicks cycles through 0 to 19, giving 0 to 3
        // dots, so tick 12 gives "processing..".
        int dotCount = this.processingTicks / 5;
        s.append("processing");
        for (int i = 0; i < dotCount; i++) {
          s.append(".");
        }
        status = s.toString();
        break;
      case 7:
        status = "loading";
      }

      if (null != status) {
        int textX = this.indent;
        int textY = this.height / 2 - canvas.getFont().getHeight() / 2;
        // Vertical anchoring is replaced by TOP because textY is already a top edge centred in the
        // height; the horizontal part of the alignment is kept.
        int anchor = this.alignment & ~Graphics.VCENTER | Graphics.TOP;
        // The correction is half the gap between font height and baseline; it moves the text up
        // when drawing to a buffer and down otherwise.
        if (Config.adjustBaseline) {
          if (this.screen.useBuffer)
            textY -= (this.font.getHeight() - this.font.getBaselinePosition()) / 2;
          else {
            textY += (this.font.getHeight() - this.font.getBaselinePosition()) / 2;
          }
        }
        canvas.drawString(status, textX, textY, anchor);
      }
      canvas.setColor(oldColor); canvas.setFont(oldFont);
      return;
    }
    if (this.scrolling) {
      int textY = this.height / 2 - this.font.getHeight() / 2;
      if (Config.adjustBaseline)
        textY += (this.font.getHeight() - this.font.getBaselinePosition()) / 2;
      String text2 = this.scrollText;
      if (null == text2) {
        return;
      }
      canvas.setColor(16777215);
      int lineWidth = this.font.stringWidth(text2);
      int textX = 0;

      // Direction 0 acts as a reset: it restarts the clock and turns to -1 without drawing this
      // frame.
      if (this.scrollDirection == 0) {
        setScrollText(text2);
        this.scrollDirection = -1;
        return;
      }if (this.scrollDirection > 0) {
        // moving left: the offset grows with the time since the last direction change
        textX = (int)(textX - this.scrollElapsed * this.width / 20000L);
        // Once the right end of the text is inside the visible width, the direction flips and the
        // clock restarts; with lineWidth 300 and maxTextWidth 200, this happens when the offset
        // passes -100.
        if (textX + lineWidth < this.maxTextWidth)
        {
          this.scrollDirection = -1;
          setScrollText(text2);
        }
        canvas.drawString(text2, textX, textY, Graphics.LEFT | Graphics.TOP);
      } else if (this.scrollDirection < 0) {
        // Speed is width pixels per 20 s; for example, width = 200 and 1000 ms elapsed gives 10
        // px.
        textX = (int)(textX + this.scrollElapsed * this.width / 20000L);
        // Moving right starts from the shifted-left position -(lineWidth - maxTextWidth), which is
        // -100 for 300 and 200, and adds the elapsed offset; reaching 0 turns it back to moving
        // left.
        textX = -(lineWidth - this.maxTextWidth) + textX;
        if (textX >= 0)
        {
          this.scrollDirection = 1;
          setScrollText(text2);
        }
        canvas.drawString(text2, textX, textY, Graphics.LEFT | Graphics.TOP);
      }
    }
    else
    {
      int textX = this.indent;
      int textY = this.height / 2 - this.font.getHeight() / 2;
      int anchor = this.alignment & ~Graphics.VCENTER | Graphics.TOP;
      if (Config.adjustBaseline) {
        if (this.screen.useBuffer)
          textY -= (this.font.getHeight() - this.font.getBaselinePosition()) / 2;
        else {
          textY += (this.font.getHeight() - this.font.getBaselinePosition()) / 2;
        }
      }
      canvas.drawString(this.text, textX, textY, anchor);
    }
  }

  public final void resetScroll()
  {
    // Always restarts moving left, even when there is no text or font to measure.
    this.scrollDirection = 1;

    if ((null == this.text) || (null == this.font)) {
      return;
    }

    // Fills maxTextWidth only if paint has not measured it yet.
    if (this.maxTextWidth < 0) {
      this.maxTextWidth = (this.width - this.indent);
    }

    // Scrolling starts only when the text is wider than the space; setScrollText restarts the
    // clock so the text begins at x 0.
    if (this.font.stringWidth(this.text) > this.maxTextWidth)
    {
      setScrollText(this.text);
      this.scrolling = true;
    }
    else
    {
      this.scrolling = false;
    }
  }

  private void setScrollText(String newText)
  {
    this.lastUpdateTime = System.currentTimeMillis();
    this.scrollText = newText;
  }

  /**
   * Statuses 1 to 7 show a label; 0 and any other value show the text.
   */
  private boolean isStatusActive() {
    boolean isProcessing = false;
    switch (this.status)
    {
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
      isProcessing = true;
    }

    return isProcessing;
  }

  public final int getWidth()
  {
    return this.width;
  }

  public final int getX() {
    return this.x;
  }

  public final int getY() {
    return this.y;
  }

  public final boolean isVisible()
  {
    // True only while a status label is shown or the text scrolls.
    return (isStatusActive()) || (this.scrolling);
  }

  /**
   * No listener is stored; the call has no effect.
   */
  public final void setListener(RepaintManager repaintCallback)
  {
  }

  public final void refresh()
  {
    if (this.scrolling) {
      this.scrollElapsed = (System.currentTimeMillis() - this.lastUpdateTime);
    }

    // Only status 6 animates and times out; other statuses stay until accept changes them.
    if (6 == this.status) {
      // cycles the dots of the "processing" indicator until the deadline passes
      if (this.statusDeadline > System.currentTimeMillis()) {
        if (this.processingTicks < 19) {
          this.processingTicks = (byte)(this.processingTicks + 1);
        } else {
          this.processingTicks = 0;
        }
      } else {
        // Once the deadline set in accept has passed, status drops back to 0 and the normal text
        // shows again.
        this.status = 0;
        this.processingTicks = 0;
      }
    }
  }

  public final void accept(byte statusRecvd) {
    this.status = statusRecvd;
    // Other statuses leave any earlier deadline as it is, and processingTicks is not reset here.
    if (6 == statusRecvd)
      this.statusDeadline = (System.currentTimeMillis() + 5000L);
  }
}
