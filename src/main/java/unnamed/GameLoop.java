package unnamed;

import com.peldetra.Application;

import javax.microedition.lcdui.Canvas;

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

         Game.display.lastTick = System.currentTimeMillis();
         ((Canvas)Game.display).repaint();
         ((Canvas)Game.display).serviceRepaints();
         if(!SoundPlayer.threadRunning) {
            SoundPlayer.playPending();
         }

         Game.display.nowTick = System.currentTimeMillis();
         Game.display.frameTime = Game.display.nowTick - Game.display.lastTick;
         Game.display.frameTime = Game.display.frameTime > 0L?Game.display.frameTime:1L;
         if(Config.testJvmFreeze && Game.display.frameTime > 3000L) {
            Application.pause();
            Application.resume();
         }

         if(Game.display.frameTime < GameCanvas.frameDelay) {
            try {
               Thread.sleep(GameCanvas.frameDelay - Game.display.frameTime);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }

            Game.display.frameTime = GameCanvas.frameDelay;
         } else {
            try {
               Thread.sleep(10L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }

            Game.display.frameTime = GameCanvas.frameDelay + 10L;
         }
      }

      this.app.destroyApp(false);
   }
}
