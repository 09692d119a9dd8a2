/*
 * Records key input in static fields, forwards painting to the current GameThread, and pauses or
 * resumes music and play when the canvas is hidden or shown. The single instance, created lazily
 * by getInstance, reads resource files into GameData and records its own size before any drawing.
 * keyPressed and keyReleased pass each raw key code through mapKey, which folds soft keys,
 * directional actions and digit keys into the small action codes that screens receive. Input is
 * shared only through static fields, which the rest of the game reads and reset clears.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends FullCanvas {
   private static MainCanvas instance;
   /**
    * lastAction and releasedAction hold codes from mapKey, lastKey the raw key code; reset sets
    * lastAction and lastKey to -1 to mean no key.
    */
   public static int lastAction;
   public static int lastKey;
   public static int releasedAction;
   public static boolean keyHeld = false;
   public static int lastReleased = -1;
   /**
    * Written by every mapKey call: the code after the first switch, before it is turned into an
    * action.
    */
   public static int gameAction;
   /**
    * True while the canvas is the current display, false once a menu form replaces it.
    */
   public static boolean shown;
   public GameThread screen;

   public MainCanvas() {
      // After this, screenWidth and screenHeight hold the canvas size, and all drawing code sizes
      // itself from these.
      loadConfig();
      GameData.screenWidth = (short)this.getWidth();
      GameData.screenHeight = (short)this.getHeight();
   }

   /**
    * Synchronized so two threads calling this at once cannot each build a canvas.
    */
   public static synchronized MainCanvas getInstance() {
      if(instance == null) {
         instance = new MainCanvas();
      }

      return instance;
   }

   public final void paint(Graphics g) {
      g.setFont(RenderUtil.defaultFont);
      this.screen.paint(g);
   }

   public final void keyPressed(int keyCode) {
      lastAction = mapKey(keyCode);
      lastKey = keyCode;
      keyHeld = true;
   }

   public final void keyReleased(int keyCode) {
      keyHeld = false;
      releasedAction = mapKey(keyCode);
      lastReleased = releasedAction;
   }

   /**
    * Two steps. The first switch folds raw codes: -6, -7 (the FullCanvas soft keys) and -21, -22,
    * 21, 22 become 21 or 22. Digit, star and hash codes and the directional game actions pass
    * through unchanged, and anything else goes through getGameAction. The second switch then turns
    * directions and their digit twins into the same action, e.g. UP (1) or '2' (50) gives 3, and
    * DOWN (6) or '8' (56) gives 1.
    */
   private byte mapKey(int keyCode) {
      switch(keyCode) {
      case -22:
      case -7:
      case 22:
         gameAction = 22;
         break;
      case -21:
      case -6:
      case 21:
         gameAction = 21;
         break;
      case 1:
      case 2:
      case 5:
      case 6:
      case 35:
      case 42:
      case 48:
      case 49:
      case 50:
      case 51:
      case 52:
      case 53:
      case 54:
      case 55:
      case 56:
      case 57:
         gameAction = keyCode;
         break;
      default:
         gameAction = this.getGameAction(keyCode);
      }

      // Codes not listed, such as the folded soft keys 21 and 22, are returned unchanged.
      switch(gameAction) {
      case 1:
      case 50:
         return 3;
      case 2:
      case 52:
         return 0;
      case 5:
      case 54:
         return 2;
      case 6:
      case 56:
         return 1;
      case 8:
         return 5;
      case 35:
         return 12;
      case 42:
         return 11;
      case 48:
         return 10;
      case 49:
         return 6;
      case 51:
         return 8;
      case 53:
         // Key '5' counts as FIRE (5) only in engine states 1 and 5; in every other state it stays
         // 53.
         return (byte)(GameEngine.state != 1 && GameEngine.state != 5?53:5);
      case 55:
         return 7;
      case 57:
         return 9;
      default:
         return (byte)gameAction;
      }
   }

   public final void hideNotify() {
      if(MusicManager.enabled) {
         MusicManager.stopAll();
      }

      // Only state 1 pauses here, but showNotify clears the pause in every state and requests a
      // repaint.
      if(GameEngine.state == 1) {
         GameThread.paused = true;
      }

   }

   public final void showNotify() {
      if(MusicManager.enabled) {
         MusicManager.play(MusicManager.currentTrack);
      }

      GameThread.paused = false;
      GameThread.repaintPending = true;
   }

   /**
    * The three reads are independent, so a missing or short file skips only its own block and
    * leaves those GameData fields as they were.
    */
   private static void loadConfig() {
      try {
         DataInputStream stream = ItemStore.getInstance().openResource("link.ini");
         byte[] buf = new byte[20];
         // A short read leaves the rest of the buffer zero, and trim removes those zero characters
         // along with spaces.
         stream.read(buf);
         GameData.currentText = (new String(buf, 0, buf.length)).trim();
         if(GameData.currentText.equals("n7370")) {
            GameData.verbose = true;
         }

         stream.close();
      } catch (Exception ex) {

      }

      try {
         DataInputStream stream = ItemStore.getInstance().openResource("META-INF/MANIFEST.MF");
         byte[] buf = new byte[1024];
         stream.read(buf);
         String manifest = (new String(buf, 0, buf.length)).trim();
         String key = "mc-id:";
         GameScreen.versionCode = manifest.substring(manifest.indexOf(key) + key.length()).trim();
         System.out.println(GameScreen.versionCode);
         stream.close();
      } catch (Exception ex) {

      }

      try {
         DataInputStream stream = ItemStore.getInstance().openResource("gs.ini");
         // The leading short is read only to move past it; the flag is the byte after it.
         stream.readShort();
         byte val = stream.readByte();
         GameData.activeFlag = val == 1;
         stream.close();
      } catch (Exception ex) {

      }

      // These are set whatever the files contained.
      GameData.allowedFlag = true;
      GameData.enabledFlag = true;
      GameData.portalUrl = "http://games.example/wml/ngcs.jw?act=index&id=66";
      // The data files (kind 9) come from the first server address, which the login screen
      // replaces with the game server's; recharges are posted to the portal.
      RenderUtil.playerClass = NetConfig.serverUrl;
      RenderUtil.playerName = GameData.portalUrl;
   }

   /**
    * Clears the held key, so that a key of the previous screen is not carried into the next.
    */
   public final void reset() {
      lastAction = -1;
      lastKey = -1;
      keyHeld = false;
   }

   /**
    * Maps '1' upward to a zero-based index, e.g. '3' (51) with count 5 gives 2; '0' (48), '6' with
    * count 5, or any non-digit code gives -1.
    */
   public static int keyToDigit(int keyCode, int count) {
      int index = keyCode - 49;
      return index >= 0 & index < count ? index : -1;
   }
}
