/*
 * A shared handler with empty styles whose only action pops the current font from the format
 * state.
 */
package unnamed;

public class DefaultRenderer extends AbstractMessageHandler {
    /**
     * One instance serves all callers through getInstance.
     */
    private static DefaultRenderer INSTANCE = new DefaultRenderer();

    protected DefaultRenderer() {
    }

    public final BoxProperties getStyles() {
        return EmptyAttributes.getInstance();
    }

    public void handle(FormatState state) {
        state.popFont();
    }

    public static DefaultRenderer getInstance() {
        return INSTANCE;
    }
}
