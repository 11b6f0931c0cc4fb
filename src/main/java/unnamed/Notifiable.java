/*
 * Declares one callback, notifyChanged, taking and returning nothing.
 */
package unnamed;

public interface Notifiable {
  void notifyChanged();
}
