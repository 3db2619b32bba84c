/*
 * Full-screen MIDP canvas that connects the platform to the game. Each paint call runs one game
 * tick and one draw, but only while the application is active and not paused. Key and pointer
 * events go to InputState, and hiding or showing the canvas pauses or resumes the application. The
 * constructor stores the screen size and center in Config, which other code reads for layout.
 */
package unnamed;

import com.peldetra.Application;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {
    private static long FRAMES_PER_SECOND = 30L;
    /**
     * Integer division gives 1000 / 30 = 33 ms per frame.
     */
    public static long frameDelay = 1000L / FRAMES_PER_SECOND;
    private ClipGraphics graphics = new ClipGraphics();
    public long lastTick;
    public long nowTick;
    public long frameTime;
    public GameCanvas() {
        setFullScreenMode(true);
        Config.screenRect.width = getWidth();
        Config.screenRect.height = getHeight();
        // Halving is done by a shift, so a 240-pixel-wide screen gives a center x of 120.
        Config.screenCenter.x = Config.screenRect.width >> 1;
        Config.screenCenter.y = Config.screenRect.height >> 1;
    }

    protected final void paint(Graphics g) {
        if (!Application.paused && Application.active) {
            try {
                // The platform Graphics is placed in the reused ClipGraphics wrapper before the
                // game draws.
                this.graphics.graphics = g;
                Game.game2.tick(this.frameTime);
                Game.game2.apply(this.graphics);
            } catch (Exception error) {
                error.printStackTrace();
                Game.game2.onError(error);
            }
        }
    }

    protected final void keyPressed(int key) {
        InputState.setKeyState(key, true);
    }

    protected final void keyReleased(int key) {
        InputState.setKeyState(key, false);
    }

    protected final void pointerPressed(int x, int y) {
        if (Config.softRotate90) {
            // With soft rotation on, the point is turned 90 degrees: the new x is y and the new y
            // is height-1-x. With a height of 320, a touch at (10, 50) becomes (50, 309).
            InputState.beginTouch(y, (Config.screenRect.height - 1) - x);
        } else {
            InputState.beginTouch(x, y);
        }
    }

    protected final void pointerDragged(int x, int y) {
        if (Config.softRotate90) {
            InputState.moveTouch(y, (Config.screenRect.height - 1) - x);
        } else {
            InputState.moveTouch(x, y);
        }
    }

    protected final void pointerReleased(int x, int y) {
        if (Config.softRotate90) {
            InputState.endTouch(y, (Config.screenRect.height - 1) - x);
        } else {
            InputState.endTouch(x, y);
        }
    }

    protected final void hideNotify() {
        Application.pause();
    }

    protected final void showNotify() {
        Application.resume();
    }
}
