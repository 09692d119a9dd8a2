/*
 * Runs a request to enter the player's current stage and reports any refusal. When BattleScreen is
 * active, enter shows the refusal at once. Otherwise it clears the PlayerState3 reply flag, sends
 * the request and moves to state 1, where paint shows a wait dialog. update waits for PlayerState3
 * to flag a reply and turns a nonzero code into a message in state 0. Once that message is
 * dismissed, the screen removes scene 37 and switches to scene 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CityEntryScreen extends Screen {
    private SceneManager2 game;
    private byte state;
    /**
     * Shared by the battle check in enter and by reply code 6.
     */
    private String cannotEnterMessage = "Вы неможете войти в город под предлогом войны!";

    public CityEntryScreen(SceneManager2 game) {
        this.game = game;
    }

    public final void enter() {
        if (BattleScreen.isActive()) {
            GameMenu.showMessage(cannotEnterMessage, (byte)1);
            state = 0;
            return;
        }
        RenderUtil.frameTick = 0;
        // The flag is cleared before the request goes out, so update reacts only to a reply that
        // arrives after it.
        PlayerState3.setActive(false);
        PacketRouter.requestInstanceAck(PlayerState2.getInstance().stage);
        state = 1;
    }

    public final void update() {
        if (state == 1 && PlayerState3.isActive()) {
            PlayerState3.setActive(false);
            byte weight;
            // Code 0 resets the round index and frame tick and keeps state 1. Because the flag was
            // just cleared, the wait dialog stays up until another reply is flagged.
            if ((weight = PlayerState3.getWeight()) == 0) {
                PlayerState3.setRoundIndex((byte)0);
                RenderUtil.frameTick = 0;
                state = 1;
                return;
            }
            StringBuffer buffer = new StringBuffer();
            // Codes 1 to 6 each pick a fixed text, so code 4 shows the battle-in-progress text.
            // Any other value gets the generic error.
            if (weight == 1) {
                buffer.append("Неподходящие время...");
            } else if (weight == 2) {
                buffer.append("Невозможно войти");
            } else if (weight == 3) {
                buffer.append("Локация не смогла загрузиться");
            } else if (weight == 4) {
                buffer.append("На локации идёт бой");
            } else if (weight == 5) {
                buffer.append("Невозможно перейти");
            } else if (weight == 6) {
                buffer.append(cannotEnterMessage);
            } else {
                buffer.append("Неожиданная ошибка");
            }
            GameMenu.showMessage(buffer.toString(), (byte)1);
            state = 0;
        }
    }

    public final void handleKey(int keyCode) {
        // Keys act only in the message state, once GameMenu reports that the message was
        // dismissed.
        if (state == 0 && GameMenu.handleKey(keyCode)) {
            game.removeScene(37);
            game.changeScene(0);
        }
    }

    public final void paint(Graphics graphics) {
        game.homeScene.paintOverlay(graphics, true);
        if (state == 0) {
            GameMenu.drawMessage(graphics);
        } else if (state == 1 || state == 1) {
            GameMenu.drawWaitDialog(graphics);
        }
    }
}
