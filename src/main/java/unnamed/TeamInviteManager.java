/*
 * Handles team, join, leave and duel requests one outstanding exchange at a time. Each send method
 * clears the GameSettings reply flags, sends a packet whose code byte it also stores in state,
 * shows a toast and sets busy. While busy, processPending routes to a reply handler chosen by
 * state. Each handler reads the reply from GameSettings (enabled plus a mode code, or locked plus
 * a phase), shows a toast or message dialog, and clears busy when the exchange ends. targetId and
 * targetName are set beforehand through the setters and go into the packets and the texts.
 */
package unnamed;

public final class TeamInviteManager {

    /**
     * Code of the last request; it is -1 until a request is sent or setState changes it.
     */
    private static byte state = -1;
    private static int targetId = -1;
    private static String targetName = "";
    private static boolean waiting = false;
    /**
     * True while a reply is awaited; processPending does nothing while it is false.
     */
    private static boolean busy = false;

    /**
     * With waiting false no packet goes out: GameEngine.setStateArg(2, 15) runs at once and busy
     * stays false, so the stored state 17 is never dispatched.
     */
    public static void sendWaitRequest() {
        GameSettings.setLocked(false);
        GameSettings.setEnabled(false);
        GameSettings.setVisible(false);
        if (waiting) {
            PacketRouter.sendIntByte(PlayerState2.getInstance().stage, (byte) 17, getTargetId());
            BattleScreen3.showToast("Подождите… …");
            busy = true;
        } else {
            GameEngine.setStateArg(2, 15);
            busy = false;
        }
        state = 17;
    }

    public static void sendInviteRequest() {
        GameSettings.setEnabled(false);
        GameSettings.setLocked(false);
        // The name table is hidden here, and handleLeaveReply, which state 24 routes to, treats
        // the table showing again as the end of the exchange.
        IdNameTable.setShowing(false);
        PacketRouter.sendIntByte(PlayerState2.getInstance().stage, (byte) 24, targetId);
        BattleScreen3.showToast(new StringBuffer(" Запрос послан, пожалуйста подождите....").append(targetName).append("Обратная связь").toString());
        busy = true;
        state = 24;
    }

    public static void sendJoinRequest() {
        GameSettings.setEnabled(false);
        GameSettings.setLocked(false);
        // Join and leave requests address the target by name; the other requests use targetId.
        PacketRouter.sendStringByte(PlayerState2.getInstance().stage, (byte) 21, targetName);
        BattleScreen3.showToast(new StringBuffer(" Запрос послан, пожалуйста подождите....").append(targetName).append("Обратная связь").toString());
        busy = true;
        state = 21;
    }

    public static void sendLeaveRequest() {
        GameSettings.setEnabled(false);
        GameSettings.setLocked(false);
        PacketRouter.sendStringByte(PlayerState2.getInstance().stage, (byte) 20, targetName);
        BattleScreen3.showToast(new StringBuffer(" Запрос послан, пожалуйста подождите....").append(targetName).append("Обратная связь").toString());
        busy = true;
        state = 20;
    }

    public static void sendBattleRequest() {
        GameSettings.setEnabled(false);
        GameSettings.setLocked(false);
        GameSettings.setVisible(false);
        PacketRouter.sendIntByte(PlayerState2.getInstance().stage, (byte) 16, targetId);
        BattleScreen3.showToast(new StringBuffer(" Вы спрашиваете у ").append(targetName).append(" Поединок!").toString());
        busy = true;
        state = 16;
    }

    /**
     * Routing by code: 17 goes to handleWaitReply, 24 to handleLeaveReply, 21 to handleJoinReply,
     * 20 to handleInviteReply and 16 to handleBattleReply; any other state is ignored and busy
     * stays set.
     */
    public static void processPending() {
        if (busy) {
            if (state == 17) {
                handleWaitReply();
            } else if (state == 24) {
                handleLeaveReply();
            } else if (state == 21) {
                handleJoinReply();
            } else if (state == 20) {
                handleInviteReply();
            } else if (state == 16) {
                handleBattleReply();
            }
        }
    }

    /**
     * Unlike the other handlers, the locked check here is not an else branch, so an enabled reply
     * with mode 0 falls through to it in the same call.
     */
    private static void handleBattleReply() {
        if (GameSettings.isEnabled()) {
            GameSettings.setEnabled(false);
            if (GameSettings.getMode() != 0) {
                byte code = GameSettings.getMode();
                String[] replies = {
                    "Успех ",
                    "Сверхурочное поражение",
                    " Пригласить невозможно, игрока нет в игре.",
                    " Невозможен поединок, игрок занят.",
                    "У вас полная команда",
                    " Вам отказали в приглашение в команду ",
                    " Вы не капитан ",
                    " Вам нельзя на эту локацию ",
                    " Вас не пригласили  на эту карту "
                };
                StringBuffer buffer = new StringBuffer();
                // Code 20 lies past the 9-entry table and has its own text; codes 0 to 8 index the
                // table, so code 4 picks the fifth entry, and any other value, negatives included,
                // gives the generic error.
                if (code == 20) {
                    buffer.append("Невозможен бой, уровень игрока несоответсвует вашему.");
                    GameEngine.showMessage("Невозможен бой, уровень игрока несоответсвует вашему.");
                    GameEngine.setDialogOpen(true);
                } else if (code < replies.length && code >= 0) {
                    buffer.append(replies[code]);
                    GameEngine.showMessage(replies[code]);
                    GameEngine.setDialogOpen(true);
                } else {
                    buffer.append("Неожиданная ошибка");
                    GameEngine.showMessage("Неожиданная ошибка");
                    GameEngine.setDialogOpen(true);
                }
                BattleScreen3.showToast(buffer.toString());
                busy = false;
                return;
            }
        }
        // Once reached, a locked reply ends the exchange whatever the phase; phase 1 also shows
        // the refusal dialog.
        if (GameSettings.isLocked()) {
            GameSettings.setLocked(false);
            if (GameSettings.getPhase() == 1) {
                GameEngine.showMessage(" Вам отказали ");
                GameEngine.setDialogOpen(true);
                busy = false;
                return;
            }
            busy = false;
        }
    }

    private static void handleInviteReply() {
        if (GameSettings.isEnabled()) {
            GameSettings.setEnabled(false);
            if (GameSettings.getMode() != 0) {
                byte code = GameSettings.getMode();
                StringBuffer buffer = new StringBuffer();
                // Codes 9 and 10 have fixed texts that take priority over the GameData.messages
                // lookup, which is bounds-checked as in the other handlers.
                if (code == 9) {
                    buffer.append(" Вы приглашены в команду");
                } else if (code == 10) {
                    buffer.append("Нет ответа от предложения ");
                } else if (code < GameData.messages.length && code >= 0) {
                    buffer.append(GameData.messages[code]);
                } else {
                    buffer.append("Неожиданная ошибка");
                }
                BattleScreen3.showToast(buffer.toString());
                busy = false;
                return;
            }
        } else if (GameSettings.isLocked()) {
            GameSettings.setLocked(false);
            if (GameSettings.getPhase() == 1) {
                GameEngine.showMessage(" Вам отказали ");
                GameEngine.setDialogOpen(true);
            } else if (targetName.length() > 0) {
                BattleScreen3.showToast(new StringBuffer(String.valueOf(targetName)).append("Приглашение принято").toString());
            }
            busy = false;
        }
    }

    private static void handleJoinReply() {
        if (GameSettings.isEnabled()) {
            GameSettings.setEnabled(false);
            if (GameSettings.getMode() != 0) {
                byte code = GameSettings.getMode();
                StringBuffer buffer = new StringBuffer();
                if (code < GameData.messages.length && code >= 0) {
                    buffer.append(GameData.messages[code]);
                } else {
                    buffer.append("Неожиданная ошибка");
                }
                BattleScreen3.showToast(buffer.toString());
                busy = false;
                return;
            }
        } else if (GameSettings.isLocked()) {
            GameSettings.setLocked(false);
            if (GameSettings.getPhase() == 1) {
                GameEngine.showMessage(" Вам отказали ");
                GameEngine.setDialogOpen(true);
            } else if (targetName.length() > 0) {
                BattleScreen3.showToast(new StringBuffer(String.valueOf(targetName)).append("Приглашение принято").toString());
            }
            busy = false;
        }
    }

    private static void handleLeaveReply() {
        if (GameSettings.isEnabled()) {
            GameSettings.setEnabled(false);
            if (GameSettings.getMode() != 0) {
                byte code = GameSettings.getMode();
                StringBuffer buffer = new StringBuffer();
                if (code < GameData.messages.length && code >= 0) {
                    buffer.append(GameData.messages[code]);
                } else {
                    buffer.append("Неожиданная ошибка");
                }
                BattleScreen3.showToast(buffer.toString());
                busy = false;
                return;
            }
        } else if (GameSettings.isLocked()) {
            GameSettings.setLocked(false);
            // In this handler only phase 1 clears busy; any other phase leaves the exchange
            // pending for later polls.
            if (GameSettings.getPhase() == 1) {
                GameEngine.showMessage(" Вам отказали ");
                GameEngine.setDialogOpen(true);
                busy = false;
                return;
            }
        } else if (IdNameTable.isShowing()) {
            IdNameTable.setShowing(false);
            busy = false;
        }
    }

    private static void handleWaitReply() {
        if (GameSettings.isEnabled()) {
            GameSettings.setEnabled(false);
            byte code;
            // Mode 0 shows a waiting toast and keeps busy set; since enabled was just cleared, the
            // toast repeats only when another enabled reply arrives.
            if ((code = GameSettings.getMode()) == 0) {
                BattleScreen3.showToast(new StringBuffer("Подождите").append(targetName).append("Обратная связь … …").toString());
                return;
            }
            StringBuffer buffer = new StringBuffer();
            if (code < GameData.messages.length && code >= 0) {
                buffer.append(GameData.messages[code]);
            } else {
                buffer.append("Неожиданная ошибка");
            }
            BattleScreen3.showToast(buffer.toString());
            busy = false;
        } else if (GameSettings.isLocked()) {
            GameSettings.setLocked(false);
            // Phase 0 runs the same GameEngine.setStateArg(2, 15) call that sendWaitRequest makes
            // directly when not waiting; any other phase is treated as a refusal.
            if (GameSettings.getPhase() == 0) {
                GameEngine.setStateArg(2, 15);
                busy = false;
                return;
            }
            GameEngine.showMessage(" Вам отказали ");
            GameEngine.setDialogOpen(true);
            busy = false;
        }
    }

    public static boolean isBusy() {
        return busy;
    }

    public static void setBusy(boolean value) {
        busy = value;
    }

    private static int getTargetId() {
        return targetId;
    }

    public static void setTargetId(int value) {
        targetId = value;
    }

    public static String getTargetName() {
        return targetName;
    }

    public static void setTargetName(String value) {
        targetName = value;
    }

    public static void setWaiting(boolean value) {
        waiting = value;
    }

    /**
     * Lets callers reset or force the request code that processPending dispatches on, without
     * sending anything.
     */
    public static void setState(byte value) {
        state = value;
    }
}
