package unnamed;

/**
 * The second player of OnlineGameTest, in its own JVM: logs in, joins the first table of the type
 * it is given and fires at every cell in turn when it may, to the end, then prints the result text
 * it was shown and the messages it got, says no to another game, declines an invitation and joins
 * the next table. At a JM table it enters the buy-in 300 and prints the buy-in it then has and
 * offers next as its result.
 */
public final class OnlinePlayer {
  public static void main(String[] args) throws Exception {
    Online.login(Integer.parseInt(args[0]), args[1], args[2]);
    while (Online.listTables(args[3]) == 0) {
      Thread.sleep(200);
    }
    if (args[3].equals("play_jm")) {
      Online.waitFor(new Phone.Check() {
        public boolean ok() {
          return Phone.shown() instanceof MoneyForms;
        }
      });
      ((MoneyForms) Phone.shown()).buyInField.setString("300");
      Online.command("OK");
      Online.placeShips();
      System.out.println("RESULT " + Engine.instance.getPlayer().buyIn + " " + MoneyDefaults.getBuyIn());
      System.exit(0);
    }
    Online.placeShips();
    System.out.println("RESULT " + Online.playToEnd(null).replace('\n', '|'));
    System.out.println("MESSAGES " + ContactList.messages);
    // No on the result dialog leaves for the main menu; an invitation there is declined.
    Phone.key(-7);
    Online.menu(1);
    System.out.println("LEFT");
    for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; Thread.sleep(20)) {
      if (HostCanvas.current instanceof ConfirmDialog && ((ConfirmDialog) HostCanvas.current).type == 8) {
        Phone.key(-7);
        System.out.println("DECLINED " + (HostCanvas.current == Engine.instance.menu && BaseMenu.menuState == 1));
        // The table the other opens after their finished game is listed, and joined.
        Phone.choose("game");
        Phone.choose("mult_game");
        Online.menu(11);
        for (int i = 0; i < 50 && Online.listTables(args[3]) == 0; i++) {
          Thread.sleep(200);
        }
        break;
      }
    }
    System.exit(0);
  }
}
