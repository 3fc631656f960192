package unnamed;

/**
 * Every field starts at zero; gridWidth and gridHeight get zero by Java's default.
 */
public final class Dimensions
{
  public int cellSize = 0;

  public int columns = 0;

  public int rows = 0;

  public int gridWidth;

  public int gridHeight;

  protected int pageSize = 0;

  Dimensions()
  {
  }
}
