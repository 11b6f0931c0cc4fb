/*
 * Menu tests that run in name order on one phone started by a_; each test but the last leaves the
 * main menu showing for the next, and g_ ends the MIDlet. text reads the current Screen's items,
 * and shows waits for a screen of a given class.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {
  /**
   * Joins the string form of each item of the current Screen, each followed by a space, so
   * assertions can match on prefixes.
   */
  private static String text() {
    StringBuffer all = new StringBuffer();
    java.util.Vector items = ((Screen) HostCanvas.current).items;
    for (int i = 0; i < items.size(); i++) {
      all.append(items.elementAt(i)).append(' ');
    }
    return all.toString();
  }

  /**
   * When the host canvas is what the display shows, the check uses the canvas's current screen;
   * otherwise it uses the shown Displayable itself.
   */
  private static void shows(final Class type) throws Exception {
    Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        return type.isInstance(Phone.shown() == HostCanvas.canvas ? HostCanvas.current : Phone.shown());
      }
    });
  }

  @Test
  public void a_settingsAreStoredAndApplied() throws Exception {
    Phone.start();
    Phone.choose("settings");
    shows(GameSetupScreen.class);
    Form form = (Form) Phone.shown();
    ((ChoiceGroup) form.get(0)).setSelectedIndex(1, true);
    ((ChoiceGroup) form.get(3)).setSelectedIndex(1, true);
    // OK stores choice group 0 as soundlevel 1 and choice group 3 as gameType 1.
    Phone.command("OK");
    assertEquals(1, Settings.getInt("soundlevel", 3));
    assertEquals(1, BattleshipGame.gameType);
    shows(BaseMenu.class);
  }

  @Test
  public void b_instructionsAndAboutShowTheirTextsAndGoBack() throws Exception {
    Phone.choose("instructions");
    Phone.choose("control");
    // Only the first five characters of each localized text are compared, so the wrapped text on
    // the page can still match.
    assertTrue(text().startsWith(Localization.getString("help_1").substring(0, 5)));
    Screen page = (Screen) HostCanvas.current;
    // Pressing '8' once per item scrolls as far as it goes, leaving the cursor at items minus
    // maxItems.
    for (int i = 0; i < page.items.size(); i++) {
      Phone.key('8');
    }
    assertEquals(page.items.size(), page.cursor + page.maxItems);
    Phone.key(-7);
    // Each -7 steps back one menu level: 3 from a help page and 1 after two presses.
    assertEquals(3, BaseMenu.menuState);
    Phone.choose("conventions");
    assertTrue(text().indexOf(Localization.getString("instr_conv").substring(0, 5)) >= 0);
    Phone.key(-7);
    Phone.key(-7);
    assertEquals(1, BaseMenu.menuState);
    Phone.choose("about");
    assertTrue(text().startsWith(Localization.getString("about_text").substring(0, 5)));
    Phone.key(-7);
    assertTrue(HostCanvas.current == Engine.instance.menu);
  }

  @Test
  public void c_statisticsResetAfterAsking() throws Exception {
    Phone.choose("game");
    Phone.choose("single_game");
    // Nulling values forces the statistics to be read again when the page opens, and the first
    // line then shows a count of 0.
    StatsStorage.values = null;
    Phone.choose("stat");
    assertTrue(text().startsWith(Localization.getString("s_g_amount") + "|0"));
    // A nonzero count lets the reset be seen. The first -6 asks with a type 5 dialog, and the
    // second zeroes the value and returns to the statistics dialog.
    StatsStorage.values[0] = 5;
    Phone.key(-6);
    assertEquals(5, ((ConfirmDialog) HostCanvas.current).type);
    Phone.key(-6);
    assertEquals(0, StatsStorage.values[0]);
    assertEquals(GameDialog.STATISTICS, ((ConfirmDialog) HostCanvas.current).type);
    Phone.key(-7);
    assertEquals(13, BaseMenu.menuState);
    Phone.key(-7);
    Phone.key(-7);
  }

  @Test
  public void d_moreGamesPagesThroughAndReturns() throws Exception {
    Phone.choose("more_g");
    assertTrue(HostCanvas.current instanceof GamesScreen);
    assertEquals(Localization.getString("game_1"), ((Screen) HostCanvas.current).title);
    Phone.key(-7);
    assertEquals(Localization.getString("game_2"), ((Screen) HostCanvas.current).title);
    Phone.key(-7);
    assertTrue(HostCanvas.current == Engine.instance.menu);
  }

  @Test
  public void e_theDebugLogShowsAndClears() throws Exception {
    LogDialog.addMessage("something");
    Phone.key('*');
    shows(Form.class);
    // The log form's first StringItem must contain "free memory" after its start.
    assertTrue(((javax.microedition.lcdui.StringItem) ((Form) Phone.shown()).get(0)).getText().indexOf("free memory") > 0);
    Phone.command("Clear");
    assertEquals("", LogDialog.log);
    Phone.command("OK");
    shows(BaseMenu.class);
  }

  @Test
  public void f_minimizeWhereTheHostKeepsShowingTheGameLeavesTheFormsOpening() throws Exception {
    // After minimize the menu still opens the settings form, and OK returns to the menu.
    Phone.choose("minimize");
    Phone.choose("settings");
    shows(GameSetupScreen.class);
    Phone.command("OK");
    shows(BaseMenu.class);
  }

  @Test
  public void g_exitAsksAndEnds() throws Exception {
    // The first -7 asks with a type 1 dialog, and a second -7 returns to the menu. -7 then -6
    // confirms exit, which clears Engine.midlet.
    Phone.key(-7);
    assertEquals(1, ((ConfirmDialog) HostCanvas.current).type);
    Phone.key(-7);
    assertTrue(HostCanvas.current == Engine.instance.menu);
    Phone.key(-7);
    Phone.key(-6);
    assertNull(Engine.midlet);
  }
}
