package unnamed;

/**
 * Applies a colour theme to the canvas screens.
 */
public final class Theme {
   private Theme() {
   }

   /**
    * colors holds {background, scrollbar track, scrollbar thumb}; null changes nothing.
    */
   public static void apply(int[] colors) {
      if (colors != null) {
         Screen.backgroundColor = colors[0];
         Screen.panelColor = colors[1];
         Screen.accentColor = colors[2];
      }
   }
}
