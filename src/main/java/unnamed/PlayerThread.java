/*
 * Plays one media Player at a time on its own thread. queue stores the next Player under a lock
 * and wakes the thread, which stops the current Player, starts the new one and waits again; a
 * Player queued before the thread reaches it is replaced by the later one. close sets the stop
 * flag and wakes the thread with no Player, so it leaves its loop, stops the last Player and drops
 * both references.
 */
package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class PlayerThread implements Runnable, PlayerListener {
   private boolean stopped = false;
   private Player playing = null;
   private Player pending = null;
   private Object lock = new Object();

   public PlayerThread(Player player) {
      this.pending = player;

      try {
         (new Thread(this)).start();
      } catch (Exception e) {
         ;
      }

   }

   public final void queue(Player player) {
      synchronized(this.lock) {
         this.pending = player;
         this.lock.notify();
      }
   }

   /**
    * Holds this object's monitor so it can wait 50 ms after the stop.
    */
   public final synchronized void stopPlayer() {
      if(this.isStarted()) {
         try {
            (new StringBuffer()).append("stop player ").append(this.playing).toString();
            this.playing.stop();
            this.wait(50L);
         } catch (Exception e) {
            ;
         }

      }
   }

   public final void close() {
      this.stopped = true;
      this.queue(null);
   }

   public final boolean isStarted() {
      boolean started = false;
      if(this.playing != null) {
         started = this.playing.getState() == Player.STARTED;
      }

      return started;
   }

   public final void run() {
      while(!this.stopped) {
         synchronized(this.lock) {
            // A null entry, as sent by close, starts nothing.
            if(this.pending != null) {
               this.stopPlayer();
               this.playing = this.pending;
               this.pending = null;

               try {
                  // Without SoundBank.prefetchEnabled, each Player is prefetched, rewound to the
                  // start and watched, so playerUpdate can release it at end of media.
                  if(!SoundBank.prefetchEnabled) {
                     this.playing.addPlayerListener(this);
                     this.playing.prefetch();
                     this.playing.setMediaTime(0L);
                  }

                  (new StringBuffer()).append("start player ").append(this.playing).toString();
                  this.playing.start();
               } catch (Exception e) {
                  ;
               }
            }

            try {
               this.lock.wait();
            } catch (InterruptedException e) {
               ;
            }
         }
      }

      this.stopPlayer();
      this.playing = null;
      this.pending = null;
   }

   public final void playerUpdate(Player player, String event, Object eventData) {
      // Only end of media is handled; other events are ignored.
      if(event.equals(PlayerListener.END_OF_MEDIA)) {
         try {
            player.stop();
            if(!SoundBank.prefetchEnabled) {
               player.deallocate();
            }
         } catch (Exception e) {
            ;
         }
      }

   }
}
