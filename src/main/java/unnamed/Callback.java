package unnamed;

/**
 * Marks the classes that take commands or events from the display and the loading steps.
 */
public interface Callback {
}
