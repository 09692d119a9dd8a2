/*
 * Offers a divorce. enter checks the settings phase and whether the player holds item 4625, then
 * shows either a yes/no prompt (state 0) or an explanatory message (state 1). Confirming sends the
 * request and moves to state 1 with a confirmation; leaving from either state removes scene 32 and
 * changes to scene 0. paint draws the home overlay, then the prompt or message for the current
 * state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MarriageScreen3 extends Screen {
  private SceneManager2 sceneManager;

  private byte screenState;

  public MarriageScreen3(SceneManager2 sceneManager) {
    this.sceneManager = sceneManager;
  }
  
  public final void enter() {
    if (GameSettings2.getPhase() == 2 || GameSettings2.getPhase() == 1) {
      if (PlayerState2.getInstance().countItem((short)4625) > 0) {
        GameMenu.showPrompt("Развестись?");
        this.screenState = 0;
      } else {
        this.screenState = 1;
        GameMenu.showMessage("У Вас нет книги!", (byte)1);
      } 
    } else {
      this.screenState = 1;
      GameMenu.showMessage("У Вас нет верёвки для брака!", (byte)1);
    } 
  }
  
  public final void update() {}
  
  public final void handleKey(int key) {
    if (this.screenState == 0) {
      if (key == 21 || key == 5) {
        PacketRouter.sendSimpleM(PlayerState2.getInstance().stage);
        // The confirmation appears at once, without waiting for a server reply.
        this.screenState = 1;
        GameMenu.showMessage("Развод!", (byte)1);
      } else if (key == 22) {
        this.sceneManager.removeScene(32);
        this.sceneManager.changeScene(0);
      } 
    } else if (this.screenState == 1) {
      handleConfirm(key);
    } 
  }
  
  public final void paint(Graphics graphics) {
    this.sceneManager.homeScene.paintOverlay(graphics, true);
    if (this.screenState == 0) {
      GameMenu.drawPrompt(graphics);
    } else if (this.screenState == 1) {
      GameMenu.drawMessage(graphics);
    } 
  }
  
  /**
   * Leaves only once GameMenu reports the message dismissed.
   */
  private void handleConfirm(int key) {
    if (GameMenu.handleKey(key)) {
      this.sceneManager.removeScene(32);
      this.sceneManager.changeScene(0);
    } 
  }
}
