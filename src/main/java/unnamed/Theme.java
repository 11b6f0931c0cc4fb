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
         Screen.marginLeft = colors[0];
         Screen.marginTop = colors[1];
         Screen.marginRight = colors[2];
      }
   }
}
