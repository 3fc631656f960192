package unnamed;

/**
 * Forwards link entries to the main controller as navigation events.
 */
public final class EventForwarder implements KeyValueListener {
    private MainController context;

    public EventForwarder(MainController ctx) {
        this.context = ctx;
    }
/**
 * The private no-arg constructor prevents creating a forwarder without a controller.
 */
private EventForwarder() {
}
    /**
     * Resolves the link against the URL of the first square
     * and sends a navigation event.
     *
     * @param href value (URL) of the hyperlink
     */
    public final void onEntry(String href, Object params) {
        // href is resolved against the first square's URL. If that URL is null, the entry is
        // ignored. params is never used.
        String rootUrl = context.squares[0].resourcePath;
        if (rootUrl != null) {
            rootUrl = StringUtils.resolveUrl(rootUrl, href);
            context.openUrl(rootUrl, 
                             "", 
                             VallaliaSender.squaceuiNavigate);
        }
    }
}
