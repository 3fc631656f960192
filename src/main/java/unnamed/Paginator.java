package unnamed;

/**
 * Paginator
 */
public final class Paginator {


  /**
   * Splits the squares of a page into sets that fit the grid's layout,
   * adding next and previous buttons between the sets.
   */
  public static void paginate(final Page currentPage, GridMenu grid) {

    // Return if either of the parameters are missing
    if ((null == grid) || (null == currentPage)) {
      return;
    }

    // Don't paginate already paginated pages
    if (true == currentPage.enabled) {
      // enabled marks the page as handled. It is set once the tab labels are cleaned, even if the
      // squares are not split.
      return;
    }

    // Clean up the tab labels
    int i;
    if (null != currentPage.tabList) {
      for (i = 0; i < currentPage.tabList.length; i++) {
        if ((null != currentPage.tabList[i]) && (null != currentPage.tabList[i].text)) {
            currentPage.tabList[i].text = StringUtils.stripNewlines(currentPage.tabList[i].text);
          }
      }
      currentPage.enabled = true;
    }

    if ((null != currentPage.squares) && (currentPage.squares.length > 0) ) {
      int nSquares = currentPage.squares.length;

      // If there are fewer squares then dont paginate
      int squaresPerPage = grid.layout.columns * grid.layout.rows;
      // Capacity is layout.columns times layout.rows; pages that fit are left as they are.
      if (nSquares <= squaresPerPage) {
        return;
      }

      // Otherwise allocate space for all squares plus back next button
      // The first and last pages give one slot to a button, the pages between give two, so n
      // squares need ceil((n-2) / (perPage-2)) pages.
      int numExtraRequired = (int)Math.ceil((nSquares-2) / ((double)(squaresPerPage-2))) -1;

      // Each page boundary after the first adds a forward slot and a back slot. Example: 10
      // squares at 4 per page gives ceil(8/2) - 1 = 3 boundaries and 16 slots.
      int nTotalSquares = ( nSquares + (numExtraRequired*2));
      ActionInfo []sqares = new ActionInfo[nTotalSquares];
      int backButtonIndex = -1;
      int sqCount = 0;
      for (i = 0; i < nTotalSquares; i++) {
        // Slot for forward button
        if (0 == ((i+1) % (squaresPerPage))) {
          backButtonIndex = (i+1) - squaresPerPage;
          if ((i+1) == nTotalSquares) {
            sqares[i] = currentPage.squares[sqCount++];
            break;
          }
          ActionInfo forwardInfo = new ActionInfo();
          forwardInfo.setLabel("Go to next set of Squares");
          forwardInfo.setTarget(GridMenu.FORWARD_PREFIX + i);
          sqares[i] = forwardInfo;
        // Slot for back button
        } else if ((0 == i % (squaresPerPage)) && -1 != backButtonIndex) {
          ActionInfo backwardInfo = new ActionInfo();
          backwardInfo.setLabel("Show the previous " + String.valueOf(squaresPerPage) + " squares");
          backwardInfo.setTarget(GridMenu.BACK_PREFIX + backButtonIndex);
          sqares[i] = backwardInfo;
        }
        // Regular slots
        else {
          sqares[i] = currentPage.squares[sqCount++];
        }
      }

      currentPage.squares = null;
      currentPage.squares = sqares;
      currentPage.enabled = true;
    }
  }
};
