package unnamed;

/**
 * A cell on the 10x10 board: x is the column, y the row.
 */
public final class BoardPoint {
  public int x;
  public int y;

  private BoardPoint(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public static BoardPoint of(int x, int y) {
    return new BoardPoint(x, y);
  }
}
