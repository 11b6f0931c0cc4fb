package unnamed;

/**
 * Constants shared by the menus and the game.
 */
public interface GameConstants {
  /**
   * Party time choices in minutes; index 0 means no time limit.
   */
  int[] PARTY_TIMES = {0, 5, 10, 15};
}
