/*
 * Shows the session name as a scrollable message over the home scene's overlay. Keys 3 and 1
 * scroll it, and 5, 21 or 22 remove scene 3 and switch to scene 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class InfoScreen extends Screen {
  private SceneManager2 sceneManager;
  
  public InfoScreen(SceneManager2 sceneManager) {
    this.sceneManager = sceneManager;
  }
  
  public final void enter() {
    GameMenu.showMessage(SceneManager2.getSessionName(), (byte)1);
  }
  
  public final void leave() {}
  
  public final void update() {}
  
  public final void handleKey(int key) {
    if (key == 5 || key == 21 || key == 22) {
      this.sceneManager.removeScene(3);
      this.sceneManager.setScene(0);
    } else if (key == 3) {
      GameMenu.scrollMessageUp();
    } else if (key == 1) {
      GameMenu.scrollMessageDown();
    } 
  }
  
  public final void paint(Graphics graphics) {
    this.sceneManager.homeScene.paintOverlay(graphics, false);
    GameMenu.drawMessage(graphics);
  }
}
