package unnamed;

/**
 * The second player of OnlineGameTest, in its own JVM: logs in, joins the first rated table it is
 * listed and waits out the other's shots to the end, then prints the result text it was shown and
 * the messages it got.
 */
public final class OnlinePlayer {
  public static void main(String[] args) throws Exception {
    Online.login(Integer.parseInt(args[0]), args[1], args[2]);
    while (Online.listTables("play_rat") == 0) {
      Thread.sleep(200);
    }
    Online.placeShips();
    System.out.println("RESULT " + Online.playToEnd(null).replace('\n', '|'));
    System.out.println("MESSAGES " + ContactList.messages);
    System.exit(0);
  }
}
