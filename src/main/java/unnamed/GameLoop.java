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

         Game.display.frameStart = System.currentTimeMillis();
         ((Canvas)Game.display).repaint();
         ((Canvas)Game.display).serviceRepaints();
         if(!SoundPlayer.playing) {
            SoundPlayer.update();
         }

         Game.display.frameEnd = System.currentTimeMillis();
         Game.display.frameTime = Game.display.frameEnd - Game.display.frameStart;
         Game.display.frameTime = Game.display.frameTime > 0L?Game.display.frameTime:1L;
         if(Config.testJvmFreeze && Game.display.frameTime > 3000L) {
            Application.pause();
            Application.resume();
         }

         if(Game.display.frameTime < GameCanvas.frameInterval) {
            try {
               Thread.sleep(GameCanvas.frameInterval - Game.display.frameTime);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }

            Game.display.frameTime = GameCanvas.frameInterval;
         } else {
            try {
               Thread.sleep(10L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }

            Game.display.frameTime = GameCanvas.frameInterval + 10L;
         }
      }

      this.app.destroyApp(false);
   }
}
