package com.peldetra;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.CipherInputStream;
import unnamed.Config;
import unnamed.Game;
import unnamed.Game2;
import unnamed.GameCanvas;
import unnamed.GameLoop;
import unnamed.InputState;

/**
 * This MIDlet subclass holds the MIDlet infrastructure and serves as the
 * Java ME platform bridge.
 */
public class Application extends MIDlet
{
    public static boolean active = true;
    public static boolean paused = false;
    public static Display display = null;

    public Application()
    {
        Game.app = this;
        Game.game2 = new Game2();
        Game.game2.commit();
        Game.canvas = new GameCanvas();
        
        // Start the game loop on its own thread.
        Thread t = new Thread(new GameLoop(this));
        t.start();
    }

    /**
     * The MIDlet lifecycle calls this at launch, and any time the MIDlet
     * is resumed from a background or paused state.
     *
     * @see javax.microedition.midlet.MIDlet#startApp()
     */
    protected void startApp()
    {
        Application.display = Display.getDisplay(this);
        if (Application.display.getCurrent() != Game.canvas) Application.display.setCurrent(Game.canvas);
        
        Config.introSeen |= Application.display.numAlphaLevels() > 2;
        
        // resume() only acts if the application was paused.
        Application.resume();
    }

    /**
     * The MIDlet lifecycle calls this to warn the MIDlet that we are entering
     * a background (or paused) state.
     *
     * @see javax.microedition.midlet.MIDlet#pauseApp()
     */
    protected void pauseApp()
    {
        Application.pause();
        this.notifyPaused();
    }
    
    public static void resume()
    {
        if (Application.active == true && Application.paused == true)
        {
            InputState.clearKeys();
            Application.paused = false;
            
            Game.game2.resumeApp();
        }
    }
    
    public static void pause()
    {
        if (Application.active == true && Application.paused == false)
        {
            InputState.clearKeys();
            Application.paused = true;
            
            Game.game2.pauseApp();
        }
    }

    /**
     * This method is called when the MIDlet is shutting down.
     *
     * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
     */
    public void destroyApp(boolean unconditional)
    {
        Application.active = false;
        Game2.releaseResources();
        Application.display.setCurrent(null);
        this.notifyDestroyed();
    }
    
    public static void disposeResources()
    {
        if (Game.game2 != null)
        {
            Game.game2.saveGame();
        }
        
        if (Game.gamePlay != null)
        {
            Game.gamePlay.refresh();
        }
    }
    
    public static void markStopped()
    {
        Application.active = false;
    }
    
    public static final InputStream openDecodedResource(String name)
    {
        InputStream raw = Application.getResourceStream(name);
        return new CipherInputStream(raw, Config.resKey);
    }
    
    public static final InputStream getResourceStream(String name)
    {
        return Game.app.getClass().getResourceAsStream("/res/" + name);
    }
    
    public static boolean openUrl(String url)
    {
        try
        {
            return Game.app.platformRequest(url);
        }
        catch (Exception e)
        {
            return false;
        }
    }
    
    public static boolean vibrate(int millis)
    {
        if (Config.vibrationOn)
        {
            try
            {
		return Application.display.vibrate(millis);
            }
            catch (Exception e)
            {
                return false;
            }
        }
        
        return false;
    }
    
    public static String getLocaleLanguage()
    {
        String locale = System.getProperty("microedition.locale");
        if (locale == null || locale.length() < 2)
        {
            return "";
        }
        return locale.substring(0, 2).toLowerCase();
    }
}
