/*
 * Shows a yes/no prompt over the home scene with text from BattleData for the current session id.
 * Keys 21 or 5 close scene 5 and exit the battle for that session through BattleScreen3, key 22
 * closes it and returns to scene 0, and any other key does nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ConfirmScreen extends Screen {
    private SceneManager2 manager;

    public ConfirmScreen(SceneManager2 manager) {
        this.manager = manager;
    }

    public final void enter() {
        GameMenu.showPrompt(BattleData.getConfirmText(SceneManager2.getSessionId()));
    }

    public final void update() {
    }

    public final void handleKey(int key) {
        if(key != 21 && key != 5) {
            if(key == 22) {
                this.manager.removeScene(5);
                this.manager.changeScene(0);
            }
        } else {
            this.manager.removeScene(5);
            BattleScreen3.exitBattle(true, SceneManager2.getSessionId());
        }

    }

    public final void paint(Graphics graphics) {
        this.manager.homeScene.paintOverlay(graphics, false);
        GameMenu.drawPrompt(graphics);
    }
}
