/*
 * Static front end for sound: playSound looks up a SoundBank Player by index and passes it to one
 * shared PlayerThread, created on the first sound, under a priority rule; it also sets volumes and
 * vibrates. Nothing plays while the soundlevel setting is 0.
 */
package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager {
   private static int currentPriority = -1;
   private static PlayerThread playerThread = null;

   private SoundManager() {
   }

   public static void stopAll() {
      if(playerThread != null) {
         playerThread.stopPlayer();
      }

   }

   public static synchronized void releaseAll() {
      if(playerThread != null) {
         playerThread.close();
      }

   }

   public static void setVolume(int level, Player player) {
      // Level 0 to 3 maps to a percentage by integer division; example: level 2 gives 66.
      int percent = 100 * level / 3;
      if(player != null) {
         VolumeControl control = (VolumeControl)player.getControl("VolumeControl");
         if(control != null) {
            control.setLevel(percent);
         }
      }

   }

   public static void setVolumeAll(int level) {
      for(int i = 0; i < SoundBank.count; ++i) {
         setVolume(level, SoundBank.getPlayer(i));
      }

   }

   /**
    * Wraps to 0 to 3; example: 3 gives 0.
    */
   public static int nextFrame(int frame) {
      ++frame;
      return frame % 4;
   }

   // a sound replaces the playing one only if that has stopped or has a lower priority
   private static void play(Player player, int priority) {
      int soundLevel = Engine.settings.getInt("soundlevel", 0);
      if(soundLevel != 0) {
         if(playerThread == null) {
            currentPriority = priority;
            playerThread = new PlayerThread(player);
         } else if(!playerThread.isStarted() || priority > currentPriority) {
            // An equal priority does not interrupt a sound that is still playing.
            currentPriority = priority;
            playerThread.queue(player);
         }
      }

   }

   public static void playSound(int index, int priority) {
      Player player = SoundBank.getPlayer(index);
      play(player, priority);
   }

   public static void vibrate() {
      // Vibration defaults to on when the setting is absent; each call vibrates for 500 ms.
      if(HostCanvas.display != null && Engine.settings.getBoolean("vibra", true)) {
         HostCanvas.display.vibrate(500);
      }

   }
}
