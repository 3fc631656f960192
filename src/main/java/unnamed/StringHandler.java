package unnamed;

/**
 * A node that takes its content as text.
 */
public abstract class StringHandler extends AttributeSource {
    public abstract void accept(String s);
}
