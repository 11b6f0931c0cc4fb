/*
 * Shows loading images one after another on a 128 by 128 area and, while LoadingThread.state is 1,
 * a spinning character and a message along the bottom. advance moves to the next image and
 * repaints at once; start shows the first image and starts a thread that turns the spinner every
 * 100 ms until stop is called. A key press after the last image sets LoadingThread.state to 5.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen extends CanvasScreen implements Callback, Runnable {
   private boolean running = false;
   /**
    * Number of images shown so far, from 0 up to the length of loadingImageNames; paint shows
    * image progress - 1.
    */
   private int progress = 0;
   private int frame = 0;
   private int fontHeight = 0;
   private Frames data;
   private String[] spinnerFrames = new String[]{"-", "\\", "|", "/"};
   private String message = "";
   public Font font = null;

   public LoadingScreen(Frames frames) {
      this.data = frames;
      this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      this.fontHeight = this.font.getHeight();
   }

   public final void advance() {
      if(this.progress < this.data.loadingImageNames.length) {
         ++this.progress;
         HostCanvas.canvas.repaint();
         HostCanvas.canvas.serviceRepaints();
      }
   }

   public final void start() {
      this.advance();
      this.running = true;
      (new Thread(this)).start();
   }

   public final void stop() {
      this.running = false;
   }

   public final void setMessage(String text) {
      this.message = text;
      HostCanvas.canvas.repaint();
      HostCanvas.canvas.serviceRepaints();
   }

   public final void paint(Graphics g) {
      // Before the first advance nothing is drawn.
      if(this.progress > 0) {
         Image image = this.data.getImage(this.data.loadingImageNames[this.progress - 1]);
         int imageWidth = image.getWidth();
         int imageHeight = image.getHeight();
         g.setColor(0);
         g.fillRect(0, 0, 128, 128);
         g.drawImage(image, Utils.halfDistance(128, imageWidth), Utils.halfDistance(128, imageHeight), Graphics.TOP | Graphics.LEFT);
         if(LoadingThread.state == 1) {
            g.setFont(this.font);
            g.setColor(16777215);
            g.drawString((new StringBuffer()).append(this.spinnerFrames[this.frame]).append("  ").append(this.message).toString(), 1, 128 - this.fontHeight, Graphics.TOP | Graphics.LEFT);
         }

         g.drawLine(-1, -1, -1, -1);
      }

   }

   public final void onKeyPressed(int keyCode) {
      // Keys are ignored until progress has reached the last image.
      if(this.progress > this.data.loadingImageNames.length - 1) {
         LoadingThread.state = 5;
      }

   }

   public final void run() {
      while(this.running) {
         ++this.frame;
         if(this.frame > this.spinnerFrames.length - 1) {
            this.frame = 0;
         }

         HostCanvas.canvas.repaint();
         HostCanvas.canvas.serviceRepaints();
         // stop only clears the flag, so the thread ends after at most one more 100 ms wait.
         synchronized(this) {
            try {
               this.wait(100L);
            } catch (InterruptedException e) {
               ;
            }
         }
      }

   }
}
