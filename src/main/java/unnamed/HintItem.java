/*
 * A TextEntry that also holds lines of hint text, read by HintList for its hint box.
 */
package unnamed;

public final class HintItem extends TextEntry {
   public String[] hints;

   public HintItem(String text, String[] hints, int type, SpriteSheet sprite, Label label) {
      super(text, type, sprite, label);
      this.hints = hints;
   }
}
