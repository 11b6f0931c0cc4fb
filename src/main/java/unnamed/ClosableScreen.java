package unnamed;

/**
 * A form that can close itself and hand the display back.
 */
public interface ClosableScreen {
}
