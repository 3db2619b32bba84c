/*
 * Drives the frame loop. Each pass forces a full repaint, services pending sound, and then sleeps
 * to hold a steady frame period. It busy-waits with 100 ms sleeps while the application is paused.
 * It writes the frame timing into the shared canvas fields that game code reads, and destroys the
 * application once active turns false.
 */
package unnamed;

import com.peldetra.Application;

public final class GameLoop implements Runnable {
   private final Application app;

   public GameLoop(Application app) {
      this.app = app;
   }

   public final void run() {
      while(Application.active) {
         while(Application.paused) {
            Thread.yield();

            try {
               Thread.sleep(100L);
            } catch (InterruptedException e) {
               ;
            }
         }

         Game.canvas.lastTick = System.currentTimeMillis();
         Game.canvas.repaint();
         // serviceRepaints blocks until the paint has finished, so the time measured next includes
         // the rendering.
         Game.canvas.serviceRepaints();
         if(!SoundPlayer.threadRunning) {
            SoundPlayer.playPending();
         }

         Game.canvas.nowTick = System.currentTimeMillis();
         Game.canvas.frameTime = Game.canvas.nowTick - Game.canvas.lastTick;
         // The elapsed time is clamped to at least 1 ms, so it is never zero.
         Game.canvas.frameTime = Game.canvas.frameTime > 0L?Game.canvas.frameTime:1L;
         // Only in test builds, a frame longer than 3 s triggers a pause and resume cycle.
         if(Config.testJvmFreeze && Game.canvas.frameTime > 3000L) {
            Application.pause();
            Application.resume();
         }

         // The stored frameTime is the nominal value, not the measured one. With a frameDelay of
         // 50 and a 20 ms render, the loop sleeps 30 ms and reports 50. A slow frame sleeps 10 ms
         // and reports frameDelay+10.
         if(Game.canvas.frameTime < GameCanvas.frameDelay) {
            try {
               Thread.sleep(GameCanvas.frameDelay - Game.canvas.frameTime);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }

            Game.canvas.frameTime = GameCanvas.frameDelay;
         } else {
            try {
               Thread.sleep(10L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }

            Game.canvas.frameTime = GameCanvas.frameDelay + 10L;
         }
      }

      this.app.destroyApp(false);
   }
}
