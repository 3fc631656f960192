package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SelectableItem extends Control
{
    public TooltipMenu indicator;

    public SelectableItem(GameScreen screen, String src)
    {
        super(screen, src);
    }

    public final void paintWithColors(Graphics g)
    {

        // Selected items draw black text on white. Unselected items use a black background and the
        // indicator's color when one is set.
        if (super.selected)
        {
            this.textColor = 0xFF000000;
            backgroundColor = 0xFFFFFFFF;
        }
        else
        {
            if (null != indicator)
            {
                textColor = this.indicator.getHighlightColor();
            }
            backgroundColor = 0xFF000000;
        }
        super.paintWithColors(g);
    }

    public final void applyHighlight(int[] point)
    {

        // Without a pointer, highlighting also marks the item selected.
        if (!screen.hasPointer)
        {
            super.selected = true;
        }
        super.applyHighlight(point);
    }
}
