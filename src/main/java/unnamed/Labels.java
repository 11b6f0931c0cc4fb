package unnamed;

/**
 * Field labels of the JM forms.
 */
public final class Labels {
  public static final String buyInLabel = Localization.getString("jm_buyin");
}
