/*
 * Shows a two-entry menu from which the player opens scene 12 or 13, or leaves to scene 0 after
 * removing scene 11. Keys are judged by MainCanvas.gameAction rather than the key argument, which
 * only reaches the list scroller. paint draws the list through paintOverlay with the remembered
 * selection.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ChoiceScreen extends Screen {
  private SceneManager2 sceneManager;
  
  /**
   * Cursor row in choices, kept across enter calls because only the constructor resets it.
   */
  private int selectedIndex;
  
  private static final String[] choices = new String[] { "Вещи", "Шмот" };

  private byte active;

  public ChoiceScreen(SceneManager2 sceneManager) {
    this.sceneManager = sceneManager;
    this.selectedIndex = 0;
    this.active = 0;
  }

  public final void enter() {
    this.active = 0;
  }
  
  public final void update() {}
  
  public final void handleKey(int key) {
    if (this.active == 0) {
      handleCommand(key);
      return;
    }
  }
  
  /**
   * Codes 8 and 21 open the selected entry, 22 and 2 close the screen, and 1 and 6 move the
   * cursor; any other code is tried as a digit.
   */
  private void handleCommand(int key) {
    int i = MainCanvas.gameAction;
    if (i == 8 || i == 21) {
      openChoice(this.selectedIndex);
      return;
    }
    if (i == 22 || i == 2) {
      this.sceneManager.removeScene(11);
      this.sceneManager.setScene(0);
      return;
    }
    if (i == 1 || i == 6) {
      // The selection follows GameMenu.selectedRow only when handleListKey reports that the cursor
      // moved.
      if (GameMenu.handleListKey(key, choices.length, 0, this.selectedIndex)) {
        this.selectedIndex = GameMenu.selectedRow;
        return;
      } 
    } else {
      // digit keys pick an entry directly
      i = MainCanvas.keyToDigit(i, choices.length);
      // keyToDigit gives -1 when the code picks no entry, and then nothing happens.
      if (i != -1)
        openChoice(i); 
    } 
  }
  
  private void openChoice(int index) {
    if (index == 0) {
      this.sceneManager.setScene(12);
      return;
    } 
    if (index == 1)
      this.sceneManager.setScene(13); 
  }
  
  public final void paintOverlay(Graphics graphics, boolean highlight) {
    if (this.active == 0) {
      GameMenu.drawList(graphics, choices.length, choices, 0, this.selectedIndex);
    } 
  }
  
  public final void paint(Graphics graphics) {
    paintOverlay(graphics, false);
  }
}
