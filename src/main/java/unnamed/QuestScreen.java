/*
 * Runs the quest-turn-in dialog as a state machine that moves among the values 7, 0, 3, 5, 6, 4, 2
 * and 8. enter sets state 7, and the next update sends the opening request. State 0 then waits
 * until BattleData has quests and builds selectedIdx, which maps list rows to quest indexes.
 * handleKey routes each key by state. From the list, a quest goes through a confirm prompt and an
 * optional reward choice, then submitQuest sends the request. State 4 polls for the result and
 * shows it. paint always draws the quest list and puts the overlay for the current state on top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class QuestScreen
extends Screen {
    /**
     * These entries are indexed by the reward result code from BattleData, so codes 0..4 have text
     * and update guards any other value.
     */
    private final String[] messages = new String[]{"\u041a\u0432\u0435\u0441\u0442 \u0432\u044b\u043f\u043e\u043b\u043d\u0435\u043d!", "\u041d\u0435\u0443\u0434\u0430\u0447\u0430", "\u041a\u0432\u0435\u0441\u0442 \u043d\u0435 \u0437\u0430\u0432\u0435\u0440\u0448\u0451\u043d", "\u0420\u044e\u043a\u0437\u0430\u043a \u043f\u043e\u043b\u043e\u043d", "\u041a\u0432\u0435\u0441\u0442\u043e\u0432\u044b\u0435 \u0432\u0435\u0449\u0438 \u043d\u0435 \u0432 \u0440\u044e\u043a\u0437\u0430\u043a\u0435"};
    private SceneManager2 host;
    /**
     * State values: 7 means the opening request is pending, 0 waits for quests, 3 is the list, 5
     * the confirm prompt, 6 the reward choice, 4 waits for the result, 2 a message, and 8 the
     * no-quest message.
     */
    private byte state;
    /**
     * Row r of the menu maps to selectedIdx[r], the index of the r-th available quest in
     * BattleData.
     */
    private int[] selectedIdx;

    public QuestScreen(SceneManager2 host) {
        this.host = host;
        this.state = 0;
    }

    public final void enter() {
        // The page size starts at 0 rows of 21 pixels until the quest list arrives.
        GameMenu.setPageSizeReset(true, (short)0, (byte)21);
        this.state = 7;
        RenderUtil.frameTick = 0;
        GameMenu.setCards(QuestScreen2.sequence);
        GameMenu.cardSelected = 1;
    }

    public final void update() {
        // State 7 lasts one tick. That tick clears the quest-open flag, sends stage, session and
        // byte 1, and moves to state 0 to wait for the reply.
        if (this.state == 7) {
            this.state = 0;
            RenderUtil.frameTick = 0;
            BattleData.setQuestOpen(false);
            PlayerState2 ps = PlayerState2.getInstance();
            PacketRouter.sendShortByte(ps.stage, SceneManager2.getSessionId(), (byte)1);
            return;
        }
        if (this.state == 0) {
            if (!BattleData.hasQuests()) return;
            {
                // The card row is set again here because the quest data has now arrived.
                GameMenu.setCards(QuestScreen2.sequence);
                GameMenu.cardSelected = 1;
            }
            byte available = 0;
            // The first pass only counts available quests so the page size and the array length
            // match exactly. The second pass fills the array in the same order. For example,
            // availability [no, yes, yes] gives selectedIdx {1, 2}.
            for (int i = 0; i < BattleData.questCount(); ++i) {
                if (!BattleData.isAvailable(i)) continue;
                ++available;
            }
            GameMenu.setPageSizeReset(true, available, (byte)21);
            GameMenu.setupMarquee();
            if (available > 0) {
                this.selectedIdx = new int[available];
                byte s = 0;
                for (int i = 0; i < BattleData.questCount(); ++i) {
                    if (!BattleData.isAvailable(i)) continue;
                    this.selectedIdx[s++] = i;
                }
                this.updateTitle();
                this.state = 3;
                return;
            }
            // When no quest is available, the screen goes to state 8 and shows a message, which
            // handleDoneKey later dismisses back to state 3.
            this.updateTitle();
            GameMenu.showMessage("\u041a\u0432\u0435\u0441\u0442 \u0443\u0436\u0435 \u0432\u044b\u043f\u043e\u043b\u043d\u0435\u043d");
            this.state = 8;
            return;
        }
        // Only state 4, entered after submitQuest, polls for a result, and it does nothing until
        // BattleData reports the reward ready.
        if (this.state != 4) return;
        if (!BattleData.isRewardReady()) return;
        byte result = BattleData.getRewardResult();
        String title = BattleData.getQuestTitle(this.selectedIdx[GameMenu.cursorRow]);
        // Result 0 is success. The quest is completed and its row removed before the title is
        // refreshed, so the refresh reflects the shortened list. The message then joins the first
        // message, the gold and the xp, with "/m" between parts as in showText.
        if (result == 0) {
            BattleData.completeQuest(this.selectedIdx[GameMenu.cursorRow]);
            GameMenu.removeItem();
            this.updateTitle();
            StringBuffer body = new StringBuffer();
            body.append(this.messages[result]);
            body.append("/m");
            body.append("\u0414\u0435\u043d\u044c\u0433\u0438*");
            body.append(BattleData.getRewardGold());
            body.append("/m");
            body.append("\u041e\u043f\u044b\u0442*");
            body.append(BattleData.getRewardXp());
            PlayerState2 ps2 = PlayerState2.getInstance();
            PlayerStats storage = ps2.storage;
            // The reward gold is added to storage, and storage weight is overwritten rather than
            // added to.
            storage.addValue(BattleData.getRewardGold());
            storage.weight = BattleData.getRewardWeight();
            this.showText(title, body.toString());
            // When more quests remain, selectedIdx is rebuilt with the same count-then-fill
            // pattern and the quest list is requested again with byte 0.
            if (BattleData.hasMoreQuests()) {
                byte sel = 0;
                for (int i = 0; i < BattleData.questCount(); ++i) {
                    if (!BattleData.isAvailable(i)) continue;
                    ++sel;
                }
                if (sel > 0) {
                    this.selectedIdx = new int[sel];
                    byte s = 0;
                    for (int i = 0; i < BattleData.questCount(); ++i) {
                        if (!BattleData.isAvailable(i)) continue;
                        this.selectedIdx[s++] = i;
                    }
                }
                BattleData.loadQuests(SceneManager2.getSessionId(), (byte)0);
            }
        } else {
            StringBuffer msg = new StringBuffer();
            // A result outside 0..messages.length-1 falls back to the fixed error text instead of
            // indexing out of range.
            if (result < this.messages.length && result >= 0) {
                msg.append(this.messages[result]);
            } else {
                msg.append("\u041d\u0435\u043e\u0436\u0438\u0434\u0430\u043d\u043d\u0430\u044f \u043e\u0448\u0438\u0431\u043a\u0430");
            }
            this.showText(title, msg.toString());
        }
    }

    /**
     * This needs selectedIdx built and cursorRow inside it whenever itemCount is non-zero. The
     * chosen text ends up in GameMenu.message.
     */
    private void updateTitle() {
        String title;
        if (GameMenu.itemCount == 0) {
            title = "\u041a\u0432\u0435\u0441\u0442\u043e\u0432 \u043d\u0435\u0442";
        } else {
            HeroRecord sel = BattleData.getQuest(this.selectedIdx[GameMenu.cursorRow]);
            title = sel.title;
        }
        GameMenu.message = title;
    }

    /**
     * Keys are ignored in the waiting states 7, 0 and 4.
     */
    public final void handleKey(int key) {
        if (this.state == 3) {
            this.handleListKey(key);
            return;
        }
        if (this.state == 2) {
            this.handleConfirmKey(key);
            return;
        }
        if (this.state == 5) {
            this.showRewards(key);
            return;
        }
        if (this.state == 6) {
            this.handleInfoKey(key);
            return;
        }
        if (this.state != 8) return;
        this.handleDoneKey(key);
    }

    private void handleInfoKey(int key) {
        // Keys 21 and 5 submit the highlighted reward choice. Key 3 moves up and key 1 moves down.
        // Any other key does nothing.
        if (key != 21 && key != 5) {
            if (key == 3) {
                GameMenu.moveUp();
            } else if (key == 1) {
                GameMenu.moveDown();
            }
            return;
        }
        this.submitQuest();
    }

    private void submitQuest() {
        // The request carries the stage, the session narrowed to short, the quest rank, and the
        // slot that findSlot returns for the selected reward row. The screen then waits in state
        // 4.
        HeroRecord sel = BattleData.getQuest(this.selectedIdx[GameMenu.cursorRow]);
        BattleData.setQuestBusy(false);
        PlayerState2 ps2 = PlayerState2.getInstance();
        int stage = ps2.stage;
        int session = SceneManager2.getSessionId();
        short rank = sel.rank;
        byte slot = sel.findSlot(GameMenu.getSelectedRow());
        PacketRouter.sendShortPairByte(stage, (short) session, rank, slot);
        this.state = 4;
        RenderUtil.frameTick = 0;
    }

    /**
     * The message stays on screen until GameMenu.handleKey reports it closed. Then an empty list
     * goes to state 8 and a non-empty one returns to the list.
     */
    private void handleConfirmKey(int key) {
        if (!GameMenu.handleKey(key)) return;
        if (GameMenu.itemCount == 0) {
            GameMenu.showMessage("\u041a\u0432\u0435\u0441\u0442 \u0443\u0436\u0435 \u0432\u044b\u043f\u043e\u043b\u043d\u0435\u043d");
            this.state = 8;
            return;
        }
        this.state = 3;
    }

    private void handleDoneKey(int key) {
        // Only keys 5, 21 and 22 close the message.
        if (!(key == 5 | key == 21 | key == 22)) return;
        this.state = 3;
    }

    private void handleListKey(int key) {
        // Confirming an available quest shows its confirm text in a prompt (state 5). A quest that
        // isn't available shows its block reason as a message instead.
        if (key == 5 || key == 21) {
            if (GameMenu.itemCount <= 0) return;
            // A row mapped to -1 is ignored.
            if (this.selectedIdx[GameMenu.cursorRow] == -1) return;
            String title = BattleData.getQuestTitle(this.selectedIdx[GameMenu.cursorRow]);
            if (BattleData.isAvailable(this.selectedIdx[GameMenu.cursorRow])) {
                String info = BattleData.getConfirmText(this.selectedIdx[GameMenu.cursorRow]);
                StringBuffer body = new StringBuffer();
                body.append(title);
                body.append("/m");
                body.append(info);
                GameMenu.showPrompt(body.toString());
                this.state = 5;
                return;
            }
            String reason = BattleData.getBlockReason(this.selectedIdx[GameMenu.cursorRow]);
            this.showText(title, reason);
            return;
        }
        // Key 22 closes the quest scene 14 and changes to scene 0, key 0 sets scene 2, and every
        // other key is passed to list navigation.
        if (key == 22) {
            this.host.removeScene(14);
            this.host.changeScene(0);
            return;
        }
        if (key == 0) {
            this.host.setScene(2);
            return;
        }
        GameMenu.handleListNav(key);
    }

    private void showRewards(int key) {
        // The back key returns to the list before any confirm key is considered.
        if (GameMenu.handleBackKey(key)) {
            this.state = 3;
            return;
        }
        if (key != 5 && key != 21) return;
        HeroRecord q = BattleData.getQuest(this.selectedIdx[GameMenu.cursorRow]);
        // When the quest has no positive-price slots in either list, confirming submits straight
        // away without a reward menu.
        if (!(q.countSlotsA() == 0 & q.countSlotsB() == 0)) {
            StringBuffer detail = new StringBuffer();
            if (q.countSlotsA() > 0) {
                // Index 0 holds the header and each remaining entry is one slot of slotsA with a
                // positive price. Each entry is the text looked up by that price plus "*" and the
                // quantity, so the array length is countSlotsA plus one.
                String[] aStrings = new String[q.countSlotsA() + 1];
                aStrings[0] = "\u041d\u0430\u0433\u0440\u0430\u0434\u0430";
                int si = 1;
                for (int i = 0; i < 5; ++i) {
                    Slot2 slot = q.slotsA[i];
                    if (slot.price <= 0) continue;
                    aStrings[si] = StringCache.getText(slot.price);
                    String txt = aStrings[si];
                    aStrings[si++] = String.valueOf(txt) + "*" + slot.quantity;
                }
                GameMenu.openWithFlag(aStrings, (byte)0, true);
            }
            {
                if (q.countSlotsB() > 0) {
                    if (q.countSlotsA() > 0) {
                        detail.append("/m");
                        detail.append("/m");
                    }
                    String[] bStrings = new String[q.countSlotsB() + 1];
                    // The header text depends on whether slotsB holds one reward or several.
                    if (q.countSlotsB() == 1) {
                        bStrings[0] = "\u041d\u0430\u0433\u0440\u0430\u0434\u0430";
                    } else if (q.countSlotsB() > 1) {
                        bStrings[0] = "\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u043d\u0430\u0433\u0440\u0430\u0434\u0443";
                    }
                    int bi = 1;
                    int defaultSel = -1;
                    for (int i = 0; i < 5; ++i) {
                        Slot2 slot = q.slotsB[i];
                        if (slot.price <= 0) continue;
                        bStrings[bi] = StringCache.getText(slot.price);
                        SceneData so = ObjectCache.getById(slot.price);
                        // When direction is positive and not 3, the entry gets "/" followed by the
                        // subclass name for its animFrame and direction.
                        if (so.direction > 0 & so.direction != 3) {
                            String txt = bStrings[bi];
                            bStrings[bi] = String.valueOf(txt) + "/";
                            txt = bStrings[bi];
                            bStrings[bi] = String.valueOf(txt) + GameMenu.getSubclassName(so.animFrame, so.direction);
                        }
                        String txt = bStrings[bi];
                        bStrings[bi++] = String.valueOf(txt) + "*" + slot.quantity;
                        if (defaultSel == -1) {
                            // Takes the first slot whose animFrame is 3 or the storage primary and
                            // whose direction is 3 or the storage secondary. It keeps the menu
                            // row of that slot.
                            if (!(so.animFrame == 3 | so.animFrame == PlayerState2.getInstance().storage.primary) || !(so.direction == 3 | so.direction == PlayerState2.getInstance().storage.secondary)) continue;
                            // bi has already moved past this entry and row 0 is the header, so bi
                            // - 2 is the zero-based option. For example, if the third reward
                            // matches, bi goes from 3 to 4 and defaultSel becomes 2.
                            defaultSel = bi - 2;
                        }
                    }
                    // When no reward matches the storage values, the first option is preselected.
                    if (defaultSel == -1) {
                        defaultSel = 0;
                    }
                    if (q.countSlotsB() > 0) {
                        GameMenu.open(bStrings, q.countSlotsB());
                        GameMenu.selectedOption = (byte)defaultSel;
                    }
                }
            }
            // State 6 hands keys to handleInfoKey, which moves through the options or submits the
            // chosen one.
            this.state = 6;
            return;
        }
        this.submitQuest();
    }

    /**
     * The title and body are joined with "/m". State 2 then holds the message until
     * handleConfirmKey sees it closed.
     */
    private void showText(String a, String b) {
        StringBuffer txt = new StringBuffer();
        txt.append(a);
        txt.append("/m");
        txt.append(b);
        GameMenu.showMessage(txt.toString());
        this.state = 2;
    }

    public final void paint(Graphics g) {
        QuestScreen.renderList(g);
        // Each state draws its overlay on top of the list: the waiting states 7, 0 and 4 show the
        // wait dialog, 2 and 8 the message, 5 the prompt, and 6 the reward box.
        if (this.state == 7 || this.state == 0 || this.state == 4) {
            GameMenu.drawWaitDialog(g);
            return;
        }
        if (this.state == 2 || this.state == 8) {
            GameMenu.drawMessage(g);
            return;
        }
        if (this.state == 5) {
            GameMenu.drawPrompt(g);
            return;
        }
        if (this.state != 6) return;
        QuestScreen.renderDone(g);
    }

    private static void renderDone(Graphics g) {
        // When the dismissed flag is set, the message is drawn in place of reward box 0.
        if (GameMenu.isDismissed()) {
            GameMenu.drawMessage(g);
            return;
        }
        GameMenu.drawBox(g, 0);
    }

    private static void renderList(Graphics g) {
        GameMenu.drawCardRow(g, QuestScreen2.sequence);
        // The panel starts at y 22 and leaves 42 pixels at the bottom for the hint and the bar.
        // The striped area is pageRows rows of 21 pixels plus one.
        int lineY = GameData.screenHeight - 42;
        GameMenu.drawPanel(g, (byte)1, 0, 22, GameData.screenWidth, lineY, 600379);
        int lx = GameData.screenWidth - 6;
        int ly = GameMenu.pageRows * 21 + 1;
        byte[] pal = new byte[2];
        pal[1] = 1;
        RenderUtil.drawStripedBackground(g, 3, 28, lx, ly, 21, pal);
        // The names are rebuilt every frame with the same availability filter and order as
        // selectedIdx, so the text on row r belongs to selectedIdx[r].
        int cnt = 0;
        for (int i = 0; i < BattleData.getQuestNames().length; ++i) {
            if (!BattleData.isAvailable(i)) continue;
            ++cnt;
        }
        String[] names = new String[cnt];
        int ni = 0;
        for (int i = 0; i < BattleData.getQuestNames().length; ++i) {
            if (!BattleData.isAvailable(i)) continue;
            names[ni++] = BattleData.getQuestNames()[i];
        }
        GameMenu.drawScrollList(g, names, null);
        GameMenu.drawMarquee(g);
        GameMenu.drawHint(g, "\u041e\u041a - \u0438\u043d\u0444\u043e 1 - \u0432\u043f\u0435\u0440\u0451\u0434 3 - \u043d\u0430\u0437\u0430\u0434", 4456259);
        // The bottom 20 pixels are filled and topped with a line before the bottom bar is drawn
        // over them.
        g.setColor(930922);
        g.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
        g.setColor(4948694);
        g.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
        GameMenu.drawBottomBar(g);
    }
}
