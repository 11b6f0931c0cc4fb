/*
 * Starts the game through Phone.start and checks the result: the main menu with "game" first, the
 * sound level 3 stored by the yes answer, and the game's canvas on the display.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
  @Test
  public void startReachesTheMainMenu() throws Exception {
    Phone.start();
    assertEquals(1, BaseMenu.menuState);
    BaseList menu = (BaseList) HostCanvas.current;
    assertEquals(Localization.getString("game"), menu.getItemText(0));
    // Yes keeps level 3, which the sounds read with 0 for unset.
    assertEquals(3, Settings.getInt("soundlevel", 0));
    // The canvas must be current, not an lcdui form.
    assertTrue(Phone.shown() == HostCanvas.canvas);
  }
}
