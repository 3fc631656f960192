package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Provides static functions for HTML and CSS attribute parsing.
 */ 
public final class AttributeParser {
    /**
     * Only static helpers, so the constructor is private to prevent instances.
     */
    private AttributeParser() {}

    /**
     * Returns the align integer value according to the text string:
     * 1 for left, 2 for center and 4 for right. If the align
     * parameter is a null string or some other value than center,
     * left or right the returned value is 0.
     * @param align
     */
    public static int parseAlign(String align) {
        int appearance = 0;
        if (align != null) {
            // Lower-casing and trimming lets values like " Center " match. Unknown values keep 0.
            align = align.toLowerCase().trim();
            if (align.equals("center")) {
                appearance = 2;
            } else if (align.equals("left")) {
                appearance = 1;
            } else if (align.equals("right")) {
                appearance = 4;
            }
        }
        return appearance;
    }

    /**
     * Returns the vertical align integer value according to the text string:
     * 1 for top, 2 for middle or center and 4 for bottom. If the align
     * parameter is a null string or some other value than middle,
     * center, top or bottom the returned value is 0.
     * @param align a string with value: top, middle, center or bottom.
     */
    public static int parseVerticalAlign(String align) {
        int appearance = 0;
        if (align != null) {
            // "middle" and "center" both map to 2. Any other text, and null, gives 0.
            align = align.toLowerCase().trim();
            if (align.equals("middle") || align.equals("center")) {
                appearance = 2;
            } else if (align.equals("top")) {
                appearance = 1;
            } else if (align.equals("bottom")) {
                appearance = 4;
            }
        }
        return appearance;
    }

    /**
     * Return an integer value from a specified string. Use a fallback value
     * if the integer value can not be correctly parsed.
     *
     * @param word: string value
     * @param fallback: integer value returned if the string can not be parsed
     */
    public static int parseIntOrDefault(String word, int fallback) {
        int num = fallback;
        try {
            // Integer.parseInt also throws NumberFormatException for a null word, so null returns
            // the fallback.
            num = Integer.parseInt(word);
        } catch (NumberFormatException nfe) {
            // keep the fallback
        }
        return num;
    }

    /**
     * Converts the parameter string to int and
     * if conversion fails returns fallback.
     *
     * @param o: object to be converted to int, e.g. a string.
     * @param fallback: integer value to be returned if not convertible.
     */
    public static int toIntOrDefault(Object o, int fallback) {
        int num = fallback;
        try {
            // Catching Exception also covers a null object (its toString call fails), so null
            // returns the fallback.
            num = Integer.parseInt(o.toString());
        } catch (Exception e) {
            // keep the fallback
        }
        return num;
    }

    /** Returns a substring where any leading spaces has been removed. */
    public static String trimLeadingSpaces(String word) {
        // The length check keeps at least one character, so an all-space string such as "   "
        // becomes " ", not "".
        while (word != null && word.length() > 1 && word.charAt(0) == ' ') {
            word = word.substring(1);
        }
        return word;
    }

    /**
     * Parses a HTML color and returns an integer value according to the color.
     * The code may be a hexadecimal value, optionally with '#', or one of the
     * basic HTML color names. If the code is a null value, the method returns
     * the parameter fallback.
     * 
     * @param htmlColor: the color code to parse.
     * @param fallback: an integer value to fall back to.
     * @return an integer value according to the color code.
     */
    public static int parseColor(String htmlColor, int fallback) {
        int col = fallback;
        if (htmlColor != null) {
            try {
                // Hex is tried first, with '#' turned into a space and trimmed, so "#ff0000" gives
                // 0xff0000. Text made only of hex digits is never read as a color name.
                col = Integer.parseInt(htmlColor.replace('#', ' ').trim(), 16);
            } catch (NumberFormatException nfe) {
                // An unknown name leaves col at the fallback.
                htmlColor = htmlColor.toLowerCase().trim();
                if (htmlColor.equals("black")) {
                    col = 0;
                } else if (htmlColor.equals("silver")) {
                    col = 0xc0c0c0;
                } else if (htmlColor.equals("gray") || htmlColor.equals("grey")) {
                    col = 0x808080;
                } else if (htmlColor.equals("white")) {
                    col = 0xffffff;
                } else if (htmlColor.equals("maroon")) {
                    col = 0x800000;
                } else if (htmlColor.equals("red")) {
                    col = 0xff0000;
                } else if (htmlColor.equals("purple")) {
                    col = 0x800080;
                } else if (htmlColor.equals("fuchsia")) {
                    col = 0xff00ff;
                } else if (htmlColor.equals("green")) {
                    col = 0x008000;
                } else if (htmlColor.equals("lime")) {
                    col = 0x00ff00;
                } else if (htmlColor.equals("olive")) {
                    col = 0x808000;
                } else if (htmlColor.equals("yellow")) {
                    col = 0xffff00;
                } else if (htmlColor.equals("navy")) {
                    col = 0x000080;
                } else if (htmlColor.equals("blue")) {
                    col = 0x0000ff;
                } else if (htmlColor.equals("teal")) {
                    col = 0x008080;
                } else if (htmlColor.equals("aqua")) {
                    col = 0x00ffff;
                }
            }
        }
        return col;
    }

    /**
     * Splits a text string into several substrings at the delimiter,
     * optionally keeping the delimiter at the end of each part.
     */    
    public static String[] split(String text, char delimiter, boolean includeDelimiter) {
        // A null text gives a null result, not an empty array.
        String[] strings = null;
        if (text != null) {
            Vector vs = new Vector();
            char[] chars = text.toCharArray();
            int offset = chars.length;
            boolean trailingDelimiter = false;
            // Scans from the end and inserts each part at the front. For "a,b,c" the result is [a,
            // b, c]. With includeDelimiter the result is [a,, b,, c], because the last part gets
            // no delimiter.
            for (int i = chars.length-1; i >= 0; i--) {
                if (chars[i] == delimiter) {
                    // a delimiter at the very end starts no part
                    if (!(offset == chars.length && i == offset - 1)) {
                        String s = text.substring(i + 1, offset);
                        // A part gets the delimiter back only if one followed it in the text.
                        // Empty parts between two delimiters are kept, as in "a,,b" giving [a, "",
                        // b].
                        if (includeDelimiter && chars[trailingDelimiter ? offset : offset-1] == delimiter) {
                            s = s + delimiter;
                        }
                        vs.insertElementAt(s, 0);
                    }

                    offset = i;
                    trailingDelimiter = true;
                } else if (i == 0 && trailingDelimiter) {
                    String s = text.substring(0, offset);
                    if (includeDelimiter) {
                        s = s + delimiter;
                    }
                    vs.insertElementAt(s, 0);
                }
            }
            
            // If no delimiters found, return only the text
            if (vs.size() == 0) {
                strings = new String[]{text};

            } else {
            	strings = new String[vs.size()];
                for (int i = 0; i < vs.size(); i++) {
                    strings[i] = (String) vs.elementAt(i);
                }
            }
        }
        return strings;
    }

    /**
     * Create an image of a given width and height 
     * as the scaled version of another.
     *
     * @param img: the source image to resize
     * @param width: the width of the new image in pixels
     * @param height: the height of the new image in pixels
     * @return The resized image, or null if the source is null
     * or memory runs out
     */
    public static Image resizeImage(Image img, int width, int height) {
        Image newImage = null;
        if (img == null) {
            return newImage;
        }

        // Calculate ratio as percentages
        int xrat = img.getWidth()*100/width;
        int yrat = img.getHeight()*100/height;

        Graphics g;
        try { 
           newImage = Image.createImage(width, height); 
           g = newImage.getGraphics();

           // x and y only count iterations; dx and dy run from 0 up to width-1 and height-1.
           for (int dy=0, y=height; y-- > 0; dy++) {
               for (int dx=0, x=width; x-- > 0; dx++) {
                   // A 1x1 clip copies one source pixel per destination pixel. With xrat 200 and
                   // dx 10, the image is drawn at -10, so source pixel 20 lands on pixel 10.
                   g.setClip( dx, dy, 1, 1 );
                   g.drawImage( img, dx-(dx*xrat/100), dy-(dy*yrat/100), Graphics.LEFT|Graphics.TOP );
               }
           }
           return newImage;
        } catch (OutOfMemoryError oe) { 
           // Do not scale if we run out of memory
           return null;
        }
    }

}
