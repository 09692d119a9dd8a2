/*
 * Runs a quiz with three categories as a state machine. State 0 lists the categories; choosing one
 * shows its prompt (1), and accepting sends a question request and waits (2). When questions
 * arrive, category 0 first shows its cost (6), while the others open the first question at once
 * (3). Each confirmed option is stored in answers. After the last question the answers are sent
 * and the screen waits (4). The reply's row outcomes and totals then appear (5), and a key returns
 * to the list. Failed requests also land in state 5, with text from resultMessages.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class QuestionScreen extends Screen {
    private SceneManager2 controller;
    /**
     * Highlighted category. It is also the first index into resultMessages and the category byte
     * sent with both requests.
     */
    private int selectedCategory;
    private static final String[] categoryNames = {
            "\u0414\u0435\u043d\u044c\u0433\u0438",
            "\u0412\u043e\u043f\u0440\u043e\u0441",
            "\u0411\u0435\u0441\u043f\u043b\u0430\u0442\u043d\u043e"
    };
    /**
     * Step: 0 category list, 1 prompt, 2 waiting for questions, 3 answering, 4 waiting for the
     * answer check, 5 showing a result, 6 showing the cost.
     */
    private byte state;
    /**
     * Position of the question on screen. It is reset to 0 when questions arrive and is advanced
     * only while a next question exists.
     */
    private byte questionIndex;
    /**
     * Option index chosen for each question, sized to the question count when the questions arrive
     * and sent as a whole.
     */
    private byte[] answers;
    /**
     * One array per category, indexed by the result code of the question request. Entry 0 is never
     * read, because code 0 takes the success path.
     */
    private static final String[][] resultMessages;

    static {
        String[][] msgs = new String[3][];
        msgs[0] = new String[]{
                "\u0423\u0441\u043f\u0435\u0445",
                "\u041d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u043e Q \u0434\u0435\u043d\u0435\u0433",
                "\u041d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u043e \u0432\u043e\u043f\u0440\u043e\u0441\u043e\u0432",
                "\u041f\u0440\u043e\u0431\u043b\u0435\u043c\u044b \u0441 \u0441\u0435\u0440\u0432\u0435\u0440\u043e\u043c, \u0443\u0441\u043b\u0443\u0433\u0430 \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u043d\u0430"
        };
        msgs[1] = new String[]{
                "\u0423\u0441\u043f\u0435\u0445",
                "\u0423 \u0412\u0430\u0441 \u043d\u0435\u0442 \u0432\u043e\u043f\u0440\u043e\u0441\u0430",
                "\u041d\u0435\u043f\u0440\u0430\u0432\u0438\u043b\u044c\u043d\u043e"
        };
        msgs[2] = new String[]{
                "\u0423\u0441\u043f\u0435\u0445",
                "\u0412\u0440\u041d\u0430\u0447\u0430\u043b\u043e\u0441\u044c \u0432\u0440\u0435\u043c\u044f \u0434\u043b\u044f \u0431\u0435\u0441\u043f\u043b\u0430\u0442\u043d\u044b\u0445 \u043e\u0442\u0432\u0435\u0442\u043e\u0432 \u043d\u0430 \u0432\u043e\u043f\u0440\u043e\u0441\u044b",
                "\u0412\u044b \u043d\u0435 \u043c\u043e\u0436\u0435\u0442\u0435 \u043f\u0440\u043e\u0434\u043e\u043b\u0436\u0430\u0442\u044c \u043e\u0442\u0432\u0435\u0447\u0430\u0442\u044c \u0431\u0435\u0441\u043f\u043b\u0430\u0442\u043d\u043e"
        };
        resultMessages = msgs;
    }

    public QuestionScreen(SceneManager2 scene) {
        this.controller = scene;
        this.selectedCategory = 0;
    }

    /**
     * Every visit starts on the first category in the list state.
     */
    public final void enter() {
        this.selectedCategory = 0;
        this.state = 0;
    }

    public final void update() {
        if (this.state == 2) {
            if (BattleData.hasQuestionResponse()) {
                BattleData.setQuestionResponseReady(false);
                byte rc;
                // On code 0, answers is reallocated and questionIndex reset, so answers from an
                // earlier round are never reused.
                if ((rc = BattleData.getQuestionResult()) == 0) {
                    this.questionIndex = 0;
                    this.answers = new byte[BattleData.getQuestionCount()];
                    // Category 0 shows cost and remaining money first; the first question opens
                    // from state 6 after a key.
                    if (this.selectedCategory == 0) {
                        StringBuffer sb;
                        (sb = new StringBuffer()).append("\u0420\u0430\u0441\u0445\u043e\u0434\u044b ").append("Q \u0434\u0435\u043d\u044c\u0433\u0438").append("*");
                        sb.append(BattleData.getQuestionCost());
                        sb.append(" \u041e\u0441\u0442\u0430\u0442\u043e\u043a").append("Q \u0434\u0435\u043d\u044c\u0433\u0438").append("*");
                        sb.append(BattleData.getRemainingMoney());
                        GameMenu.showMessage(sb.toString(), (byte) 1);
                        this.state = 6;
                    } else {
                        this.showQuestion();
                        this.state = 3;
                    }
                } else {
                    StringBuffer sb = new StringBuffer();
                    // A code inside the category's array picks its message, e.g. category 1 with
                    // code 2 gives that array's third string. Negative codes, and codes past the
                    // end such as 3 in category 1, get the generic text instead.
                    if (rc < resultMessages[this.selectedCategory].length && rc >= 0) {
                        sb.append(resultMessages[this.selectedCategory][rc]);
                    } else {
                        sb.append("\u041d\u0435\u043e\u0436\u0438\u0434\u0430\u043d\u043d\u0430\u044f \u043e\u0448\u0438\u0431\u043a\u0430");
                    }
                    GameMenu.showMessage(sb.toString(), (byte) 1);
                    this.state = 5;
                }
            }
        } else if (this.state == 4 && BattleData.hasAnswerResponse()) {
            BattleData.setAnswerResponseReady(false);
            byte r;
            if ((r = BattleData.getAnswerResult()) == 0) {
                StringBuffer sb;
                (sb = new StringBuffer()).append("\u041e\u0442\u0432\u0435\u0442\u044b: ");
                int experience = 0;
                int reputation = 0;
                byte rowCount = BattleData.getRowCount();
                // Row labels are 1-based. Only rows with status 1 add their experience and
                // reputation, e.g. statuses 1, 0, 1 add rows 0 and 2.
                for (int i = 0; i < rowCount; i++) {
                    if (i > 0) sb.append("/m");
                    if (BattleData.getRowStatus(i) == 1) {
                        sb.append("\u0420\u044f\u0434");
                        sb.append(i + 1);
                        sb.append("\u041f\u0440\u0430\u0432\u0435\u043b\u044c\u043d\u044b\u0435 ");
                        experience += BattleData.getRowExperience(i);
                        reputation += BattleData.getRowReputation(i);
                    } else {
                        sb.append("\u0420\u044f\u0434");
                        sb.append(i + 1);
                        sb.append("\u041d\u0435\u043f\u0440\u0430\u0432\u0435\u043b\u044c\u043d\u044b\u0435 ");
                    }
                }
                // "/m" also separates the two labels from their totals, so each label and each
                // number forms its own segment.
                sb.append("/m");
                sb.append("\u041e\u043f\u044b\u0442 ");
                sb.append("/m");
                sb.append(experience);
                sb.append("/m");
                sb.append("\u0420\u0435\u043f\u0443\u0442\u0430\u0446\u0438\u044f ");
                sb.append("/m");
                sb.append(reputation);
                // Experience in storage is overwritten with BattleData's value, while the row
                // reputation is added to the stored reputation.
                PlayerState2.getInstance().storage.weight = BattleData.getExperience();
                int totalReputation;
                PlayerState2.getInstance().storage.extra = (totalReputation = PlayerState2.getInstance().storage.extra + reputation);
                GameMenu.showMessage(sb.toString(), (byte) 1);
                this.state = 5;
            } else if (r == 1) {
                GameMenu.showMessage("\u041a\u043e\u043b-\u0432\u043e \u043e\u0442\u0432\u0435\u0442\u043e\u0432 ", (byte) 1);
                this.state = 5;
            } else if (r == 2) {
                GameMenu.showMessage("\u0423 \u0412\u0430\u0441 \u043d\u0435\u0442 \u0432\u043e\u043f\u0440\u043e\u0441\u043e\u0432", (byte) 1);
                this.state = 5;
            } else if (r == 3) {
                GameMenu.showMessage("\u041f\u0440\u043e\u0431\u043b\u0435\u043c\u044b \u0441 \u0441\u0435\u0440\u0432\u0435\u0440\u043e\u043c, \u0443\u0441\u043b\u0443\u0433\u0430 \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u043d\u0430", (byte) 1);
                this.state = 5;
            }
        }
    }

    /**
     * Keys are routed by state; states 2 and 4 ignore keys while a reply is awaited.
     */
    public final void handleKey(int keyCode) {
        if (this.state == 0) {
            this.handleMenuKey(keyCode);
        } else if (this.state == 1) {
            this.handleCategoryKey(keyCode);
        } else if (this.state == 5) {
            this.handleResultKey(keyCode);
        } else if (this.state == 3) {
            this.handleAnswerKey(keyCode);
        } else if (this.state == 6) {
            this.handleWaitKey(keyCode);
        }
    }

    /**
     * Confirming or 22 closes the cost message and opens the first question.
     */
    private void handleWaitKey(int keyCode) {
        if (keyCode == 5 || keyCode == 21 || keyCode == 22) {
            this.state = 3;
            this.showQuestion();
        }
    }

    /**
     * 5 or 21 records the highlighted option and then either shows the next question or, after the
     * last one, sends every answer. 22 is ignored, so a round cannot be abandoned midway. Any
     * other key moves the option cursor.
     */
    private void handleAnswerKey(int keyCode) {
        if (keyCode == 5 || keyCode == 21) {
            this.answers[this.questionIndex] = (byte) GameMenu.getOptionIndex();
            if (this.questionIndex + 1 < BattleData.getQuestionCount()) {
                ++this.questionIndex;
                this.showQuestion();
            } else {
                // all questions answered: submit the answers
                BattleData.setAnswerResponseReady(false);
                int stage = PlayerState2.getInstance().stage;
                short sessionId = SceneManager2.getSessionId();
                byte count = BattleData.getQuestionCount();
                // Sends the answers with stage, session, category and question count; update reads
                // the reply in state 4.
                PacketRouter.sendShortBytes(stage, sessionId, (byte) this.selectedCategory, count, this.answers);
                String msg = "\u041f\u0440\u043e\u0432\u0435\u0440\u043a\u0430 \u0440\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442\u043e\u0432!";
                GameMenu.showMessage("\u041f\u0440\u043e\u0432\u0435\u0440\u043a\u0430 \u0440\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442\u043e\u0432!", (byte) 1);
                this.state = 4;
            }
        } else if (keyCode != 22) {
            GameMenu.moveOption(keyCode);
        }
    }

    /**
     * Opens the current question's text and every one of its options as an option menu.
     */
    private void showQuestion() {
        String msg = BattleData.getQuestions()[this.questionIndex].text;
        String[] options = BattleData.getQuestions()[this.questionIndex].options;
        GameMenu.openOptionMenu(msg, options, options.length, 0xFFFFFF);
    }

    private void handleResultKey(int keyCode) {
        // Returns to the category list; the last category stays highlighted.
        if (keyCode == 5 || keyCode == 21 || keyCode == 22) {
            this.state = 0;
        } else if (keyCode == 3) {
            GameMenu.scrollMessageUp();
        } else if (keyCode == 1) {
            GameMenu.scrollMessageDown();
        }
    }

    private void handleCategoryKey(int keyCode) {
        if (keyCode == 5 || keyCode == 21) {
            // Category 1 removes item 4615 on acceptance, the same code showPayPrompt checks with
            // countItem.
            if (this.selectedCategory == 1) {
                PlayerState2.getInstance().removeItem((short) 4615);
            }
            // The flag is cleared before sending, so state 2 waits for this reply.
            BattleData.setQuestionResponseReady(false);
            PacketRouter.requestQuestions(PlayerState2.getInstance().stage, SceneManager2.getSessionId(), (byte) this.selectedCategory);
            this.state = 2;
            RenderUtil.frameTick = 0;
        } else if (keyCode == 22) {
            this.state = 0;
        }
    }

    /**
     * Decides from MainCanvas.gameAction; keyCode is only passed on to handleListKey. Actions 8
     * and 21 prompt for the highlighted category, 22 and 2 leave the screen, and 1 and 6 move the
     * highlight. Any other action is tried as a digit.
     */
    private void handleMenuKey(int keyCode) {
        int va;
        if ((va = MainCanvas.gameAction) == 8 || va == 21) {
            this.showPayPrompt(this.selectedCategory);
        } else if (va != 22 && va != 2) {
            if (va == 1 || va == 6) {
                // When handleListKey returns true the cursor moved, and GameMenu.selectedRow holds
                // the new row.
                if (GameMenu.handleListKey(keyCode, categoryNames.length, 0, this.selectedCategory)) {
                    this.selectedCategory = GameMenu.selectedRow;
                    return;
                }
            } else {
                int digit;
                // A valid digit both highlights that category and opens its prompt in one step.
                if ((digit = MainCanvas.keyToDigit(va, categoryNames.length)) != -1) {
                    this.selectedCategory = digit;
                    this.showPayPrompt(digit);
                }
            }
        } else {
            // Leaving removes scene 4 and switches to scene 0.
            this.controller.removeScene(4);
            this.controller.changeScene(0);
        }
    }

    /**
     * Categories 0 and 2 always prompt. Category 1 prompts only while countItem for 4615 is above
     * 0; otherwise it shows a message in state 5 that returns to the list on a key. Other values
     * change nothing.
     */
    private void showPayPrompt(int category) {
        if (category == 0) {
            GameMenu.showPrompt("\u0417\u0430\u043f\u043b\u0430\u0442\u0438\u0442\u0435 250 Q \u043c\u043e\u043d\u0435\u0442 \u0438 \u043f\u043e\u043b\u0443\u0447\u0435\u0442\u0435 5 \u0432\u043e\u043f\u0440\u043e\u0441\u043e\u0432");
            this.state = 1;
        } else if (category == 1) {
            if (PlayerState2.getInstance().countItem((short) 4615) > 0) {
                GameMenu.showPrompt("\u0417\u0430 \u043f\u0440\u0430\u0432\u0435\u043b\u044c\u043d\u044b\u0439 \u043e\u0442\u0432\u0435\u0442 \u0412\u0430\u043c \u043d\u0430\u0447\u0438\u0441\u043b\u044f\u0442 \u043e\u043f\u044b\u0442 \u0438 \u0440\u0435\u043f\u0443\u0442\u0430\u0446\u0438\u044e!");
                this.state = 1;
            } else {
                GameMenu.showMessage("\u0412\u044b\u0431\u0435\u0440\u0435\u0442\u0435 \u0432\u0430\u0440\u0438\u0430\u043d\u0442", (byte) 1);
                this.state = 5;
            }
        } else if (category == 2) {
            GameMenu.showPrompt("\u0412\u044b \u043c\u043e\u0436\u0435\u0442\u0435 \u0431\u0435\u0441\u043f\u043b\u0430\u0442\u043d\u043e \u043e\u0442\u0432\u0435\u0442\u0435\u0442\u044c \u043d\u0430 5 \u0432\u043e\u043f\u0440\u043e\u0441\u043e\u0432 \u0438 \u0412\u0430\u043c \u0431\u0443\u0434\u0435\u0442 \u0434\u0430\u043d\u043e 4 \u0448\u0430\u043d\u0441\u0430.");
            this.state = 1;
        }
    }

    /**
     * States 1, 4, 5 and 6 draw the category list under the prompt or current message, state 2
     * only the wait dialog, and state 3 only the option menu.
     */
    public final void paint(Graphics g) {
        if (this.state == 0) {
            this.drawCategories(g);
        } else if (this.state == 1) {
            this.drawCategories(g);
            GameMenu.drawPrompt(g);
        } else if (this.state == 5 || this.state == 6) {
            this.drawWait(g);
        } else if (this.state == 2) {
            GameMenu.drawWaitDialog(g);
        } else if (this.state == 3) {
            drawHint(g);
        } else if (this.state == 4) {
            this.drawResult(g);
        }
    }

    private void drawResult(Graphics g) {
        this.drawCategories(g);
        GameMenu.drawMessage(g);
    }

    private void drawWait(Graphics g) {
        this.drawCategories(g);
        GameMenu.drawMessage(g);
    }

    private static void drawHint(Graphics g) {
        GameMenu.drawOptionMenu(g);
    }

    private void drawCategories(Graphics g) {
        GameMenu.drawList(g, categoryNames.length, categoryNames, 0, this.selectedCategory);
    }
}
