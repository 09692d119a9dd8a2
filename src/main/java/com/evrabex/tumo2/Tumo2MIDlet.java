/*
 * MIDlet entry point that links the platform Display to the GameThread singleton. The constructor
 * publishes the display and itself through static fields. startApp runs the game loop on its own
 * thread, shows GameThread.canvas on the first start, and on later calls keeps whichever screen is
 * current.
 */
package com.evrabex.tumo2;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.GameThread;

public class Tumo2MIDlet extends MIDlet {

    public static Display display;

    private Thread gameThread;
    public GameThread game;
    private Displayable currentScreen;
    private boolean firstStart = true;

    public Tumo2MIDlet() {
        display = Display.getDisplay(this);
        game = GameThread.getInstance();
        GameThread.midlet = this;
        currentScreen = GameThread.canvas;
    }

    public void startApp() {
        // Only one loop thread is made per instance, so a resume does not start a second one on
        // the same game.
        if (gameThread == null) {
            gameThread = new Thread(game);
            gameThread.start();
        }

        if (firstStart) {
            display.setCurrent(GameThread.canvas);
            currentScreen = GameThread.canvas;
            firstStart = false;
        } else {
            currentScreen = display.getCurrent();
        }
        
        display.setCurrent(currentScreen);
        System.gc();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
