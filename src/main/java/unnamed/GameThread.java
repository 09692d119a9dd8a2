/*
 * Runs the game loop on its own thread: it starts a PacketSender worker, then repeatedly rebuilds
 * or updates the active scene (mode 1 drives a GameScreen, mode 2 a GameEngine), repaints the
 * canvas and passes at most one queued network message per pass to PacketRouter. Other threads
 * steer the loop through static flags: setMode requests a scene switch via needsRebuild, paused
 * suspends updates, and clearing running ends the loop and destroys the MIDlet. Incoming messages
 * are queued with postMessage and handled in arrival order.
 */
package unnamed;

import com.evrabex.tumo2.Tumo2MIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameThread implements Runnable {

    private static GameThread instance;
    public static Tumo2MIDlet midlet;
    public static MainCanvas canvas;
    private GameScreen firstScene;
    private GameEngine secondScene;
    public static int mode;
    /**
     * Set by setMode; the next loop pass runs initScene for the current mode instead of updating.
     */
    public static boolean needsRebuild;
    public static boolean running;
    public static boolean paused;
    public static boolean repaintPending;
    /**
     * FIFO of received messages guarded by its own monitor; pendingCount mirrors its size so the
     * loop can check for work.
     */
    private static Vector pendingMessages = new Vector<Object>(5, 3);
    private static short pendingCount;
    private PacketSender worker;

    public GameThread() {
        canvas = MainCanvas.getInstance();
        canvas.screen = this;
        firstScene = new GameScreen();
        new PacketRouter();
        new PacketDispatcher();
        secondScene = new GameEngine();
        mode = 1;
        needsRebuild = true;
        running = true;
        repaintPending = true;
    }

    /**
     * Lazily creates the single instance; the constructor also binds the canvas back to it.
     */
    public static synchronized GameThread getInstance() {
        if (instance == null) instance = new GameThread();
        return instance;
    }

    /**
     * Stops and closes the current sender, then starts a fresh one; run must have created the
     * first worker before this is called.
     */
    public final void restartWorker() {
        worker.running = false;
        worker.closeConnection();
        worker = new PacketSender();
        worker.start();
    }

    public final void setPlayerId(int value) {
        worker.setPending(value);
    }

    public final void stopWorker() {
        worker.clearPending();
    }

    public final boolean isWorkerStopped() {
        return worker.isStopped();
    }

    public final void run() {
        worker = new PacketSender();
        worker.start();
        // Any exception in a pass is swallowed and the loop continues.
        while (GameThread.running) {
            try {
                RenderUtil.incrementFrameTick();
                if (mode > 0) {
                    if (needsRebuild) {
                        initScene();
                        // After a rebuild the thread sleeps for GameData.maxPlayers milliseconds
                        // before the next pass.
                        sleepMillis(GameData.maxPlayers);

                    } else {
                        // Each pass aims at 70 ms; the deadline is taken before the update, so
                        // update and repaint time count against the frame.
                        long frameEnd = System.currentTimeMillis() + 70;
                        // While paused, continue also skips repainting and message dispatch.
                        if (paused) continue;
                        updateScene();

                        if (GameData.verbose) {
                            if (repaintPending) {
                                repaintCanvas();
                            }
                            long remaining = frameEnd - System.currentTimeMillis();
                            try {
                                // Sleep is clamped to 10 to 70 ms: after 25 ms of work remaining
                                // is 45 and the thread sleeps 45, while after 65 ms of work it
                                // still sleeps 10.
                                if (remaining <= 10) {
                                    Thread.sleep(10);
                                } else if (remaining <= 70) {
                                    Thread.sleep(remaining);
                                } else {
                                    Thread.sleep(70);
                                }
                            } catch (Exception e2) {
                            }
                        } else {
                            // Without the verbose flag the pass uses fixed sleeps taken from
                            // GameData fields instead of a frame deadline.
                            sleepMillis(GameData.maxPlayers);
                            if (repaintPending) {
                                repaintCanvas();
                                sleepMillis(GameData.maxLevel);
                            }
                        }
                    }
                    // Only one message is handled per pass, so a burst of messages is spread over
                    // several passes.
                    if (GameThread.pendingCount > 0) PacketRouter.dispatch(takeMessage());
                }
            } catch (Exception e3) {
            }
        }
        if (!GameThread.running)
            midlet.destroyApp(true);
    }

    /**
     * Mode 2 releases the first scene's resources before entering the engine state; needsRebuild
     * is cleared only after the scene is set up.
     */
    private void initScene() {
        switch (mode) {
            case 1:
                if (firstScene == null) firstScene = new GameScreen();
                firstScene.initScreen();
                repaintPending = true;
                break;
            case 2:
                if (firstScene != null) firstScene.releaseResources();
                if (secondScene == null) secondScene = new GameEngine();
                secondScene.enterState();
                break;
        }
        needsRebuild = false;
    }

    /**
     * In mode 1 keyHeld is cleared right after the key is handled, so the action is always reset
     * below; in mode 2 a held key keeps lastAction for the next pass.
     */
    private void updateScene() {
        if (needsRebuild) return;
        switch (mode) {
            case 1:
                if (firstScene != null) {
                    firstScene.handleKey(MainCanvas.lastAction);
                    MainCanvas.keyHeld = false;
                    firstScene.tick();
                }
                break;
            case 2:
                if (secondScene != null) {
                    secondScene.handleKey(MainCanvas.lastAction);
                    releaseSelection();
                    secondScene.update();
                }
                break;
        }
        if (!MainCanvas.keyHeld) {
            MainCanvas.lastAction = -1;
            MainCanvas.lastKey = -1;
        }
    }

    public static void sleepMillis(short millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Mode 2 uses a 5000 ms network timeout; other modes use 1000 ms and reset
     * PacketDispatcher.received. Repaints stay suspended until a rebuild sets repaintPending
     * again, which initScene does for mode 1.
     */
    public static void setMode(int newMode) {
        GameThread.mode = newMode;
        needsRebuild = true;
        if (newMode == 2) {
            NetConfig.timeout = 5000;
        } else {
            PacketDispatcher.received = false;
            NetConfig.timeout = 1000;
        }
        repaintPending = false;
    }

    /**
     * When another displayable is current, repainting stops and
     * NicknameForm.getInstance().onShow() is called instead, provided the first scene exists.
     */
    private void repaintCanvas() {
        if (Tumo2MIDlet.display.getCurrent() == canvas) {
            if (canvas != null) {
                repaintPending = true;
                canvas.repaint();
                // serviceRepaints blocks until the paint finishes, so frame timing includes
                // drawing.
                if (GameData.verbose) canvas.serviceRepaints();
            }
        } else {
            repaintPending = false;
            if (firstScene != null) NicknameForm.getInstance().onShow();
        }
    }

    /**
     * The caller must have checked pendingCount > 0; on an empty queue elementAt would throw.
     */
    private static ByteReader takeMessage() {
        synchronized (pendingMessages) {
            pendingCount--;
            ByteReader message = (ByteReader) pendingMessages.elementAt(0);
            pendingMessages.removeElementAt(0);
            return message;
        }
    }

    public static void clearMessages() {
        synchronized (pendingMessages) {
            pendingMessages.removeAllElements();
            pendingCount = 0;
        }
    }

    public static void postMessage(ByteReader message) {
        synchronized (pendingMessages) {
            pendingCount++;
            pendingMessages.addElement(message);
        }
    }

    public final void paint(Graphics g) {
        switch (mode) {
            case 1:
                if (firstScene != null) firstScene.paint(g);
                break;
            case 2:
                if (secondScene != null) secondScene.render(g);
        }
    }

    /**
     * Forwards a pending key release to the map view only while GameEngine.state is 1, and
     * discards it in every case afterwards.
     */
    private void releaseSelection() {
        if (MainCanvas.lastReleased != -1 && (GameEngine.state == 1))
            secondScene.mapView.keyReleased();
        MainCanvas.lastReleased = -1;
    }
}
