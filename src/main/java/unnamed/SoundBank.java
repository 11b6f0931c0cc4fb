/*
 * Builds one MMAPI Player per entry of a sound file inside a resource pack and keeps them in a
 * static array for getPlayer. load records the pack, count, file name and prefetch flag, then
 * reads every entry in order from one stream. Reading more entries than the file holds makes load
 * fail.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundBank {
   public static ResourcePack loader = null;
   private static Player[] players;
   private static String soundFile;
   public static int count;
   public static boolean prefetchEnabled;

   public static void load(ResourcePack pack, int soundCount, String fileName, boolean prefetch) throws Exception {
      loader = pack;
      count = soundCount;
      soundFile = fileName;
      prefetchEnabled = prefetch;
      players = new Player[count];

      try {
         loadPlayers();
      } catch (Exception e) {
         // Any failure, including a partly read file, is reported as this generic exception, and
         // players already built stay in the array.
         throw new Exception("Sounds loading fails");
      }
   }

   private static void loadPlayers() throws Exception {
      DataInputStream input = loader.open(soundFile);

      for(int i = 0; i < count; ++i) {
         players[i] = readPlayer(input);
      }

   }

   // Each entry: format byte, loop count byte, data length, data.
   private static Player readPlayer(DataInputStream input) throws Exception {
      byte format = input.readByte();
      byte loopCount = input.readByte();
      byte[] data = readBytes(input, input.readInt());
      String contentType = null;
      // Format 0 is MIDI, 1 is AMR and 2 is WAV; any other value leaves the content type null.
      switch(format) {
      case 0:
         contentType = "audio/midi";
         break;
      case 1:
         contentType = "audio/amr";
         break;
      case 2:
         contentType = "audio/x-wav";
      }

      Player player = Manager.createPlayer(new ByteArrayInputStream(data), contentType);
      player.realize();
      if (prefetchEnabled) {
         player.prefetch();
      }

      // The stored byte goes to setLoopCount, where -1 loops without end and 0 is rejected with
      // IllegalArgumentException.
      player.setLoopCount(loopCount);
      // Volume comes from the "soundlevel" setting, which defaults to 0.
      SoundManager.setVolume(Engine.settings.getInt("soundlevel", 0), player);
      return player;
   }

   public static Player getPlayer(int index) {
      return players[index];
   }

   private static final byte[] readBytes(DataInputStream input, int length) throws IOException {
      byte[] data = new byte[length];
      int offset = 0;

      int read;
      do {
         // read may return fewer bytes than asked, so the loop repeats until the array is full.
         read = input.read(data, offset, length - offset);
         offset += read;
      } while(read >= 0 && offset < data.length);

      return data;
   }
}
