package unnamed;

/**
 * A player of the current game. state 3 means the player is in the game. The JM amounts are the
 * player's total, the buy-in for this table and what was added during the game.
 */
public final class Player {
  public String name = "";
  public int state;
  public int totalJm;
  public int buyIn;
  public int addedJm;

  public Player(String name) {
    setName(name);
  }

  public void setName(String name) {
    this.name = name == null ? "" : name;
  }
}
