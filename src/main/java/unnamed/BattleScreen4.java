/*
 * Requests a battle's data by id, shows the resulting equipment slots, per-slot details and a
 * wrapped text log, and finally returns to the screen set through setReturnScreen. enter clears
 * the PlayerState busy flag and sends the id. update polls that flag; once it is set, the screen
 * either leaves through a player-left message or, after a short count of updates, loads the
 * equipment into the shared DressUpScreen slot view. The id, title and return screen are static
 * and are read from whatever the setters last stored. The state field selects the view: 1 and 2
 * wait, 3 shows slots, 4 shows a detail message over them, 0 shows the log and 5 shows the exit
 * message.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleScreen4 extends Screen {

    private SceneManager owner;
    private byte state;
    /**
     * Counts updates spent in state 2 before the slot view opens.
     */
    private byte counter;
    /**
     * Static, so shared by every instance and kept between visits; -1 until setBattleId is called.
     */
    private static int battleId = -1;
    private static String battleTitle = "";
    private static int returnScreen = -1;
    /**
     * Status text wrapped into lines by key 10 in the slot view; read only in state 0.
     */
    private String[] logLines;
    /**
     * Index of the first log line shown; it is not reset when the log is rebuilt.
     */
    private int scrollOffset;

    public BattleScreen4(SceneManager owner) {
        this.owner = owner;
    }

    public final void enter() {
        // The busy flag is cleared before the request goes out, so update reacts only to a reply
        // to this request.
        PlayerState.setBusy(false);
        this.state = 1;
        RenderUtil.frameTick = 0;
        PacketRouter.sendInt(PlayerState2.getInstance().stage, battleId);
    }

    public final void update() {
        if (this.state == 1) {
            if (PlayerState.getBusy()) {
                if (PlayerState.getPlayerMode() == 0) {
                    this.counter = 0;
                    this.state = 2;
                    RenderUtil.frameTick = 0;
                } else {
                    GameMenu.showMessage("Игрок вышел", (byte) 2);
                    this.state = 5;
                }
            }
        } else if (this.state == 2) {
            this.counter++;
            // Only a count of 3 passes this test, so the slot view opens on the third update after
            // state 2 starts (counter 1, 2, then 3).
            if (this.counter != 2 && this.counter == 3) {
                this.state = 3;
                // The slot data is shared through DressUpScreen statics, with the cursor back on
                // slot 0 and the page size set to the number of slot names.
                DressUpScreen.equipment = PlayerState.getTargets();
                DressUpScreen.resetSelection();
                DressUpScreen.selectedSlot = 0;
                GameMenu.setPageSize((byte) DressUpScreen.SLOT_NAMES.length, (byte) 21);
            }
        }
    }

    private static void stopBattle() {
        PlayerState.resetSelection();
    }

    public final void handleKey(int key) {
        if (this.state == 0) {
            handleListKey(key);
        } else if (this.state == 3) {
            handleLogKey(key);
        } else if (this.state == 4) {
            handleWaitKey(key);
        } else if (this.state == 5) {
            handleConfirmKey(key);
        }
    }

    /**
     * Reached only after the player-left message; unlike key 22 in the slot view, it leaves
     * without calling stopBattle.
     */
    private void handleConfirmKey(int key) {
        if (key == 5 || key == 21 || key == 22) {
            this.owner.removeScene(20);
            this.owner.changeScene(returnScreen);
        }
    }

    private void handleWaitKey(int key) {
        if (GameMenu.handleKey(key)) {
            this.state = 3;
        }
    }

    /**
     * Runs in state 3; selectedSlot follows the list cursor, so it names the highlighted slot.
     */
    private void handleLogKey(int key) {
        if (key == 5 || key == 21) {
            byte selected = DressUpScreen.selectedSlot;
            // Slot 8 is not read from equipment. It describes the creature (subState 0 or 1) or
            // the card (any other subState), and only when getSubMode is 1; otherwise the key does
            // nothing.
            if (selected == 8) {
                if (PlayerState.getSubMode() == 1) {
                    byte subState = PlayerState.getSubState();
                    StringBuffer info;
                    if (subState == 0 || subState == 1) {
                        info = CreatureInfoFormatter.describeCreature(PlayerState.getMenu(), subState);
                    } else {
                        info = CreatureInfoFormatter.describeCard(PlayerState.getScreen());
                    }
                    GameMenu.showMessage(info.toString());
                    this.state = 4;
                }
            } else {
                Item2 item = DressUpScreen.equipment[selected];
                // An empty slot, null or with code 0, opens no message and the view stays in state
                // 3.
                if (item != null && item.code != 0) {
                    short code = item.code;
                    StringBuffer info = GameMenu.buildItemInfo(StringCache.getText(code),
                            GameMenu.getLocalizedText(code), item, false);
                    GameMenu.showMessage(info.toString(), Item2.rarityColor(item));
                    this.state = 4;
                }
            }
        } else if (key == 22) {
            // Key 22 clears the selection, removes scene 20 and switches to returnScreen.
            stopBattle();
            this.owner.removeScene(20);
            this.owner.changeScene(returnScreen);
        } else if (key == 10) {
            // Key 10 rebuilds the log from the status text, then "/m", then the durability line,
            // wraps it to the screen width less 20 pixels and switches to the log view.
            StringBuffer statusText = PlayerState.buildStatusText();
            String capName = GameMenu.formatDurability(PlayerState.getMode(), PlayerState.getCaption());
            statusText.append("/m");
            statusText.append(new StringBuffer("Брак:").append(capName).toString());
            this.logLines = RenderUtil.wrapText(statusText.toString(),
                    RenderUtil.defaultFont, GameData.screenWidth - 20);
            this.state = 0;
        } else {
            GameMenu.handleListNav(key);
            DressUpScreen.selectedSlot = (byte) GameMenu.cursorRow;
        }
    }

    private void handleListKey(int key) {
        // In the log view, keys 5, 21 and 22 all go back to the slot view.
        if (key == 5 || key == 21 || key == 22) {
            this.state = 3;
        } else if (key == 3) {
            if (this.scrollOffset > 0) {
                this.scrollOffset--;
            }
        } else if (key == 1 && this.scrollOffset + GameMenu.pageRows < this.logLines.length) {
            this.scrollOffset++;
        }
    }

    public final void paint(Graphics g) {
        // States 1 and 2 show only the wait dialog; states 3 and 4 share the slot view, with 4
        // adding the detail message.
        if (this.state != 1 && this.state != 2) {
            if (this.state == 5) {
                GameMenu.drawMessage(g);
            } else if (this.state == 0) {
                paintLog(g);
            } else {
                paintResult(g);
                if (this.state == 4) {
                    paintDone(g);
                }
            }
        } else {
            GameMenu.drawWaitDialog(g);
        }
    }

    private void paintLog(Graphics g) {
        GameMenu.drawHeader(g, battleTitle, null);
        GameMenu.drawPanel(g, (byte) 1, 0, 22,
                GameData.screenWidth, GameData.screenHeight - 42, 600379);
        RenderUtil.drawStripedBackground(g, 3, 28,
                GameData.screenWidth - 6, GameMenu.pageRows * 21 + 1,
                21, new byte[]{0, 1});
        g.setColor(16777215);
        // Draws at most pageRows lines starting at scrollOffset, 21 pixels apart from y 28, so
        // line i lands at 28 + (i - scrollOffset) * 21.
        for (int i = this.scrollOffset; i < this.logLines.length && i < this.scrollOffset + GameMenu.pageRows; i++) {
            g.drawString(this.logLines[i], 10, 28 + (i - this.scrollOffset) * 21, 20);
        }
        // The arrow near the top appears when lines are hidden above; the one below the last row
        // appears when lines remain below.
        if (this.scrollOffset > 0) {
            UiImages.drawArrowDown(g, GameData.screenWidth - 4 - 12, 28);
        }
        if (this.scrollOffset + GameMenu.pageRows < this.logLines.length) {
            UiImages.drawArrowUp(g, GameData.screenWidth - 4 - 12,
                    28 + GameMenu.pageRows * 21);
        }
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        GameMenu.drawMarquee(g);
        GameMenu.drawHint(g, "Назад", 4456259);
        g.setColor(930922);
        g.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
        g.setColor(4948694);
        g.drawLine(0, GameData.screenHeight - 20,
                GameData.screenWidth, GameData.screenHeight - 20);
        GameMenu.drawBottomBar(g);
    }

    private static void paintDone(Graphics g) {
        GameMenu.drawMessage(g);
    }

    private static void paintResult(Graphics g) {
        SaveHeader card = null;
        ItemRecord creature = null;
        // Picks the same creature or card as key 5 in handleLogKey; both stay null unless
        // getSubMode is 1.
        if (PlayerState.getSubMode() == 1) {
            byte subState = PlayerState.getSubState();
            if (subState == 0 || subState == 1) {
                creature = PlayerState.getMenu();
            } else {
                card = PlayerState.getScreen();
            }
        }
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        GameMenu.drawHeader(g, battleTitle, null);
        DressUpScreen.drawSlots(g, creature, card);
        // The clip is reset again after drawSlots so the footer covers the full screen whatever
        // clip drawSlots left.
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        g.setColor(5937151);
        g.drawString("0 - средства", GameData.screenWidth - 4 - 6,
                GameData.screenHeight - 40 - RenderUtil.fontHeight, 40);
        GameMenu.drawMarquee(g);
        GameMenu.drawHint(g, "ОК - инфо 1 - вперёд 3 - назад", 4456259);
        g.setColor(930922);
        g.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
        g.setColor(4948694);
        g.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
        GameMenu.drawBottomBar(g);
    }

    public static void setBattleId(int id) {
        battleId = id;
    }

    public static void setBattleTitle(String title) {
        battleTitle = title;
    }

    public static void setReturnScreen(int screen) {
        returnScreen = screen;
    }
}
