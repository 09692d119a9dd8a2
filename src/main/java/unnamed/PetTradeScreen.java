/*
 * Trades pets for units of item 4633, using a list of offers from SlotTable and confirming each
 * trade with the server. State 0 waits for the list requested in enter, 1 browses it, 2 shows a
 * yes/no prompt, 3 waits for the result and 4 shows a message. Each row's cost is the byte in
 * SlotTable's buffer at the cursor row. It is checked against the held count before prompting and
 * deducted only when the server reports success.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PetTradeScreen extends Screen {
    private SceneManager2 host;
    private byte state;
    /**
     * Shared by the local count check and by result code 3.
     */
    private String noCubesMessage = "Недостаточно кубиков!";

    public PetTradeScreen(SceneManager2 sceneManager2) {
        this.host = sceneManager2;
    }

    @Override
    public final void enter() {
        RenderUtil.frameTick = 0;
        SlotTable.setDirty(false);
        PacketRouter.sendSimpleV(PlayerState2.getInstance().stage);
        this.state = (byte) 0;
    }

    @Override
    public final void update() {
        if (this.state == 0) {
            // State 0 ends once SlotTable.isBusy2 reports true, with pages sized from
            // SlotTable.getCursor using 21-pixel rows.
            if (SlotTable.isBusy2()) {
                SlotTable.setDirty(false);
                GameMenu.setPageSizeReset(true, SlotTable.getCursor(), (byte) 21);
                GameMenu.setupMarquee();
                this.state = (byte) 1;
            }
        } else if (this.state == 3 && SlotTable.isReady()) {
            // The ready flag is cleared straight away, so each reply is handled once.
            SlotTable.setReady(false);
            byte index = SlotTable.getIndex();
            StringBuffer stringBuffer = new StringBuffer();
            if (index == 0) {
                byte b = SlotTable.getBuffer()[GameMenu.cursorRow];
                // Deducts that row's cost locally, for example cost 3 with 10 held leaves 7.
                PlayerState2.getInstance().removeItemCount((short) 4633, b);
                stringBuffer.append("Питомец обменен!");
            } else if (index == 1) {
                stringBuffer.append("Ошибка, колонка питомцев переполнена");
            } else if (index == 2) {
                stringBuffer.append("Неподходящий питомец!");
            } else if (index == 3) {
                stringBuffer.append(this.noCubesMessage);
            } else {
                stringBuffer.append("Неожиданная ошибка");
            }
            GameMenu.showMessage(stringBuffer.toString(), (byte) 1);
            this.state = (byte) 4;
        }
    }

    @Override
    public final void handleKey(int i) {
        if (this.state == 1) {
            // Confirm checks the cost first. For example, cost 3 with 2 held shows the shortage
            // message and skips the prompt.
            if (i == 5 || i == 21) {
                byte b = SlotTable.getBuffer()[GameMenu.cursorRow];
                int countItem = PlayerState2.getInstance().countItem((short) 4633);
                if (countItem < b) {
                    GameMenu.showMessage(this.noCubesMessage, (byte) 1);
                    this.state = (byte) 4;
                    return;
                } else {
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append("Обмен").append(b).append("Продолжить?");
                    GameMenu.showPrompt(stringBuffer.toString());
                    this.state = (byte) 2;
                }
            } else if (i == 22) {
                // Back drops scene 43 and switches to scene 0.
                this.host.removeScene(43);
                this.host.changeScene(0);
            } else {
                GameMenu.handleListNav(i);
            }
        } else if (this.state == 4) {
            // Once the message is dismissed, the list takes keys again.
            if (GameMenu.handleKey(i)) {
                this.state = (byte) 1;
            }
        } else if (this.state == 2) {
            if (i == 5 || i == 21) {
                RenderUtil.frameTick = 0;
                // Ready is cleared before sending so update waits for this reply. The row index is
                // sent cast to a byte.
                SlotTable.setReady(false);
                PacketRouter.sendByteH(PlayerState2.getInstance().stage, (byte) GameMenu.cursorRow);
                this.state = (byte) 3;
            } else if (i == 22) {
                this.state = (byte) 1;
            }
        }
    }

    @Override
    public final void paint(Graphics graphics) {
        // In state 0 the home scene is painted beneath the wait dialog. States 1 to 4 share the
        // list and add their own overlay.
        if (this.state == 0) {
            this.host.homeScene.paintOverlay(graphics, true);
            GameMenu.drawWaitDialog(graphics);
            return;
        }
        if (this.state == 1 || this.state == 4 || this.state == 2 || this.state == 3) {
            GameMenu.drawHeader(graphics, "Поменять питомца", null);
            GameMenu.drawPanel(graphics, (byte) 1, 0, 22, GameData.screenWidth, GameData.screenHeight - 42, 600379);
            byte[] rowStyles = new byte[2];
            rowStyles[1] = 1;
            RenderUtil.drawStripedBackground(graphics, 3, 28, GameData.screenWidth - 6, (GameMenu.pageRows * 21) + 1, 21, rowStyles);
            GameMenu.drawStringList(graphics, SlotTable.getLabels(), (byte) 0);
            GameMenu.drawMarquee(graphics);
            GameMenu.drawHint(graphics, "ОК - обмен 1 - вперёд 3 - назад", 4456259);
            graphics.setColor(930922);
            graphics.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
            graphics.setColor(4948694);
            graphics.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
            GameMenu.drawBottomBar(graphics);
            if (this.state == 4) {
                GameMenu.drawMessage(graphics);
            } else if (this.state == 2) {
                GameMenu.drawPrompt(graphics);
            } else if (this.state == 3) {
                GameMenu.drawWaitDialog(graphics);
            }
        }
    }
}
