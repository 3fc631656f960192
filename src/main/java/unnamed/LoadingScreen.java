package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/** 
 * Paints the loading screen with its progress indicator.
 */
public final class LoadingScreen
{
    /** Whether to use RGB cache for translucent fill operation. */
    private static boolean useRgbCache = true;
    /** Number of relevant cache entries in use ([0,cacheUsed-1] valid). */
    private static int cacheUsed = 0;
    /** Pixels of the current translucent fill color. */
    private static int[] rgbCache = new int[400];
    /** Text to display when connecting to the server. */
    private String connectingText = "Connecting to Tilemark";
    /** Text to display while loading. */
    private String loadingText = "Loading Tilemark";

    /**
     * Create a loading screen and initialize its contents.
     */
    public LoadingScreen()
    {
        // Properties replace the default texts only when they are present.
        PropertyMap map = PropertyMap.getInstance("UICanvas");
        if( null != map.getProperty("connecting") ) this.connectingText = map.getProperty("connecting");
        if( null != map.getProperty("loading") ) this.loadingText = map.getProperty("loading");
    }

    /**
     * Paint the loading screen proper. This draws the status text and the
     * box animation.
     */
    public final void paintLoading(Graphics loadGraphics, GameScreen loadScreen)
    {
        loadGraphics.setColor(0);
        loadGraphics.fillRect(0,0,loadScreen.getWidth(),loadScreen.getHeight());
        int width = loadScreen.getWidth();
        int height = loadScreen.getHeight();
        int textH = loadScreen.fonts[0].getHeight();
        // Each box is 4*gfxZoom wide on a 5*gfxZoom stride, so the grid spans 3*5+4 = 19 units.
        // Dividing by 0x39 (57 = 3*19) keeps the grid within a third of the width and of the
        // height left after two text lines; for example, 240 wide gives zoom 4 and a 76-pixel
        // grid.
        int gfxZoom = Math.min(width/0x39,(height-(textH*2))/0x39);
        int posX = (loadScreen.getWidth() -19*gfxZoom)/2;
        int posY = (loadScreen.getHeight() -19*gfxZoom-(textH*2))/2;
        // colors of the 4x4 boxes
        int[] boxColors = new int[16];
        String text = null;
        // -2 means there is nothing to show; with progress below -1, neither the text nor the grid
        // is drawn.
        int pos = -2;
        for( int ii=0; ii<boxColors.length; ii++ )
        {
            boxColors[ii] = 0xff9900;
        }
        pos = loadScreen.progress;
        if( pos == -1 )
        {
            int[] picker = {5,6,10,9};
            // Cycles through the four centre cells (index is column + 4*row), moving every 350 ms.
            pos = picker[(int)(System.currentTimeMillis()/350&0x03)];
            boxColors[pos] = 0xffffff;
            text = this.connectingText;
        }
        else if( pos >= 0 )
        {
            // Maps a 0..100 percentage onto the 16 boxes: 50 gives 8, and 100 gives 16, which is
            // clamped to 15.
            pos = (pos<<4)/100;
            pos = Math.max(0,pos);
            pos = Math.min(15,pos);
            boxColors[pos] = 0xffffff;
            text = this.loadingText;
        }
        if( text != null )
        {
            loadGraphics.setColor(0xffffff);
            loadGraphics.drawString(text, loadScreen.getWidth()/2, posY+(gfxZoom*19)+textH,Graphics.TOP|Graphics.HCENTER);
        }
        if( pos != -2 )
        {
            int vx = 0;
            int vy = 0;

            for( int xx=0; xx<4; xx++, vx += 0x5*gfxZoom)
            {
                for( int yy=0; yy<4; yy++, vy += 0x5*gfxZoom )
                {
                    // The box index is column xx plus 4 times row yy, the same layout the picker
                    // cells use.
                    loadGraphics.setColor(boxColors[xx+(yy<<2)]);
                    loadGraphics.fillRect(posX+vx,posY+vy,gfxZoom*0x4,gfxZoom*0x4);
                }
                vy = 0;
            }
        }
    }

    /**
     * Fill a rectangle on the specified graphics with an arbitrary color.
     * @param fillGraphics The graphics context to fill up.
     * @param fillColor The color with alpha channel to fill with.
     * @param fillX The screen X coordinate of the rectangle, inclusive.
     * @param fillY The screen Y coordinate of the rectangle, inclusive.
     * @param fillWidth The horizontal extent of the rectangle in pixel.
     * @param fillHeight The vertical extent of the rectangle in pixel.
     */
    public static void fillTranslucentRect(Graphics fillGraphics, int fillColor,
        int fillX, int fillY, int fillWidth, int fillHeight)
    {
        // invisible color fill
        if( 0 == (fillColor&0xff000000) ) return;

        // opaque color fill
        if( 0xff000000 == (fillColor&0xff000000) )
        {
            fillGraphics.setColor(fillColor);
            fillGraphics.fillRect(fillX, fillY, fillWidth, fillHeight);
            return;
        }

        // translucent color fill
        if( useRgbCache )
        {
            // drawRGB is kept inside the clip like the other drawing calls (MicroEmulator's is not)
            int clipRight = Math.min(fillX+fillWidth, fillGraphics.getClipX()+fillGraphics.getClipWidth());
            int clipBottom = Math.min(fillY+fillHeight, fillGraphics.getClipY()+fillGraphics.getClipHeight());
            fillX = Math.max(fillX, fillGraphics.getClipX());
            fillY = Math.max(fillY, fillGraphics.getClipY());
            fillWidth = clipRight-fillX;
            fillHeight = clipBottom-fillY;
            // draw in tiles of at most 20x20 pixels
            int rectWidth = 20;
            int rectHeight = 20;
            if( fillWidth < 20 ) rectWidth = fillWidth;
            if( fillHeight < 20 ) rectHeight = fillHeight;

            // A zero or negative width or height draws nothing.
            if( rectWidth <= 0 || rectHeight <= 0 ) return;

            // rgbCache holds 400 ints, exactly one 20x20 tile, and every drawRGB call reuses it
            // with scan length rectWidth.
            int tempCount = rectWidth*rectHeight;
            // The tile is refilled only when it needs more pixels than are filled or the colour
            // changed. Checking entry 0 is enough because a refill writes one colour throughout.
            if( tempCount > cacheUsed || rgbCache[0] != fillColor )
            {
                // fill in the color that has been encountered
                for( int ii=0; ii<tempCount; ii++ ) rgbCache[ii] = fillColor;
                cacheUsed = tempCount;
            }

            // not fully opaque, so process the alpha channel
            boolean processAlpha = (fillColor >>> 24) != 0xff;

            // The translation is removed while drawing and restored afterwards; shifting the
            // rectangle by the same amount keeps it in place.
            int transX = fillGraphics.getTranslateX();
            int transY = fillGraphics.getTranslateY();

            // render into screen coordinates rather than context
            fillGraphics.translate(-transX,-transY);
            fillX += transX;
            fillY += transY;

            for( int scanY = 0; scanY < fillHeight; scanY += rectHeight )
            {
                int chunkHeight = rectHeight;
                // The last tile in each row and column is cut to the remaining size.
                if( rectHeight+scanY > fillHeight ) chunkHeight = fillHeight-scanY;
                for( int scanX = 0; scanX < fillWidth; scanX += rectWidth )
                {
                    int chunkWidth = rectWidth;
                    if( rectWidth+scanX > fillWidth ) chunkWidth = fillWidth-scanX;
                    fillGraphics.drawRGB(rgbCache, 0, rectWidth, fillX+scanX,
                        fillY+scanY, chunkWidth, chunkHeight, processAlpha);
                }
            }
            fillGraphics.translate(transX,transY);
        }
        else
        {
            // approximate the alpha by drawing only a share of the lines
            fillGraphics.setColor(fillColor);
            // Starting at 255 makes the first line draw for any non-zero alpha; after that, a line
            // is drawn whenever the running sum passes 255. Example: alpha 0x80 draws every other
            // line.
            int propInt = 255;
            int propFrac = fillColor >>> 24;
            for( int ofsy=0; ofsy < fillHeight; ofsy++)
            {
                propInt += propFrac;
                if( 0 != (propInt & ~0xff) ) fillGraphics.fillRect(fillX,fillY+ofsy,fillWidth,1);
                propInt &= 0xff;
            }
        }
    }
}
