package unnamed;

/**
 * Width information of one table slot or column: its cell, the columns the cell spans and its
 * minimum, maximum and declared widths.
 */
final class EmptyInfo {
    TextArea cell;
    int cols;
    int minW;
    int maxW;
    int defW;
}
