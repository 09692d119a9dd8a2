/*
 * Runs a quest list screen as a state machine driven by update, handleKey and paint. enter sets
 * state 6. update then clears the quest flag, sends a request and waits in state 1 until
 * BattleData has quests, which leads to the menu (0) or to a "Невозможно" message (7). Confirming
 * in the menu builds a reward prompt (2). Confirming the prompt sends an accept and waits (3); the
 * result message (4) then returns to the menu or to state 7. GameMenu.cursorRow is the shared
 * index into BattleData's quest list throughout.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Задания квесты
public final class QuestScreen2 extends Screen {

    private SceneManager2 owner;
    private byte state;
    /**
     * Indexed by the result code from BattleData. Codes 0 to 4 pick an entry, and codes 0 and 2
     * share the same text. Any other code shows "Неожиданная ошибка".
     */
    private final String[] messages = {
        "Квест выполнен!",
        "Список полон",
        "Квест выполнен!",
        "Пакет полон",
        "Квест уже взят!"
    };
    /**
     * Card row passed to GameMenu.setCards and also drawn by drawBackground.
     */
    public static final byte[] sequence = {19, 1};

    public QuestScreen2(SceneManager2 owner) {
        this.owner = owner;
        // enter replaces this value with 6, so this initial state matters only if update runs
        // before enter.
        this.state = 1;
    }

    public final void enter() {
        GameMenu.message = "";

        // Starts with an empty page until the quest list arrives.
        GameMenu.setPageSizeReset(true, (short) 0, (byte) 21);
        state = 6;
        RenderUtil.frameTick = 0;
        GameMenu.setCards(sequence);
    }

    public final void update() {
        // State 6 lasts one update: it sends the request once and then polls in state 1.
        if (state == 6) {
            state = 1;
            RenderUtil.frameTick = 0;
            BattleData.setQuestActive(false);
            PacketRouter.sendShortByte(PlayerState2.getInstance().stage, SceneManager2.getSessionId(), (byte) 0);
        } else if (state == 1) {
            // Keeps returning on each update until quest data is present.
            if (!BattleData.hasQuests()) {
                return;
            }
            GameMenu.setCards(sequence);
            GameMenu.setPageSizeReset(true, BattleData.getQuestCount(), (byte) 21);

            GameMenu.setupMarquee();
            updateInfoText();
            // An empty list goes to state 7, where any key that dismisses the message returns to
            // the menu.
            if (BattleData.getQuestCount() > 0) {
                state = 0;
            } else {
                GameMenu.showMessage("Невозможно");
                state = 7;
            }
        } else if (state == 3) {
            // Waits here on every update until the accept result is ready.
            if (!BattleData.isResultReady()) {
                return;
            }
            byte result = BattleData.getResultCode();
            // On success the quest at the cursor is selected before its row is removed, and the
            // info text is then refreshed for whichever row the cursor now points at.
            if (result == 0) {
                BattleData.selectQuest((int) GameMenu.cursorRow);
                GameMenu.removeItem();
                updateInfoText();
            }
            StringBuffer buf = new StringBuffer();
            if (result < messages.length && result >= 0) {
                buf.append(messages[result]);
            } else {
                buf.append("Неожиданная ошибка");
            }
            GameMenu.showMessage(buf.toString());
            state = 4;
            // Once the last quest is gone, the quest state is reset for this session.
            if (BattleData.getQuestCount() == 0) {
                BattleData.resetQuest(SceneManager2.getSessionId(), (byte) 0);
            }
        }
    }

    /**
     * Reads the quest at cursorRow, so the cursor must point to a valid row whenever the count is
     * positive.
     */
    private static void updateInfoText() {
        if (BattleData.getQuestCount() > 0) {
            HeroRecord quest = BattleData.getQuest((int) GameMenu.cursorRow);
            GameMenu.message = quest.title;
        } else {
            GameMenu.message = "Невозможно!";
        }
    }

    /**
     * States 1, 3 and 6 ignore keys while waiting for data.
     */
    public final void handleKey(int key) {
        if (state == 0) {
            handleMenuKey(key);
        } else if (state == 2) {
            handleSelect(key);
        } else if (state == 4) {
            handleResult(key);
        } else if (state == 7 && GameMenu.handleKey(key)) {
            state = 0;
        }
    }

    private void handleResult(int key) {
        if (GameMenu.handleKey(key)) {
            // The decision uses GameMenu.itemCount, which already reflects any row removed on
            // success.
            if (GameMenu.itemCount > 0) {
                state = 0;
            } else {
                GameMenu.showMessage("Невозможно");
                state = 7;
            }
        }
    }

    private void handleSelect(int key) {
        // Keys 5 and 21 both confirm. The `|` operator evaluates both comparisons.
        if (key == 5 | key == 21) {
            BattleData.setRewardPending(false);
            short row = (short) GameMenu.cursorRow;
            short questId = BattleData.getQuestId(row);
            PacketRouter.sendQuestAccept(PlayerState2.getInstance().stage, SceneManager2.getSessionId(), questId);
            state = 3;
            RenderUtil.frameTick = 0;
        } else if (GameMenu.handleBackKey(key)) {
            state = 0;
        }
    }

    private void handleMenuKey(int key) {
        // Confirming with an empty list does nothing and falls out of the method.
        if (key == 5 | key == 21) {
            if (BattleData.getQuestCount() > 0) {
                showQuestReward();
                return;
            }
        } else if (key == 22) {
            owner.removeScene(2);
            owner.changeScene(0);
        } else if (key == 2) {
            owner.removeScene(2);
            owner.setScene(14);
        } else {
            GameMenu.handleListNav(key);
        }
    }

    private void showQuestReward() {
        byte questId = (byte) GameMenu.cursorRow;
        HeroRecord quest = BattleData.getQuest(questId);

        StringBuffer buf;
        (buf = new StringBuffer()).append(BattleData.getQuestName(questId));
        buf.append("/m");
        buf.append(quest.title);
        if (quest.countSlotsA() > 0) {
            buf.append("/m");
            buf.append("/m");
            buf.append("Награда");
            // Walks five fixed slots. A slot with price 0 is empty and skipped, and price is the
            // id passed to both StringCache and ObjectCache.
            for (int i = 0; i < 5; i++) {
                Slot2 slot = quest.slotsA[i];
                if (slot.price > 0) {
                    buf.append("/m");
                    buf.append(StringCache.getText(slot.price));
                    SceneData info = ObjectCache.getById(slot.price);
                    // The subclass name is added only for a positive direction other than 3.
                    if (info.direction > 0 & info.direction != 3) {
                        buf.append("/");
                        buf.append(GameMenu.getSubclassName(info.animFrame, info.direction));
                    }
                    buf.append("*");
                    buf.append(slot.quantity);
                }
            }
        }
        if (quest.countSlotsB() > 0) {
            buf.append("/m");
            buf.append("/m");
            // One reward gets the plain heading; several get the choose-a-reward heading.
            if (quest.countSlotsB() == 1) {
                buf.append("Награда");
            } else if (quest.countSlotsB() > 1) {
                buf.append("Выбери награду");
            }
            for (int i = 0; i < 5; i++) {
                Slot2 itemInfo = quest.slotsB[i];
                if (itemInfo.price > 0) {
                    buf.append("/m");
                    buf.append(StringCache.getText(itemInfo.price));
                    SceneData baseItm = ObjectCache.getById(itemInfo.price);
                    if (baseItm.direction > 0 & baseItm.direction != 3) {
                        buf.append("/");
                        buf.append(GameMenu.getSubclassName(baseItm.animFrame, baseItm.direction));
                    }
                    buf.append("*");
                    buf.append(itemInfo.quantity);
                }
            }
        }
        // rewardMoney is shown as money and rewardExp as experience; either one alone is enough to
        // add this line.
        if (quest.rewardMoney > 0 || quest.rewardExp > 0) {
            buf.append("/m");
            buf.append("Квест выполнен!");
            // When money is present, experience is appended after it; experience alone uses its
            // own label.
            if (quest.rewardMoney > 0) {
                buf.append("Деньги ");
                buf.append(GameMenu.formatMoney(quest.rewardMoney));
                if (quest.rewardExp > 0) {
                    buf.append(" полученый опыт").append(quest.rewardExp);
                }
            } else if (quest.rewardExp > 0) {
                buf.append("Опыт ").append(quest.rewardExp);
            }
        }
        GameMenu.showPrompt(buf.toString());
        // State 2 routes the next key to handleSelect, which either sends the accept or goes back
        // to the menu.
        state = 2;
    }

    public final void paint(Graphics g) {
        drawBackground(g);
        // Waiting states draw the wait dialog over the list. State 0 shows only the list.
        if (state == 1 || state == 3 || state == 6) {
            GameMenu.drawWaitDialog(g);
        } else {
            if (state == 4 || state == 7) {
                GameMenu.drawMessage(g);
            } else if (state == 2) {
                GameMenu.drawPrompt(g);
            }
        }
    }

    private static void drawBackground(Graphics g) {
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        GameMenu.drawCardRow(g, sequence);
        GameMenu.drawPanel(g, (byte) 1, 0, 22, GameData.screenWidth, GameData.screenHeight - 42, 0x9293B);
        // Height of the striped list area: with 5 page rows it is 5 * 21 + 1 = 106 pixels, striped
        // in 21-pixel bands.
        int rowH = GameMenu.pageRows * 21 + 1;
        RenderUtil.drawStripedBackground(g, 3, 28, GameData.screenWidth - 6, rowH, 21, new byte[]{0, 1});
        GameMenu.drawScrollList(g, BattleData.getQuestNames(), null);
        GameMenu.drawMarquee(g);
        GameMenu.drawHint(g, "ОК - просмотр 1 - вперёд 3 - назад", 0x43FF43);
        g.setColor(0xE346A);
        // Fills a 20-pixel bar along the bottom edge, with a line at its top.
        g.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
        g.setColor(0x4B82D6);
        g.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
        GameMenu.drawBottomBar(g);
    }
}
