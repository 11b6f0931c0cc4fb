/*
 * Holds one global table of localized strings loaded from binary .lang resources. loadLanguage
 * loads a main file and an "-mg" file for the locale's two-letter language, and falls back to the
 * Russian file when one is missing. Later entries overwrite earlier ones that have the same key.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class Localization {
   private static Hashtable strings = new Hashtable();

   private Localization() {
   }

   public static void loadLanguage(Engine engine, String locale) {
      // Only the first two characters count, so "en-US" gives "en"; a null locale means Russian.
      String language = locale != null ? locale.substring(0, 2) : "ru";
      if (!loadResource(engine, Frames.resolvePath(language + ".lang"))) {
         loadResource(engine, Frames.resolvePath("ru.lang"));
      }

      if (!loadResource(engine, Frames.resolvePath(language + "-mg" + ".lang"))) {
         loadResource(engine, Frames.resolvePath("ru-mg.lang"));
      }
   }

   // Reads key/value string pairs until the end of the resource.
   private static boolean loadResource(Object owner, String path) {
      InputStream input = owner.getClass().getResourceAsStream(path);
      if (input == null) {
         return false;
      } else {
         try {
            DataInputStream data = new DataInputStream(input);

            String value;
            String key;
            do {
               // readUTF throws EOFException at the end of the stream rather than returning null,
               // so reading normally ends in the catch below.
               if ((key = data.readUTF()) == null) {
                  break;
               }

               if ((value = data.readUTF()) == null) {
                  break;
               }

               strings.put(key, value);
            } while(key != null);

            return true;
         } catch (EOFException e) {
            // Read errors after opening still count as loaded, so the fallback is taken only when
            // the resource is absent.
            return true;
         } catch (IOException e) {
            return true;
         }
      }
   }

   public static String getString(String key) {
      String value = (String)strings.get(key);
      // A missing key "menu" shows as "!!!MENU!!!".
      return value == null ? "!!!" + key.toUpperCase() + "!!!" : value;
   }
}
