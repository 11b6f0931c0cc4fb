package unnamed;

/**
 * The buy-in and stake last entered, offered again in the next JM form.
 */
public final class MoneyDefaults {
  public static int getBuyIn() {
    return Settings.getInt("buyin", JmLimits.minBuyIn);
  }

  public static void setBuyIn(int value) {
    Settings.set("buyin", value);
  }

  public static int getStake() {
    return Settings.getInt("stake", 1);
  }

  public static void setStake(int value) {
    Settings.set("stake", value);
  }
}
