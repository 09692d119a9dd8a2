/*
 * Fetches hero stats from the server and shows them as a single message. enter clears
 * PlayerState's chat-open flag and sends the request, and update waits until the flag is set
 * before building the text. Dismissing the message removes scene 24 and switches to scene 1. While
 * waiting, paint draws the map scene under a wait dialog; afterwards it draws only the message and
 * the bottom bar.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StatsScreen extends Screen {

    private SceneManager owner;
    private byte state;

    public StatsScreen(SceneManager owner) {
        this.owner = owner;
    }

    public final void enter() {
        this.state = 0;
        RenderUtil.frameTick = 0;
        // Cleared before the request so an earlier reply cannot end the wait at once.
        PlayerState.setChatOpen(false);
        PacketRouter.requestHeroStats(PlayerState2.getInstance().stage);
    }

    // Layout: [questState, extraTwo, extraB, extraC, bonusA, bonusShort]
    private static short[] getStats() {
        short[] stats = new short[6];
        stats[0] = PlayerState.getQuestState();
        stats[1] = PlayerState.getExtraTwo();
        stats[2] = PlayerState.getExtraB();
        stats[3] = PlayerState.getExtraC();
        stats[4] = PlayerState.getBonusA();
        stats[5] = PlayerState.getBonusShort();
        return stats;
    }

    private String buildStatsText() {
        StringBuffer buffer = new StringBuffer("");
        short[] stats = getStats();
        // Display order differs from the array order: stats[5] comes first, then indices 0 to 4.
        buffer.append("Герой:").append(stats[5]).append("/m");
        buffer.append("Lv+").append(stats[0]).append("/m");
        buffer.append("Кач-во+").append(stats[1]).append("/m");
        buffer.append("Одежда+").append(stats[2]).append("/m");
        // the pet value is shown as an unsigned byte
        int petValue;
        // e.g. a stored -56 is shown as 200.
        if ((petValue = stats[3]) < 0) {
            petValue += 256;
        }

        buffer.append("Пэт+").append(petValue).append("/m");
        buffer.append("Звание+").append(stats[4]).append("/m");
        return buffer.toString();
    }

    public final void update() {
        if (this.state == 0 && PlayerState.getChatOpen()) {
            GameMenu.showMessage(this.buildStatsText());
            this.state = 1;
        }

    }

    public final void handleKey(int key) {
        // Keys are ignored while waiting, and the scene changes only once GameMenu reports the
        // message closed.
        if (this.state == 1 && GameMenu.handleKey(key)) {
            this.owner.removeScene(24);
            this.owner.changeScene(1);
        }

    }

    public final void paint(Graphics g) {
        if (this.state == 0) {
            SceneManager.getMapScene().paintOverlay(g, true);
            GameMenu.drawWaitDialog(g);
        } else if (this.state == 1) {
            paintInfo(g);
        }

    }

    private static void paintInfo(Graphics g) {
        GameMenu.drawMessage(g);
        GameMenu.drawBottomBar(g);
    }
}
