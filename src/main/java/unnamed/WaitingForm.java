package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Shows a waiting text in a frame with a spinner: a row of squares in which the lit one moves on
 * while setTimeout's thread runs.
 */
public final class WaitingForm extends BaseForm {
   private int step = 0;

   public WaitingForm(String text) {
      super(null, true);
      this.setMargins(15, 50, 15);
      this.framed = true;
      this.centered = true;
      this.setText(text);
   }

   /**
    * Starts a thread that turns the spinner until ms have passed. If this form is still shown then,
    * it reports err_conn, blocking until the report is closed, and returns to the menu.
    */
   public void setTimeout(final int ms) {
      (new Thread() {
         public final void run() {
            long end = System.currentTimeMillis() + ms;
            long left;
            while((left = end - System.currentTimeMillis()) > 0) {
               if (WaitingForm.this.isShown()) {
                  ++WaitingForm.this.step;
                  WaitingForm.this.repaint();
               }

               try {
                  Thread.sleep(left < 250 ? left : 250);
               } catch (InterruptedException e) {
               }
            }

            if (WaitingForm.this.isShown()) {
               new LogDialog(HostCanvas.display, Localization.getString("err_conn") + "\n", false);
               HostCanvas.setCurrent(Engine.instance.menu);
            }
         }
      }).start();
   }

   private boolean isShown() {
      return HostCanvas.current == this && HostCanvas.display.getCurrent() == HostCanvas.canvas;
   }

   public void paint(Graphics g) {
      super.paint(g);
      int y = Screen.screenHeight - this.bottomMargin - 14;
      g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
      g.setColor(Screen.accentColor);
      for(int i = 0; i < 5; ++i) {
         if (i == this.step % 5) {
            g.fillRect(39 + i * 10, y, 8, 8);
         } else {
            g.drawRect(39 + i * 10, y, 7, 7);
         }
      }
   }
}
