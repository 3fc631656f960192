package unnamed;

/**
 * The caption of a table, laid out above or below it.
 */
public final class GridModel extends BlockBox {
}
