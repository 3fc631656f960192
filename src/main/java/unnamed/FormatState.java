package unnamed;

import java.util.Hashtable;
import java.util.Stack;

import javax.microedition.lcdui.Font;

/**
 * Font and color are stacks whose bottom entries, from the constructor, are never popped. The
 * current top of each is cached. The plain fields are snapshotted by saveState.
 */
public class FormatState
{
    public int width;
    public int wordSpacing = 0;
    public int alignment = 131073;
    public boolean keepSpaces;
    public boolean lastSpaceUnset;
    /**
     * Stack of saved states
     */
    private Stack stateStack;
    private Stack fontStack = new Stack();
    private Stack colorStack;
    private int flags;
    /**
     * Cached reference to currently active font
     */
    private Font currentFont;
    /**
     * Cached reference to currently active color
     */
    private int currentColor;

    /**
     * A null font leaves the font stack empty, so the first getFont call throws
     * EmptyStackException.
     */
    public FormatState(Font f, int color)
    {
        this.pushFont(f);
        this.colorStack = new Stack();
        this.pushColor(color);
        this.stateStack = new Stack();
        this.flags = 0;
    }

    public final Font getFont()
    {
        // A null cache marks it stale after popFont, and it is refilled from the stack top.
        if(this.currentFont == null) this.currentFont = (Font)this.fontStack.peek();
        return this.currentFont;
    }

    public final void pushFont(Font fnt)
    {
        // Null fonts are skipped so that null keeps meaning "cache stale".
        if(null != fnt)
        {
            this.fontStack.push(fnt);
            this.currentFont = fnt;
        }
    }

    public final Font popFont()
    {
        // Returns the removed font, not the new top, or null when only the base font remains.
        if(this.fontStack.size() == 1) return null;
        this.currentFont = null;
        return (Font)this.fontStack.pop();
    }

    public final int getColor()
    {
        // -1 marks the cache stale. A pushed value of -1 still works but is re-read from the stack
        // on every call.
        if(this.currentColor == -1) this.currentColor = (Integer)this.colorStack.peek();
        return this.currentColor;
    }

    public final void pushColor(int color)
    {
        this.colorStack.push(new Integer(color));
        this.currentColor = color;
    }

    public final void popColor()
    {
        if(this.colorStack.size() == 1) return;
        this.currentColor = -1;
        this.colorStack.pop();
    }

    public final boolean hasFlag(int flag)
    {
        return (this.flags & flag) != 0;
    }

    public final void setFlag(int flag, boolean set)
    {
        this.flags = set ? this.flags | flag : this.flags & ~flag;
    }

    /**
     * Updates state from a node's style attribute
     */
    public final void applyStyle(BoxProperties style)
    {
        FontSpec fspec = new FontSpec();
        // Style flags that a normal font-style or font-weight takes off the new font
        int cleared = 0;
        // Get text-decoration
        String value;
        // Substring checks run in order, so "none underline" clears the flags and then adds
        // underline.
        if((value = (String)style.get("text-decoration")) != null)
        {
            if(value.indexOf("none") != -1) fspec.styleFlags = Font.STYLE_PLAIN;

            if(value.indexOf("underline") != -1) fspec.addStyle(Font.STYLE_UNDERLINED);

            if(value.indexOf("line-through") != -1);
        }
        // Get font-style
        if((value = (String)style.get("font-style")) != null)
        {
            if(value.indexOf("normal") != -1) cleared |= Font.STYLE_ITALIC;
            else
            {
                if(value.indexOf("italic") != -1) fspec.addStyle(Font.STYLE_ITALIC);

                if(value.indexOf("line-through") != -1);
            }
        }
        // Get font-weight
        if((value = (String)style.get("font-weight")) != null)
        {
            // "bolder" contains "bold" and sets bold. Numeric weights above 400, such as "600",
            // set bold. Unparsable values default to 400, which is not bold.
            if(value.equals("normal") || value.equals("lighter")) cleared |= Font.STYLE_BOLD;
            else if(value.indexOf("bold") != -1) fspec.addStyle(Font.STYLE_BOLD);
            else
            {
                int weight = AttributeParser.parseIntOrDefault(value, 400);

                if(weight > 400) fspec.addStyle(Font.STYLE_BOLD);
            }
        }
        // Get font family
        if((value = (String)style.get("font-family")) != null)
        {
            if((value.indexOf("monospace") != -1) || (value.indexOf("courier") != -1))
            {
                fspec.fontFace = Font.FACE_MONOSPACE;
            }
        }
        // Get font size
        if((value = (String)style.get("font-size")) != null)
        {
            // The exact "larger" and "smaller" checks must come before the substring checks, or
            // "larger" would match "large". "x-small" maps to 8.
            if(value.equals("larger")) fspec.sizeDelta = 1;
            else if(value.equals("smaller")) fspec.sizeDelta = -1;
            else if(value.indexOf("large") != -1) fspec.fontSize = Font.SIZE_LARGE;
            else if(value.indexOf("small") != -1) fspec.fontSize = Font.SIZE_SMALL;
            else if(value.indexOf("medium") != -1) fspec.fontSize = Font.SIZE_MEDIUM;
            else
            {
                int len = Length.parse(value).resolve(0);

                if(len > 0)
                {
                    // Positive lengths are bucketed: 5 gives 8, 12 gives 0 and 20 gives 16. Zero
                    // or negative lengths leave the size unset.
                    if(len < 9) fspec.fontSize = Font.SIZE_SMALL;
                    else if(len < 14) fspec.fontSize = Font.SIZE_MEDIUM;
                    else fspec.fontSize = Font.SIZE_LARGE;
                }
            }
        }
        // Apply the font spec to this state
        fspec.handle(this);
        if(cleared != 0)
        {
            Font f = this.popFont();
            this.pushFont(Font.getFont(f.getFace(), f.getStyle() & ~cleared, f.getSize()));
        }
        // Get color
        int color;
        // The color goes onto the color stack. resetStyle pops one entry only when the style
        // has a color, so both calls need the same style to stay balanced.
        if((color = style.getInt("color",-1)) != -1)
        {
            this.pushColor(color);
        }
    }

    /**
     * Resets a previously applied style to the defaults and pops the
     * value pushed for a set color.
     */
    public final void resetStyle(BoxProperties style)
    {
        DefaultRenderer.getInstance().handle(this);
        // Get color
        int color;
        if((color = style.getInt("color",-1)) != -1)
        {
            this.popColor();
        }
    }

    public final void saveState()
    {
        this.stateStack.push(this.captureState());
    }

    public final void restoreState()
    {
        // With no saved state this does nothing.
        if(this.stateStack.size() > 0)
        {
            this.applyState((Hashtable)this.stateStack.pop());
        }
    }

    /**
     * Captures current state as a Hashtable. This is an extensible
     * way of saving a FormatState's data
     */
    protected Hashtable captureState()
    {
        // The snapshot holds only these fields. keepSpaces and the font and color stacks are
        // not saved.
        Hashtable h = new Hashtable();
        h.put("aln", new Integer(this.alignment));
        h.put("w", new Integer(this.wordSpacing));
        h.put("docw", new Integer(this.width));
        h.put("lsu", new Boolean(this.lastSpaceUnset));
        h.put("flags", new Integer(this.flags));
        return h;
    }

    /**
     * Applies a previously saved state. Subclasses should call
     * <code>super.applyState(state);</code>
     */
    protected void applyState(Hashtable state)
    {
        // These keys must match captureState, or the casts fail on null.
        this.alignment = ((Integer)state.get("aln")).intValue();
        this.wordSpacing = ((Integer)state.get("w")).intValue();
        this.width = ((Integer)state.get("docw")).intValue();
        this.flags = ((Integer)state.get("flags")).intValue();
        this.lastSpaceUnset = ((Boolean)state.get("lsu")).booleanValue();
    }
}
