package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** 
 * Control representing a scroll bar.
 */
public final class ScrollBar
    extends Control
    implements ScrollListener
{
    /** Objects to forward cursor jump events to. */
    public Vector listeners = new Vector();
    /** Display bounds of the spot the cursor moves on. */
    public BaseScreen track;
    /** Number of positions to steps to emit, or 0 if disabled. */
    public int steps;

    /** Media offsets for painting the cursor graphics. */
    private int topInset;
    private int bottomInset;

    /**
     * Initialize the scroll bar box.
     * @param track The associated cursor movement box.
     * @param steps Not used; the bar starts with one step.
     */
    public ScrollBar(GameScreen targetScreen, String command, BaseScreen track,
        int steps)
    {
        super(targetScreen,command);
        // set the controller instance variable
        this.track = track;
        // steps starts at 1 whatever is passed, so a first setSteps call with any other count
        // takes effect.
        this.steps = 1;
    }

    /**
     * Move the scroller to the specified offset
     * @param pos The position to move the cursor to.
     */
    public final void scrollTo(int pos)
    {
        // nothing to do when scrolling is disabled
        if( 0 == this.steps ) return;

        // pos must be element of 0..this.steps-1
        if( pos < 0 ) pos = 0;
        if( pos >= this.steps ) pos = this.steps-1;

        // the scrolling range is the panel's height minus the bullet's height
        this.y = this.track.y + (this.track.height-this.height)*pos/this.steps;
        // Example: a track 100 high, a bar 20 high, steps 4 and pos 2 give top = track.top +
        // 80*2/4 = track.top + 40.
        this.screen.requestPaint(true);
    }

    /**
     * Move cursor to given offset, same as scrollTo with value.
     * @param offset The position to move the cursor to.
     */
    public final void setPosition(int offset)
    {
        scrollTo(offset);
    }

    /**
     * Set number of steps from cursor minimum to maximum if specified.
     * Otherwise, hide the scroll bar.
     * @param steps The number of steps, or 0 or less for disabling scrolling.
     */
    public final void setSteps(int steps)
    {
        // Only a change resets the bar; repeating the same count leaves top and height untouched.
        if( steps != this.steps )
        {
            this.y = this.track.y;
            // Zero or negative steps hide the bar and stretch it over the whole track.
            this.disabled = steps <= 0;
            this.steps = steps;
            if( this.disabled )
            {
                this.height = this.track.height;
                return;
            }
            // More steps give a shorter bar, never shorter than the image. Example: track 100,
            // image 10, steps 30 give maxHeight 90 and height 10+60 = 70.
            int maxHeight = this.track.height-this.image.getHeight();
            if( steps >= maxHeight )
            {
                this.height = this.image.getHeight();
                return;
            }
            this.height = this.image.getHeight()+(maxHeight-steps);
        }
    }

    public final void onPress()
    {
    }

    /**
     * Cursor moved while being dragged, adjust and notify targets.
     * @param dx Horizontal position, unused.
     * @param dy Vertical position relative to the top of the bar.
     */
    public final void pointerDragged(int dx, int dy)
    {
        // do we have enough steps to actually use this?
        if( this.steps <= 0 ) return;

        // handle the vertical movement
        int oldPosition = 0;
        // The drag point becomes the bar's new centre, so top moves by dy - height/2 before
        // clamping to the track.
        int newPosition = this.y+dy;

        // compute center of bullet as unmodified vertical coordinate
        oldPosition = (this.y+(this.height/2));
        // move it by the seek amount
        this.y += newPosition-oldPosition;
        // is the bullet bottom now off limits? then reset to maximum
        if( this.y+this.height > this.track.y+this.track.height ) this.y = this.track.y+this.track.height-this.height;
        // same is true when top off limit, then reset to minimum
        if( this.y < this.track.y ) this.y = this.track.y;
        // now also change indirectly if enabled via steps
        if( this.steps > 0 )
        {
            // interpolate position into steps
            int position = (this.y-this.track.y)*this.steps/(this.track.height-this.height);
            // The clamped offset is scaled onto steps over the free travel range, and every
            // listener gets the same value.
            for( int ii=0; ii<this.listeners.size(); ii++ )
            {
                ScrollListener l = (ScrollListener) this.listeners.elementAt(ii);
                // notify listener
                l.setPosition(position);
            }
        }
    }

    /**
     * Draw the cursor image on a specified graphics object, repeating
     * its middle part to fill the cursor's height.
     * @param g    Graphics to paint on.
     */
    public final void paint(Graphics g)
    {
        // render body first
        int bottomHeight = this.image.getHeight()-this.bottomInset;
        // The image has three bands: the rows above topInset, a repeated middle band up to
        // bottomInset, and the rows from bottomInset down (bottomHeight tall). bottomInset must
        // exceed topInset or the loop below never advances.
        int midHeight = (this.bottomInset-this.topInset);

        // save vertical offset
        int after = this.height;
        // top border
        int offset = 0;
        // iterate from top to bottom
        int cap = after-(this.image.getHeight()-midHeight);
        // Middle tiles go first and both end bands are drawn over them, covering any tile that
        // overshoots. Example: image 30, insets 10 and 20, height 50 give cap 30, tiles at 10, 20
        // and 30, and the bottom band at 40.
        while( offset < cap )
        {
            // fill area as long as possible
            g.drawRegion(this.image, 0, this.topInset, this.image.getWidth(), midHeight, 0, 0, offset+this.topInset, Graphics.TOP|Graphics.LEFT);
            offset += midHeight;
        }
        // draw heading part
        g.drawRegion(this.image, 0, 0, this.image.getWidth(), this.topInset, 0, 0, 0, Graphics.TOP|Graphics.LEFT);
        // draw final trailing part
        g.drawRegion(this.image, 0, this.bottomInset, this.image.getWidth(), bottomHeight, 0, 0, after-bottomHeight, Graphics.TOP|Graphics.LEFT);
    }

    public final void setProperty(int item, float value)
    {
        // The base class handles every item first; only items 14 and 15 are also kept here.
        super.setProperty(item,value);
        switch( item )
        {
            case 14:
                // top inset of the image
                this.topInset = (int)value;
                break;
            case 15:
                // bottom inset of the image
                this.bottomInset = (int)value;
                break;
        }
    }
}
