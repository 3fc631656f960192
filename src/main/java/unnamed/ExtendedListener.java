package unnamed;

/**
 * A HistoryObserver without additional members.
 *
 */
public interface ExtendedListener extends HistoryObserver{
}
