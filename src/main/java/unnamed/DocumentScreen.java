package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One parsed page: holds the element tree under its root block, lays it out to the width it is
 * painted at, paints it and sends the links activated in it to its listeners.
 */
public final class DocumentScreen extends FocusCanvas implements KeyValueListener {
    private String baseUrl;
    private String title;
    private Font font = Font.getDefaultFont();
    private BlockBox root = new BlockBox();
    private int layoutWidth = -1;
    private int contentHeight;

    public DocumentScreen(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public final void setCanvasCommand(Navigable com) {
        this.root.addChild(com);
    }

    /** The body styles: text colour and background colour. */
    public final BoxProperties getStyles() {
        return this.root.getStyles();
    }

    public final void setFont(Font font) {
        this.font = font;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTitle() {
        return this.title;
    }

    public final NodeContainer getRootGroup() {
        return this.root;
    }

    public final void addChild(Stylable child) {
        this.root.addChild(child);
    }

    public final ComponentVector getChildren() {
        return this.root.getChildren();
    }

    /** The height of the laid-out page; 0 before the first paint. */
    public final int getContentHeight() {
        return this.contentHeight;
    }

    /**
     * Lays the page out to the clip width when that changed, and fills the background.
     */
    public final void paintBackground(Graphics g) {
        int width = g.getClipWidth();
        if (width != this.layoutWidth) {
            this.layoutWidth = width;
            this.root.flush();
            this.contentHeight = this.root.measureAt(width, new FormatState(this.font, 0)) >> 16;
            // A first paint with recordLines set records where every line is, for the hit tests.
            StatefulFont state = new StatefulFont(this.font, 0);
            state.graphics = Image.createImage(width, 1).getGraphics();
            state.recordLines = true;
            this.root.paint(width, state);
        }
        g.setColor(getStyles().getInt("background-color", 0xFFFFFF));
        g.fillRect(0, 0, width, g.getClipHeight());
    }

    /** Paints the page at the current origin. */
    public final void paintContent(Graphics g) {
        StatefulFont state = new StatefulFont(this.font, 0);
        state.graphics = g;
        this.root.paint(this.layoutWidth, state);
    }

    protected final void paint(Graphics g) {
        paintBackground(g);
        paintContent(g);
    }

    /**
     * An in-page link ("#name") goes on with the anchor of that name; any other entry goes on as
     * it is.
     */
    public final void onEntry(String key, Object value) {
        if (key != null && key.startsWith("#")) {
            for (int i = 0; i < this.items.size(); i++) {
                ViewportLayout anchor = (ViewportLayout) this.items.elementAt(i);
                if (key.substring(1).equals(anchor.getLabel())) {
                    notifyListeners(key, anchor);
                    return;
                }
            }
        }
        notifyListeners(key, value);
    }
}
