/*
 * Declares a styled layout item that reports line breaks before and after it, measures against a
 * FormatState, and paints at a width.
 */
package unnamed;

public interface LayoutHandler extends Stylable
{
    public boolean breaksBefore();

    public boolean breaksAfter();

    public boolean hasNext();

    public int measure(FormatState state);

    public void flush();

    public void reset();

    public int measureAt(int width, FormatState state);

    public int paint(int width, StatefulFont state);
}
