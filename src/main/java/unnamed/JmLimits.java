package unnamed;

/**
 * Limits of a JM game.
 */
public final class JmLimits {
  public static final int minBuyIn = 10;
}
