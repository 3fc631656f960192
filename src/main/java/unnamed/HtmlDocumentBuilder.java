/*
 * Builds a renderable document tree from an HTML byte stream. parse wraps the controller's stream
 * in a reader and passes it, with this builder, to HtmlParser.parse; the tree is then built by the
 * three public handle methods for start tags, end tags and text. The builder keeps a stack of open
 * container elements with currentNode as the insertion point: container start tags add an element
 * to currentNode and push it, inline formatting tags only append a marker that the matching end
 * tag balances with a reset node, and end tags pop the stack through closeTo and closeBetween.
 * Those helpers map a small tag id to an element class through tagClass and test stack entries
 * with matches, never touching index 0. Two flags shared between callbacks, pendingSpace and
 * atTagBoundary, decide whether whitespace between tags becomes a collapsible space. parse never
 * assigns document or currentNode, so both must be set before it runs.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Stack;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Holds the state the callbacks share during one parse; parse keeps the builder's monitor for the
 * whole run.
 */
public final class HtmlDocumentBuilder {

    /**
     * True between <title> and </title>; while set, text outside a pre replaces the document title
     * instead of entering the tree.
     */
    private boolean inTitle;
    /**
     * Lower-cased, trimmed name of the most recent start or end tag; handleText checks it to drop
     * text read after style, script or meta.
     */
    private String currentTag;
    /**
     * Document being filled: body and basefont write its styles and font, anchors register it as
     * listener, and parse returns it. Nothing here assigns it, so it must be set before parse.
     */
    DocumentScreen document;
    /**
     * Open container elements, innermost on top. The close helpers and findOpenElement only
     * examine index 1 and above, so the entry at index 0 is never popped or returned.
     */
    Stack nodeStack = new Stack();
    /**
     * Container that new children go into. Each push sets it to the pushed element and each close
     * helper resets it to the new top; inline markers are appended to it without changing it.
     */
    NodeContainer currentNode;
    /**
     * Set from parse's url argument on each run that has a controller.
     */
    String baseUrl;
    /**
     * Raised by every end tag and cleared by start tags and by text, so a space can only be
     * emitted between an end tag and the next text.
     */
    boolean pendingSpace;
    /**
     * Raised by every end tag, then cleared again by the end tags of inline elements, q, sup, sub
     * and unknown tags; while it is set, whitespace-only text is dropped.
     */
    boolean atTagBoundary;
    /**
     * Supplies the byte stream parse reads; when it is null, parse returns null without reading.
     */
    Controller controller;
    /**
     * Gates inline style attributes on img and on styled elements; parse resets it to false at the
     * start of every run.
     */
    private boolean useStyles;
    /**
     * -1 until a body tag sets it; while it is -1, anchors keep the surrounding color and linked
     * images take textColor for their border.
     */
    private int linkColor = -1;
    /**
     * -1 until body sets it from the text attribute, black by default; image borders outside links
     * use it.
     */
    private int textColor = -1;
    /**
     * Loads images for img tags and exposes the background image that decides whether width and
     * height attributes are applied.
     */
    private PageView imageProvider;
    /**
     * Shared parser from CssParser.getInstance, used to merge a style attribute into an element's
     * styles.
     */
    private CssParser cssParser;

    /**
     * Keeps the image provider; controller, document, currentNode and the stack's contents are
     * left for the caller to set.
     */
    public HtmlDocumentBuilder(PageView imageProvider) {
        this.imageProvider = imageProvider;
        this.cssParser = CssParser.getInstance();
    }

    /**
     * Reads the controller's stream as UTF-8, falling back to the platform default encoding when
     * UTF-8 is unsupported, and returns the document the handle methods filled. Any exception from
     * reading or building becomes a ParseException with code 1 and the original message.
     */
    public final FocusCanvas parse(String url, Object titleComponent)
            throws ParseException {
        // Styles start off on every run, whatever an earlier run on this builder used.
        useStyles = false;

        if (this.controller != null) {
            this.baseUrl = url;
            InputStream bytes = controller.getInputStream();

            try {
                // Holding the builder's monitor keeps two parse calls on one builder from
                // interleaving their callbacks on the shared stack and flags.
                synchronized (this) {
                    InputStreamReader reader;
                    try {
                        reader = new InputStreamReader(bytes, "UTF-8");
                    } catch (UnsupportedEncodingException ee) {
                        reader = new InputStreamReader(bytes);
                    }
                    HtmlParser.parse(reader, this);
                    return this.document;
                }
            } catch (Exception e) {
                throw new ParseException(e.getMessage(), 1);
            }
        }
        // Without a controller there is no stream to read and no document is built.
        return null;
    }

    /**
     * Dispatches on the tag name: container tags add a new element to currentNode and push it,
     * inline formatting tags only append a marker, and a, address, pre, headings, tr, td, th, p
     * and li first pop elements they close. Unknown tags are ignored. The element kept in
     * styledElement receives the style attribute at the end.
     */
    public final void handleStartTag(String tagName, Hashtable attributes) {
        // A start tag cancels any space owed by an earlier end tag, so whitespace right after it
        // is not emitted.
        pendingSpace = false;
        // Names compare in lower case, so <TD> and <td> take the same branch.
        currentTag = tagName.toLowerCase().trim();
        Stylable styledElement = null;

        if (currentTag.equals("title")) {
            inTitle = true;

        } else if (currentTag.equals("body")) {
            // Apply the body attributes to the document's styles.
            textColor = AttributeParser.parseColor((String) attributes
                    .get("text"), 0x000000);
            document.getStyles().putInt("color", textColor);
            document.getStyles().putInt("background-color",
                    AttributeParser.parseColor((String) attributes
                            .get("bgcolor"), 0xFFFFFF));
            // linkColor and textColor live in fields because later anchors and linked images read
            // them; a body without a link attribute still sets 0x000099, so linkColor is -1 only
            // before any body tag.
            linkColor = AttributeParser.parseColor((String) attributes
                    .get("link"), 0x000099);
            // The root group, not the document styles, receives the body's style attribute.
            styledElement = document.getRootGroup();

        } else if (currentTag.equals("basefont")) {
            if (attributes.get("color") != null) {
                document.getStyles().putInt("color",
                        AttributeParser.parseColor
                            ((String) attributes.get("color"), 0x000000));
            }
            // The base font is applied to the document immediately.
            Font defaultFont = Font.getDefaultFont();
            // Without a usable size or face attribute the default font's size and face are kept.
            int fontSize = defaultFont.getSize();
            int fontFace = defaultFont.getFace();
            if (attributes.get("size") != null) {
                int basefontSize =
                    AttributeParser.parseIntOrDefault
                        ((String) attributes.get("size"), 0);
                // Size 1 maps to small, 2 to 5 to medium, 6 and 7 to large; values above 7 clamp
                // to 7, so size 9 gives large. Zero, negative or unparseable sizes keep the
                // default size.
                if (basefontSize > 0) {
                    basefontSize = Math.max(1, Math.min(7, basefontSize));
                    fontSize = basefontSize < 2
                        ? Font.SIZE_SMALL : basefontSize < 6
                            ? Font.SIZE_MEDIUM : Font.SIZE_LARGE;
                }
            }

            // Only monospace and courier change the face; any other name keeps the default face.
            if (attributes.get("face") != null) {
                String fontName = (
                        (String) attributes.get("face")).toLowerCase().trim();
                if (fontName.equals("monospace") || fontName.equals("courier")) {
                    fontFace = Font.FACE_MONOSPACE;
                }
            }
            document.setFont
                (Font.getFont(fontFace, Font.STYLE_PLAIN, fontSize));

        } else if (currentTag.equals("a")) {
            // Anchors do not nest: an open anchor is closed before the new one opens, and
            // everything pushed above it is popped with it.
            closeTo((byte) 0, true);
            Anchor anchor = new Anchor((String) attributes.get("name"),
                    (String) attributes.get("href"));
            // The document is registered as a listener on every anchor, whether or not it has an
            // href.
            anchor.addListener(document);
            currentNode.addChild(anchor);
            currentNode = anchor;
            nodeStack.push(currentNode);
            styledElement = anchor;

            // Only anchors with an href are colored, and only once a body tag has set linkColor;
            // name-only anchors keep the surrounding color.
            if (anchor.getHref() != null && linkColor != -1) {
                // Make links use HTML "link" color (e.g. default is blue)
                // unless overridden by CSS styling.
                anchor.getStyles().putInt("color", linkColor);
            }

        } else if (currentTag.equals("span")) {
            // span opens a container that </span> closes through id 10.
            BlockContainer span = new BlockContainer();
            currentNode.addChild(span);
            currentNode = span;
            nodeStack.push(currentNode);
            styledElement = span;

        } else if (currentTag.equals("img")) {
            // Images are leaves: they are added to currentNode but never pushed.
            ImageBlock imageBlock = new ImageBlock();
            imageBlock.setHorizontalMargin
                (AttributeParser.
                        toIntOrDefault(attributes.get("hspace"), 0));
            imageBlock.setVerticalMargin
                (AttributeParser.
                        toIntOrDefault(attributes.get("vspace"), 0));

            // The style is parsed before the border settings below, which are written into the
            // same styles afterwards.
            if (useStyles && attributes.get("style") != null) {
                cssParser.parseStyle
                    (imageBlock.getStyles(), (String) attributes.get("style"));
            }

            // -1 stands for a missing or unparseable border attribute.
            int imageBorder = AttributeParser.parseIntOrDefault
                ((String) attributes.get("border"), -1);
            // An open anchor anywhere on the stack, however deep, counts as a link around the
            // image.
            NodeContainer parentLink = findOpenElement((byte) 0);

            // A border is set when the attribute is present or the image sits in a link. For
            // example border="0" inside a link stays 0, while a linked image with no border gets
            // width 2; either way the style is solid on all sides.
            if (imageBorder != -1 || parentLink != null) {
                if (parentLink != null && imageBorder < 0) {
                    // Linked images without a border attribute get a border of 2.
                    imageBorder = 2;
                }
                BoxProperties properties = imageBlock.getStyles();
                properties.putNamedSidesInt
                    ("border", "width", imageBorder);
                properties.putNamedSidesString
                    ("border", "style", "solid");

                // Before any body tag linkColor is -1, so a linked image falls through to
                // textColor, which is also -1 at that point.
                if (parentLink != null && linkColor != -1) {
                    // Use the HTML "link" color for linked images.
                    properties.putNamedSidesInt
                        ("border", "color", linkColor);

                } else {
                    // Otherwise use the HTML "text" color.
                    properties.putNamedSidesInt
                        ("border", "color", textColor);
                }
            }

            String imageURL = (String) attributes.get("src");
            Image image =
                imageProvider.loadImage(imageURL);

            // Width and height attributes are applied only when the loaded image is not the same
            // object as the provider's background image.
            if (imageProvider.
                    getBackgroundImage() != image) {
                if (attributes.get("width") != null) {
                    imageBlock.setWidth
                        (Length.parse
                                ((String) attributes.get("width")));
                }

                if (attributes.get("height") != null) {
                    imageBlock.setHeight
                        (Length.parse
                                ((String) attributes.get("height")));
                }
            }
            imageBlock.setImage(image);

            currentNode.addChild(imageBlock);
            atTagBoundary = false;

        } else if (currentTag.equals("hr")) {
            // The rule's width is a Length from the width attribute, and its height is at least 1,
            // so size="0" or an unparseable size gives height 1.
            MarginBox rule = new MarginBox();

            if (attributes.get("width") != null) {
                Length width = Length.parse
                    ((String) attributes.get("width"));
                rule.getStyles().put("width", width);
            }

            if (attributes.get("size") != null) {
                int size = AttributeParser.
                    toIntOrDefault(attributes.get("size"), 0);
                rule.getStyles().put("height",
                        Length.of(Math.max(1, size)));
            }

            if (attributes.get("color") != null) {
                int color = AttributeParser.parseColor
                    ((String) attributes.get("color"), -1);

                if (color != -1) {
                    // Set both "color" and "background-color".
                    rule.getStyles().put("background-color",
                            new Integer(color));
                    rule.getStyles().put("color",
                            new Integer(color));
                }
            }
            // Alignment is replaced as a whole here, unlike the masked updates used for rows,
            // cells, p, div and headings.
            if (attributes.get("align") != null) {
                rule.alignment = AttributeParser.parseAlign
                    ((String) attributes.get("align"));
            }
            currentNode.addChild(rule);
            styledElement = rule;
            atTagBoundary = false;

        } else if (currentTag.equals("table")) {
            // Tables stay open on the stack until </table>; rows are attached to the table itself
            // rather than to currentNode.
            TableLayout table = new TableLayout();

            if (attributes.get("width") != null) {
                table.setWidth(Length.parse
                        ((String) attributes.get("width")));
            }

            if (attributes.get("cellpadding") != null) {
                // cellpadding fills padding and cellspacing fills margin; a value that cannot be
                // parsed gives 0.
                table.padding =
                    AttributeParser.
                            parseIntOrDefault
                                ((String) attributes.get("cellpadding"), 0);
            }

            if (attributes.get("cellspacing") != null) {
                table.margin =
                    AttributeParser.
                            parseIntOrDefault
                                ((String) attributes.get("cellspacing"), 0);
            }

            // A border that cannot be parsed leaves the table's own border width, while border="0"
            // sets it to 0.
            if (attributes.get("border") != null) {
                int borderWidth =
                    AttributeParser.parseIntOrDefault
                        ((String) attributes.get("border"), -1);
                if (borderWidth != -1) {
                    table.borderWidth = borderWidth;
                }
            }
            // bordercolor and bgcolor are skipped when parseColor returns -1, its fallback in both
            // calls.
            if (attributes.get("bordercolor") != null) {
                int border = AttributeParser.parseColor
                    ((String) attributes.get("bordercolor"), -1);

                if (border != -1) {
                    table.borderColor = border;
                }
            }

            if (attributes.get("bgcolor") != null) {
                int bgcolor = AttributeParser.parseColor
                    ((String) attributes.get("bgcolor"), -1);

                if (bgcolor != -1) {
                    table.getStyles().putInt
                        ("background-color", bgcolor);
                }
            }

            if (attributes.get("rules") != null) {
                // The rules attribute is passed to the table as the raw string.
                table.setFillMode((String) attributes.get("rules"));
            }

            currentNode.addChild(table);
            currentNode = table;
            nodeStack.push(currentNode);
            styledElement = table;

        } else if (currentTag.equals("caption")) {
            // A caption belongs to the innermost open table; with no table open the tag is ignored
            // and its text lands in currentNode.
            NodeContainer openTable = findOpenElement((byte) 2);

            if (openTable instanceof TableLayout) {
                TableLayout table = (TableLayout) openTable;

                if (attributes.get("align") != null) {
                    String align =
                        (String) attributes.get("align");
                    // Only align="bottom" changes placement, to 1; any other value keeps the
                    // table's own placement.
                    if (align != null
                            && align.trim().toLowerCase().equals("bottom")) {
                        table.placement = 1;
                    }
                }
                // Caption content goes into the table's grid model, which is pushed so that
                // </caption> (id 22) pops back to the table.
                GridModel model = table.getGrid();
                currentNode = model;
                nodeStack.push(currentNode);
                styledElement = model;
            }

        } else if (currentTag.equals("tr")) {
            // A new row first closes an open row. With stack [root, table, row, cell] the cell and
            // row are popped and the table becomes currentNode; with [root, table1, row1, cell1,
            // table2] the scan stops at table2 and the outer row stays open.
            closeBetween((byte) 1, (byte) 2);
            NodeContainer openTable = findOpenElement((byte) 2);

            if (openTable instanceof TableLayout) {
                TableLayout table = (TableLayout) openTable;
                // The row goes into the table found on the stack, not into currentNode; if no row
                // was open, anything above the table, such as an unclosed p, stays on the stack
                // beneath the new row.
                ItemContainer row = new ItemContainer();
                table.addChild(row);

                if (attributes.get("align") != null) {
                    int align = AttributeParser.parseAlign
                        ((String) attributes.get("align"));

                    if (align != 0) {
                        // The low 16 bits of the alignment hold the horizontal alignment and the
                        // high bits the vertical one, and each attribute replaces only its own half.
                        // For example, alignment 0x00030001 with align 2 becomes 0x00030002. A parse
                        // result of 0 leaves the alignment untouched.
                        row.setAlignment(row.getAlignment() & ~0xFFFF | align);
                    }
                }

                // valign fills the high 16 bits and keeps the low ones: alignment 0x00030002 with
                // valign 1 becomes 0x00010002. A result of 0 leaves it untouched.
                if (attributes.get("valign") != null) {
                    int valign = AttributeParser.parseVerticalAlign
                        ((String) attributes.get("valign"));

                    if (valign != 0) {
                        row.setAlignment
                            (valign << 0x10 | row.getAlignment() & 0xFFFF);
                    }
                }
                currentNode = row;
                nodeStack.push(currentNode);
            }
        } else if (currentTag.equals("td") || currentTag.equals("th")) {
            // A new cell closes an open cell back to its row: with [root, table, row, cell, p] the
            // p and the cell are popped and the row becomes currentNode.
            closeBetween((byte) 3, (byte) 1);
            NodeContainer openRow = findOpenElement((byte) 1);

            // Cells outside any open row are ignored along with their attributes.
            if (openRow instanceof ItemContainer) {
                TextArea cell = null;

                if (currentTag.equals("td")) {
                    // The row creates the cell; the builder only sets its attributes and pushes
                    // it.
                    cell = ((ItemContainer) openRow).addDataCell();
                } else {
                    cell = ((ItemContainer) openRow).addHeaderCell();
                }

                // Spans are at least 1: colspan="0", a negative value or an unparseable one gives
                // 1.
                if (attributes.get("colspan") != null) {
                    cell.colSpan = Math.max
                        (1, AttributeParser.toIntOrDefault
                                (attributes.get("colspan"), 1));
                }

                if (attributes.get("rowspan") != null) {
                    cell.rowSpan = Math.max
                        (1, AttributeParser.toIntOrDefault
                                (attributes.get("rowspan"), 1));
                }

                if (attributes.get("bgcolor") != null) {
                    int bgcolor = AttributeParser.parseColor
                        ((String) attributes.get("bgcolor"), -1);

                    if (bgcolor != -1) {
                        cell.getStyles().putInt
                            ("background-color", bgcolor);
                    }
                }

                if (attributes.get("align") != null) {
                    int align = AttributeParser.parseAlign
                        ((String) attributes.get("align"));

                    if (align != 0) {
                        cell.setAlignment
                            (cell.getAlignment() & ~0xFFFF | align);
                    }
                }

                if (attributes.get("valign") != null) {
                    int valign = AttributeParser.parseVerticalAlign
                        ((String) attributes.get("valign"));

                    if (valign != 0) {
                        cell.setAlignment(valign << 0x10 |
                                      cell.getAlignment() & 0xFFFF);
                    }
                }
                currentNode = cell;
                nodeStack.push(currentNode);
                styledElement = cell;
            }

        } else if (currentTag.equals("p")) {
            // A new paragraph closes an open plain paragraph, unless a dt or dd item (id 5) is
            // nearer the top; then the scan stops at that item and the new paragraph nests inside
            // it.
            closeBetween((byte) 4, (byte) 5);
            MarginStyle paragraph = new MarginStyle();

            if (attributes.get("align") != null) {
                int align = AttributeParser.parseAlign
                    ((String) attributes.get("align"));

                if (align != 0) {
                    paragraph.setAlignment(paragraph.getAlignment() & ~0xFFFF | align);
                }
            }

            if (attributes.get("valign") != null) {
                int valign = AttributeParser.parseVerticalAlign
                    ((String) attributes.get("valign"));

                if (valign != 0) {
                    paragraph.setAlignment(valign << 0x10 | paragraph.getAlignment() & 0xFFFF);
                }
            }
            currentNode.addChild(paragraph);
            currentNode = paragraph;
            nodeStack.push(currentNode);
            styledElement = paragraph;

        } else if (currentTag.equals("div")) {
            // div reads only a horizontal align; valign is not looked at.
            EnabledItem division = new EnabledItem();

            if (attributes.get("align") != null) {
                int align = AttributeParser.parseAlign
                    ((String) attributes.get("align"));

                if (align != 0) {
                    division.setAlignment(division.getAlignment() & ~0xFFFF | align);
                }
            }
            currentNode.addChild(division);
            currentNode = division;
            nodeStack.push(currentNode);
            styledElement = division;

        } else if (currentTag.equals("blockquote")) {
            // blockquote closes nothing before opening, so blockquotes nest.
            MarginDefaults blockquote = new MarginDefaults();
            currentNode.addChild(blockquote);
            currentNode = blockquote;
            nodeStack.push(currentNode);
            styledElement = blockquote;

        } else if (currentTag.equals("address")) {
            // An open address is closed, with everything above it, before a new one opens.
            closeTo((byte) 6, true);
            DefaultHandler address = new DefaultHandler();
            currentNode.addChild(address);
            currentNode = address;
            nodeStack.push(currentNode);
            styledElement = address;

        } else if (currentTag.equals("q")) {
            KeyValueElement q = new KeyValueElement("\"", "\"");
            currentNode.addChild(q);
            currentNode = q;
            nodeStack.push(currentNode);
            styledElement = q;
            
        } else if (currentTag.equals("ul")) {
            // ul, dir and menu build the same list element from the type attribute, and all three
            // end tags close through id 18.
            StyleBlock list = 
                new StyleBlock((String) attributes.get("type"));
            currentNode.addChild(list);
            currentNode = list;
            nodeStack.push(currentNode);
            styledElement = list;

        } else if (currentTag.equals("dir")) {
            StyleBlock list = 
                new StyleBlock((String) attributes.get("type"));
            currentNode.addChild(list);
            currentNode = list;
            nodeStack.push(currentNode);
            styledElement = list;

        } else if (currentTag.equals("menu")) {
            StyleBlock list = 
                new StyleBlock((String) attributes.get("type"));
            currentNode.addChild(list);
            currentNode = list;
            nodeStack.push(currentNode);
            styledElement = list;

        } else if (currentTag.equals("ol")) {
            // ol passes its type and start attributes to the list; each li later passes its own
            // start through createItem.
            OrderedList htmlOl = new OrderedList
                ((String) attributes.get("type"),
                        (String) attributes.get("start"));
            currentNode.addChild(htmlOl);
            currentNode = htmlOl;
            nodeStack.push(currentNode);
            styledElement = htmlOl;

        } else if (currentTag.equals("li")) {
            // Pops everything above the innermost element matching id 7 but keeps that element
            // open, before looking it up.
            closeTo((byte) 7, false);
            NodeContainer openList = findOpenElement((byte) 7);

            PaddedItemContainer listItem = null;
            // Items come from the list itself: OrderedList.createItem with the item's start, or
            // StyleBlock.addMember with its type. Any other match, or no list at all, leaves
            // listItem null and the li is ignored.
            if (openList instanceof OrderedList) {
                OrderedList htmlOl = (OrderedList) openList;
                listItem = htmlOl.createItem((String) attributes.get("start"));
            } else if (openList instanceof StyleBlock) {
                StyleBlock list = (StyleBlock) openList;
                listItem = list.addMember((String) attributes.get("type"));
            }

            if (listItem != null) {
                currentNode = listItem;
                nodeStack.push(currentNode);
            }

        } else if (currentTag.equals("dl")) {
            AlwaysOnItem definitionList = new AlwaysOnItem();
            currentNode.addChild(definitionList);
            currentNode = definitionList;
            nodeStack.push(currentNode);
            styledElement = definitionList;

        } else if (currentTag.equals("dt")) {
            // dt and dd attach to the innermost open dl; outside a dl they are ignored.
            NodeContainer openList = findOpenElement((byte) 21);

            if (openList != null) {
                AlwaysOnItem dList = (AlwaysOnItem) openList;
                SkinComponent itemContainer = new SkinComponent();
                // 131073 is 0x00020001 in the alignment layout: 2 in the high, vertical half and 1
                // in the low, horizontal half.
                itemContainer.setAlignment(131073);
                itemContainer.getStyles().putInt("margin-left", 2);
                dList.addChild(itemContainer);
                // The previous dt or dd is not popped, so items pile up on the stack until </dl>
                // pops down to the list.
                currentNode = itemContainer;
                nodeStack.push(currentNode);
            }

        } else if (currentTag.equals("dd")) {
            NodeContainer openList = findOpenElement((byte) 21);

            if (openList != null) {
                AlwaysOnItem dList = (AlwaysOnItem) openList;
                SkinComponent itemContainer = new SkinComponent();
                itemContainer.setAlignment(131073);
                // Descriptions are indented by 12 through margin-left, against 2 for terms.
                itemContainer.getStyles().putInt("margin-left", 12);
                dList.addChild(itemContainer);
                currentNode = itemContainer;
                nodeStack.push(currentNode);
            }

        } else if (currentTag.equals("center")) {
            // center sets no styledElement, so its style attribute is not applied.
            NoWrapItem center = new NoWrapItem();
            currentNode.addChild(center);
            currentNode = center;
            nodeStack.push(currentNode);

        } else if (currentTag.equals("pre")) {
            // An open pre is closed first; text read while any pre is open goes to the innermost
            // pre line by line.
            closeTo((byte) 8, true);
            LargeFontBlock pre = new LargeFontBlock(true);
            currentNode.addChild(pre);
            currentNode = pre;
            nodeStack.push(currentNode);
            styledElement = pre;

        } else if (currentTag.equals("sup")) {
            // sup and sub open containers that close through ids 16 and 17.
            SmallFontBlock sup = new SmallFontBlock();
            currentNode.addChild(sup);
            currentNode = sup;
            nodeStack.push(currentNode);
            styledElement = sup;

        } else if (currentTag.equals("sub")) {
            SmallFontMeasurer sub = new SmallFontMeasurer();
            currentNode.addChild(sub);
            currentNode = sub;
            nodeStack.push(currentNode);
            styledElement = sub;

        } else if (currentTag.equals("del")) {
            // del appends a toggle marker built with true and </del> one built with false; neither
            // is pushed, so the markers sit among the siblings of the content between them.
            ToggleItem del = new ToggleItem(2, true);
            currentNode.addChild(del);

        } else if (currentTag.equals("ins")) {
            // ins is underlined like u and ends with the shared DefaultRenderer marker.
            FontSpec ins = new FontSpec();
            ins.styleFlags = Font.STYLE_UNDERLINED;
            currentNode.addChild(ins);

        } else if (currentTag.equals("h1") || currentTag.equals("h2")
                   || currentTag.equals("h3") || currentTag.equals("h4")
                   || currentTag.equals("h5") || currentTag.equals("h6")) {

            // An open heading is closed before a new one, so headings do not nest. The level is
            // the digit after h: h4 gives 4.
            closeTo((byte) 9, true);
            int headingLevel = AttributeParser.parseIntOrDefault
                (currentTag.substring(1), 3);
            ParagraphBlock heading = new ParagraphBlock(headingLevel);

            if (attributes.get("align") != null) {
                int align = AttributeParser.parseAlign
                    ((String) attributes.get("align"));

                if (align != 0) {
                    heading.setAlignment(heading.getAlignment() & ~0xFFFF
                                         | align);
                }
            }
            currentNode.addChild(heading);
            currentNode = heading;
            nodeStack.push(currentNode);
            styledElement = heading;

        } else if (currentTag.equals("br")) {
            // br appends the one shared BreakBox instance rather than a new node.
            currentNode.addChild(BreakBox.getInstance());

        } else if (currentTag.equals("font")) {
            // font starts from an UnsetFontSpec and changes only what its attributes give;
            // font.color is the fallback when the color attribute is missing or does not parse.
            UnsetFontSpec font = new UnsetFontSpec();
            font.color = AttributeParser.parseColor
                ((String) attributes.get("color"), font.color);
            String fontSize = (String) attributes.get("size");

            if (fontSize != null) {
                // A leading + gives a relative increase: size="+2" sets sizeDelta to 2, and an
                // unparseable rest gives -1.
                if (fontSize.trim().indexOf("+") == 0) {
                    font.sizeDelta = AttributeParser.parseIntOrDefault
                        (fontSize.substring(1), -1);
                } else {
                    int basefontSize = AttributeParser.parseIntOrDefault
                        (fontSize, 0);

                    // Absolute sizes 1 and 2 map to small, 3 to 5 to medium, 6 and 7 to large,
                    // with values above 7 clamped to 7; unlike basefont, size 2 is small here. A
                    // negative size such as "-1" becomes sizeDelta -1, while 0 or an unparseable
                    // size changes nothing.
                    if (basefontSize > 0) {
                        basefontSize = Math.max(1, Math.min(7, basefontSize));
                        font.fontSize = basefontSize < 3
                                ? Font.SIZE_SMALL
                                : basefontSize < 6
                                        ? Font.SIZE_MEDIUM
                                        : Font.SIZE_LARGE;
                    } else if (basefontSize < 0) {
                        // Relative size decrease.
                        font.sizeDelta = basefontSize;
                    }
                }
            }

            if (attributes.get("face") != null) {
                String fontName = (
                        (String) attributes.get("face")).toLowerCase().trim();
                if (fontName.equals("monospace") || fontName.equals("courier")) {
                    font.fontFace = Font.FACE_MONOSPACE;
                }
            }
            currentNode.addChild(font);

        } else if (currentTag.equals("s") || currentTag.equals("strike")) {
            ToggleItem strike = new ToggleItem(2, true);
            currentNode.addChild(strike);

        } else if (currentTag.equals("big")) {
            // big and small set only the size and end with the shared SharedInstance marker.
            UnsetFontSpec big = new UnsetFontSpec();
            big.fontSize = Font.SIZE_LARGE;
            currentNode.addChild(big);

        } else if (currentTag.equals("small")) {
            UnsetFontSpec small = new UnsetFontSpec();
            small.fontSize = Font.SIZE_SMALL;
            currentNode.addChild(small);

        } else if (currentTag.equals("b") || currentTag.equals("strong")) {
            // Phrase tags from here on append a FontSpec marker and are never pushed; their end
            // tags append the shared DefaultRenderer instance.
            FontSpec b = new FontSpec();
            b.styleFlags = Font.STYLE_BOLD;
            currentNode.addChild(b);

        } else if (currentTag.equals("u")) {
            FontSpec u = new FontSpec();
            u.styleFlags = Font.STYLE_UNDERLINED;
            currentNode.addChild(u);

        } else if (currentTag.equals("i") || currentTag.equals("em")) {
            FontSpec italic = new FontSpec();
            italic.styleFlags = Font.STYLE_ITALIC;
            currentNode.addChild(italic);

        } else if (currentTag.equals("var")) {
            FontSpec var = new FontSpec();
            var.styleFlags = Font.STYLE_ITALIC;
            currentNode.addChild(var);

        } else if (currentTag.equals("dfn")) {
            FontSpec dfn = new FontSpec();
            dfn.styleFlags = Font.STYLE_ITALIC;
            currentNode.addChild(dfn);

        } else if (currentTag.equals("cite")) {
            FontSpec cite = new FontSpec();
            cite.styleFlags = Font.STYLE_ITALIC;
            currentNode.addChild(cite);

        } else if (currentTag.equals("code")) {
            FontSpec code = new FontSpec();
            code.fontFace = Font.FACE_MONOSPACE;
            currentNode.addChild(code);

        } else if (currentTag.equals("samp")) {
            FontSpec samp = new FontSpec();
            samp.fontFace = Font.FACE_MONOSPACE;
            currentNode.addChild(samp);

        } else if (currentTag.equals("kbd")) {
            FontSpec kbd = new FontSpec();
            kbd.fontFace = Font.FACE_MONOSPACE;
            currentNode.addChild(kbd);

        } else if (currentTag.equals("abbr")) {
            FontSpec abbr = new FontSpec();
            abbr.styleFlags = Font.STYLE_UNDERLINED;
            currentNode.addChild(abbr);

        } else if (currentTag.equals("acronym")) {
            // acronym appends a FontSpec with no field set.
            FontSpec acronym = new FontSpec();
            currentNode.addChild(acronym);

        } else if (currentTag.equals("tt")) {
            FontSpec tt = new FontSpec();
            tt.fontFace = Font.FACE_MONOSPACE;
            // tt sets the plain style as well as the monospace face.
            tt.styleFlags = Font.STYLE_PLAIN;
            currentNode.addChild(tt);
        }

        // The style attribute is applied last, after the branch has filled in its attribute
        // values, and only for branches that set styledElement; img parsed its own style above and
        // leaves styledElement null.
        if (useStyles && styledElement != null &&
            attributes.get("style") != null) {
            cssParser.parseStyle(styledElement.getStyles(),
                    (String) attributes.get("style"));
        }
    }

    /**
     * Closes the element an end tag names, by class id through closeTo or closeBetween, or appends
     * the reset marker that ends an inline formatting run. An end tag with no matching open
     * element leaves the stack unchanged.
     */
    public final void handleEndTag(String tagName) {
        // Both flags are raised first: after a block end tag whitespace-only text is dropped,
        // while the branches that clear atTagBoundary again let the next whitespace become one
        // space, as in "</b> <i>".
        atTagBoundary = true;
        pendingSpace = true;
        currentTag = tagName.toLowerCase().trim();

        if (currentTag.equals("title")) {
            // atTagBoundary stays set after </title>, so whitespace following it is dropped.
            inTitle = false;
        } else if (currentTag.equals("a")) {
            closeTo((byte) 0, true);
        } else if (currentTag.equals("span")) {
            closeTo((byte) 10, true);
        } else if (currentTag.equals("table")) {
            closeTo((byte) 2, true);
        } else if (currentTag.equals("caption")) {
            closeTo((byte) 22, true);
        } else if (currentTag.equals("tr")) {
            // The same pops as for a new <tr>: back to the table, or stopping at a nested table.
            closeBetween((byte) 1, (byte) 2);
        } else if (currentTag.equals("td")) {
            closeBetween((byte) 3, (byte) 1);
        } else if (currentTag.equals("th")) {
            closeBetween((byte) 11, (byte) 1);
        } else if (currentTag.equals("p")) {
            // With no plain paragraph open, </p> changes nothing.
            closeTo((byte) 4, true);
        } else if (currentTag.equals("div")) {
            closeTo((byte) 12, true);
        } else if (currentTag.equals("blockquote")) {
            closeTo((byte) 13, true);
        } else if (currentTag.equals("address")) {
            closeTo((byte) 6, true);
        } else if (currentTag.equals("q")) {
            // q, sup and sub close containers yet clear atTagBoundary, so whitespace after them
            // still becomes a space.
            atTagBoundary = false;
            closeTo((byte) 14, true);
        } else if (currentTag.equals("center")) {
            closeTo((byte) 15, true);
        } else if (currentTag.equals("pre")) {
            closeTo((byte) 8, true);
        } else if (currentTag.equals("h1") || currentTag.equals("h2")
                   || currentTag.equals("h3") || currentTag.equals("h4")
                   || currentTag.equals("h5") || currentTag.equals("h6")) {
            closeTo((byte) 9, true);
        } else if (currentTag.equals("sup")) {
            atTagBoundary = false;
            closeTo((byte) 16, true);
        } else if (currentTag.equals("sub")) {
            atTagBoundary = false;
            closeTo((byte) 17, true);
        } else if (currentTag.equals("del")) {
            atTagBoundary = false;
            // The false toggle ends the run that the true toggle started at <del>.
            currentNode.addChild(new ToggleItem(2,
                    false));
        } else if (currentTag.equals("ins")) {
            atTagBoundary = false;
            currentNode.addChild(DefaultRenderer.getInstance());
        } else if (currentTag.equals("ul")) {
            // ul, dir and menu all close the innermost list of id 18, whichever of the three
            // opened it.
            closeTo((byte) 18, true);
        } else if (currentTag.equals("dir")) {
            closeTo((byte) 18, true);
        } else if (currentTag.equals("menu")) {
            closeTo((byte) 18, true);
        } else if (currentTag.equals("ol")) {
            closeTo((byte) 19, true);
        } else if (currentTag.equals("dl")) {
            // </dl> also pops every dt and dd item left on the stack above the list.
            closeTo((byte) 21, true);
        } else if (currentTag.equals("li")) {
            // </li> closes the innermost list item together with anything opened inside it.
            closeTo((byte) 20, true);
        } else if (currentTag.equals("s") || currentTag.equals("strike")) {
            atTagBoundary = false;
            currentNode.addChild(new ToggleItem(2,
                    false));
        } else if (currentTag.equals("b") || currentTag.equals("strong")) {
            atTagBoundary = false;
            currentNode.addChild(DefaultRenderer.getInstance());
        } else if (currentTag.equals("u")) {
            atTagBoundary = false;
            currentNode.addChild(DefaultRenderer.getInstance());
        } else if (currentTag.equals("i") || currentTag.equals("em")) {
            atTagBoundary = false;
            currentNode.addChild(DefaultRenderer.getInstance());
        } else if (currentTag.equals("font")) {
            atTagBoundary = false;
            // font, big and small share the SharedInstance reset; the other phrase tags use
            // DefaultRenderer.
            currentNode.addChild(SharedInstance.getInstance());
        } else if (currentTag.equals("big")) {
            atTagBoundary = false;
            currentNode.addChild(SharedInstance.getInstance());
        } else if (currentTag.equals("small")) {
            atTagBoundary = false;
            currentNode.addChild(SharedInstance.getInstance());
        } else if (currentTag.equals("var")) {
            atTagBoundary = false;
            currentNode.addChild(DefaultRenderer.getInstance());
        } else if (currentTag.equals("dfn")) {
            atTagBoundary = false;
            currentNode.addChild(DefaultRenderer.getInstance());
        } else if (currentTag.equals("cite")) {
            atTagBoundary = false;
            currentNode.addChild(DefaultRenderer.getInstance());
        } else if (currentTag.equals("code")) {
            atTagBoundary = false;
            currentNode.addChild(DefaultRenderer.getInstance());
        } else if (currentTag.equals("samp")) {
            atTagBoundary = false;
            currentNode.addChild(DefaultRenderer.getInstance());
        } else if (currentTag.equals("kbd")) {
            atTagBoundary = false;
            currentNode.addChild(DefaultRenderer.getInstance());
        } else if (currentTag.equals("abbr")) {
            atTagBoundary = false;
            currentNode.addChild(DefaultRenderer.getInstance());
        } else if (currentTag.equals("acronym")) {
            atTagBoundary = false;
            currentNode.addChild(DefaultRenderer.getInstance());
        } else if (currentTag.equals("tt")) {
            atTagBoundary = false;
            currentNode.addChild(DefaultRenderer.getInstance());
        } else {
            atTagBoundary = false;
        }
    }

    /**
     * Adds text to the tree: whitespace-only text becomes at most one collapsible space, text
     * inside an open pre is split into lines, title text sets the document title, and other text
     * is collapsed to single spaces with its edge spaces turned into separate space nodes.
     */
    public final void handleText(String text) {

        // Whitespace-only text adds a space only after an end tag that left atTagBoundary clear,
        // for example between </b> and <i>; otherwise it is dropped and both flags keep their
        // values.
        if (text.trim().length() == 0) {
            if (pendingSpace && !atTagBoundary) {
                currentNode.addChild
                    (SpaceElement.getCollapsibleSpace());
                pendingSpace = false;
                atTagBoundary = false;
            }
            return;

        } else if (currentTag != null
                   && (currentTag.equals("style")
                       || currentTag.equals("script")
                       || currentTag.equals("meta"))) {
            // Text read while the last tag was style, script or meta is discarded.
            return;
        }

        // Any open pre on the stack, not only the current node, switches to line mode.
        NodeContainer preformatted = findOpenElement((byte) 8);

        if (preformatted == null) {
            if (inTitle) {
                // The raw text becomes the title, without whitespace collapsing.
                document.setTitle(text);
            } else {
                String collapsedText;
                if (text == null) {
                    collapsedText = null;
                } else {
                    // Collapse each run of whitespace into a single space.
                    boolean lastWasSpace = false;
                    char[] chars = text.toCharArray();
                    StringBuffer buffer = new StringBuffer(chars.length + 1);
                    for (int i = 0; i < chars.length; i++) {
                        // Every char at or below the space character counts as whitespace, tabs,
                        // newlines and other control characters included; each run yields one
                        // space, so "a \n\t b" becomes "a b".
                        if (chars[i] <= ' ') {
                            if (!lastWasSpace) {
                                buffer.append(' ');
                                lastWasSpace = true;
                            }
                        } else {
                            lastWasSpace = false;
                            buffer.append(chars[i]);
                        }
                    }
                    collapsedText = buffer.toString();
                }

                // A leading space is kept as its own node only after an end tag; text right after
                // a start tag loses it.
                if (pendingSpace && collapsedText.startsWith(" ")) {
                    currentNode.addChild
                        (SpaceElement.getCollapsibleSpace());
                }

                // Trace for " a b " after </b>: a space node, then WrappedText "a b" with the
                // leading space trimmed and the trailing one cut off, then a space node for the
                // trailing one.
                boolean endsWithSpace = collapsedText.endsWith(" ");
                collapsedText = AttributeParser.trimLeadingSpaces(collapsedText);
                WrappedText wrappedText = new WrappedText(endsWithSpace ? collapsedText.substring(0, collapsedText.length() - 1) : collapsedText, false);
                currentNode.addChild(wrappedText);

                if (endsWithSpace) {
                    currentNode.addChild
                        (SpaceElement.getCollapsibleSpace());
                }
            }

        } else {
            // Pieces that end in a newline lose it and are flagged as explicit breaks; a last
            // piece without one is added with the flag false.
            String[] lines = AttributeParser.split(text, '\n', true);

            if (lines != null) {
                WrappedText preLine = null;
                
                for (int i = 0; i < lines.length; i++) {
                    boolean explicitBreak = lines[i].endsWith("\n");
                    if (explicitBreak) {
                        lines[i] = lines[i].substring(0, lines[i].length() - 1);
                    }

                    preLine = new WrappedText(lines[i], explicitBreak);
                    // Each line goes to the pre element itself, bypassing currentNode, with
                    // normalize turned off.
                    preLine.normalize = false;
                    ((LargeFontBlock) preformatted).addChild(preLine);

                }
            }
        }
        // Text clears both flags, so whitespace that follows it adds no space until another end
        // tag.
        pendingSpace = false;
        atTagBoundary = false;
    }

    // Maps a tag id to the element class it stands for.
    private static Class tagClass(byte tagId) {
        // Ids outside 0–22 give null. The callers' isInstance call then throws, and their catch
        // turns the call into a no-op.
        Class tagClass = null;
        // Ids pair with the close calls: for example </table> uses 2, a new <tr> checks 1 against
        // 2, and </caption> uses 22.
        switch (tagId) {
            case 0:
                tagClass = Anchor.class;
                break;
            case 1:
                tagClass = ItemContainer.class;
                break;
            case 2:
                tagClass = TableLayout.class;
                break;
            case 3:
                tagClass = TextArea.class;
                break;
            case 4:
                tagClass = MarginStyle.class;
                break;
            case 5:
                tagClass = SkinComponent.class;
                break;
            case 6:
                tagClass = DefaultHandler.class;
                break;
            case 7:
                tagClass = Marker.class;
                break;
            case 8:
                tagClass = LargeFontBlock.class;
                break;
            case 9:
                tagClass = ParagraphBlock.class;
                break;
            case 10:
                tagClass = BlockContainer.class;
                break;
            case 11:
                tagClass = DefaultScreen.class;
                break;
            case 12:
                tagClass = EnabledItem.class;
                break;
            case 13:
                tagClass = MarginDefaults.class;
                break;
            case 14:
                tagClass = KeyValueElement.class;
                break;
            case 15:
                tagClass = NoWrapItem.class;
                break;
            case 16:
                tagClass = SmallFontBlock.class;
                break;
            case 17:
                tagClass = SmallFontMeasurer.class;
                break;
            case 18:
                tagClass = StyleBlock.class;
                break;
            case 19:
                tagClass = OrderedList.class;
                break;
            case 20:
                tagClass = PaddedItemContainer.class;
                break;
            case 21:
                tagClass = AlwaysOnItem.class;
                break;
            case 22:
                tagClass = GridModel.class;
                break;
        }
        return tagClass;
    }

    // An element matches the class of its tag or a subclass of it; only a paragraph must be a
    // plain one, since pre, address and blockquote are paragraphs just by their margins.
    private static boolean matches(Class tagClass, Object element) {
        return tagClass == MarginStyle.class ? element.getClass() == MarginStyle.class : tagClass.isInstance(element);
    }

    // Pops the stack up to the innermost open element of the given type,
    // also popping that element when includeCloser is set.
    private void closeTo(byte toTagId, boolean includeCloser) {
        try {
            Class tagClass = tagClass(toTagId);
            boolean foundOpen = false;
            int i = nodeStack.size();

            // The scan stops above index 0, so the root never matches; with no match the stack and
            // currentNode are left as they were, and an unmatched end tag has no effect.
            while (!foundOpen && i > 1) {
                if (matches(tagClass, nodeStack.elementAt(--i))) {
                    foundOpen = true;
                }
            }

            // Example: with [root, table, row, cell, p], closeTo(2, true) pops p, cell, row and
            // table and leaves root as currentNode; with includeCloser false it stops with the
            // table on top as currentNode.
            if (foundOpen) {
                while (nodeStack.size() > 1) {
                    if (matches(tagClass, nodeStack.peek())) {
                        if (includeCloser) {
                            nodeStack.pop();
                        }
                        currentNode = (NodeContainer) nodeStack.peek();
                        return;
                    } else {
                        nodeStack.pop();
                    }
                }
                return;
            } else {
                return;
            }
        } catch (Exception e) {
            new StringBuffer().append("HtmlDocumentProvider: Exception:").
                append(e).toString();
            return;
        }
    }

    // If an element of the top type is open, pops the stack until either an
    // element of the bottom type is on top or the top-type element is popped.
    private void closeBetween(byte topTagId, byte bottomTagId) {
        try {
            Class topClass = tagClass(topTagId);
            Class bottomClass = tagClass(bottomTagId);
            boolean foundOpen = false;
            int i = nodeStack.size();

            // Nothing is popped unless an element of the top type is open somewhere above the
            // root.
            while (!foundOpen && i > 1) {
                if (matches(topClass, nodeStack.elementAt(--i))) {
                    foundOpen = true;
                }
            }

            if (foundOpen) {

                while (nodeStack.size() > 1) {
                    // The bottom type is checked before the top type on each pass, so reaching a
                    // bottom element first stops the pops and leaves the top element open beneath
                    // it.
                    if (matches(bottomClass, nodeStack.peek())) {
                        currentNode = (NodeContainer) nodeStack.peek();
                        return;
                    } else {
                        if (matches(topClass, nodeStack.peek())) {
                            nodeStack.pop();
                            currentNode = (NodeContainer) nodeStack.peek();
                            return;
                        } else {
                            nodeStack.pop();
                        }
                    }
                }
                return;
            } else {
                return;
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Returns the innermost open element matching the id, searching from the top down to index 1,
     * or null when none matches or the id maps to no class.
     */
    private NodeContainer findOpenElement(byte tagId) {
        NodeContainer container = null;
        try {
            Class tagClass = tagClass(tagId);
            for (int i = nodeStack.size(); i > 1; i--) {
                if (matches(tagClass, nodeStack.elementAt(i - 1))) {
                    container = ((NodeContainer) nodeStack.elementAt(i - 1));
                    return container;
                }
            }
            return container;
        } catch (Exception e) {
            return container;
        }
    }
}
