/*
 * One reusable MIDP form asks for a single text value, and a static mode from 0 to 4 picks its
 * field and receiver. Callers set the mode, plus a return scene or default text where used, then
 * call show, which rebuilds the field and takes the display. On OK, commandAction checks the text
 * for that mode. A failure keeps the form up behind an Alert; otherwise the text goes to the
 * matching screen. OK or Back then hands the display back to the game canvas.
 */
package unnamed;

import com.evrabex.tumo2.Tumo2MIDlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class NameInputForm extends Form implements CommandListener {
    private Command okCommand;
    private Command backCommand;
    /**
     * Scene made current again on close, only for modes other than 3 and 4.
     */
    private static int returnState = -1;
    /**
     * Left at -1 before setMode, buildFields appends nothing and OK does nothing, but Back still
     * closes the form.
     */
    private static int mode = -1;
    private TextField clanNameField;
    private TextField messageField;
    private TextField nicknameField;
    private TextField klichkaField;
    private TextField memberNameField;
    /**
     * Starting text of the mode 3 field.
     */
    private static String defaultKlichka = "";
    private static NameInputForm instance;

    private NameInputForm() {
        super("");
        if (this.okCommand == null) {
            // Types 4 and 2 are MIDP's Command.OK and Command.BACK.
            this.okCommand = new Command("ОК", 4, 1);
            this.backCommand = new Command("Назад", 2, 1);
        }
        addCommand(this.okCommand);
        addCommand(this.backCommand);
        setCommandListener(this);
    }

    public static NameInputForm getInstance() {
        // Lazily built once, so the same form and commands serve every mode.
        if (instance == null) {
            instance = new NameInputForm();
        }
        return instance;
    }

    /**
     * Clears the form and appends the field of the mode. It is cleared here, while it is not
     * shown, and not on exit: MicroEmulator gives the new field the keys only when the form was
     * hidden with its last field. Any mode outside 0 to 4 appends nothing.
     */
    public final void buildFields() {
        deleteAll();
        if (mode == 0) {
            this.clanNameField = new TextField("Название", "", 20, 0);
            append(this.clanNameField);
            append("Название клана должно состоять от 1 до 4 символов.");
            return;
        }
        if (mode == 1) {
            this.messageField = new TextField("Сообщение ", "", 20, 0);
            append(this.messageField);
            return;
        } else if (mode == 2) {
            this.nicknameField = new TextField("Введите ник", "", 20, 0);
            append(this.nicknameField);
            return;
        } else if (mode == 3) {
            this.klichkaField = new TextField("Введите кличку", defaultKlichka, 4, 0);
            append(this.klichkaField);
            return;
        } else if (mode == 4) {
            this.memberNameField = new TextField(BattleData.nicknameLabel, "", 12, 0);
            append(this.memberNameField);
            return;
        } else {
            return;
        }
    }

    public static void setReturnState(int i) {
        returnState = i;
    }

    @Override
    public final void commandAction(Command command, Displayable displayable) {
        // Becomes 1 only when the form should close; every failed check returns early with it
        // still 0. Each Alert is shown with setCurrent(alert, this) so the form comes back after
        // it.
        int i = 0;
        if (command == this.okCommand) {
            if (mode == 0) {
                // Trimmed and limited to 1 to 4 characters, though the field accepts 20. Example:
                // "  ab " becomes "ab" and passes.
                String string = this.clanNameField.getString().trim();
                if (string.length() == 0) {
                    Alert alert = new Alert("Совет", "Ошибка, неподходящие наименование", null, AlertType.ALARM);
                    Tumo2MIDlet.display.setCurrent(alert, this);
                    return;
                } else if (string.length() > 4) {
                    Alert alert2 = new Alert("Совет", "Название клана должно состоять от 1 до 4 символов.", null, AlertType.ALARM);
                    Tumo2MIDlet.display.setCurrent(alert2, this);
                    return;
                } else {
                    SceneManager2.getScene16().setClanName(string);
                    i = 1;
                }
            } else if (mode == 1) {
                // Modes 1 to 3 reject only empty text and pass it on untrimmed.
                String string2 = this.messageField.getString();
                if (string2.length() == 0) {
                    Alert alert3 = new Alert("Совет", "Введите название", null, AlertType.ALARM);
                    Tumo2MIDlet.display.setCurrent(alert3, this);
                    return;
                } else {
                    SceneManager2.getScene20().assignMember(string2);
                    i = 1;
                }
            } else if (mode == 2) {
                String string3 = this.nicknameField.getString();
                if (string3.length() == 0) {
                    Alert alert4 = new Alert("Совет", "Введите название", null, AlertType.ALARM);
                    Tumo2MIDlet.display.setCurrent(alert4, this);
                    return;
                } else {
                    SceneManager2.getScene20().sendInvite(string3);
                    i = 1;
                }
            } else if (mode == 3) {
                String string4 = this.klichkaField.getString();
                if (string4.length() == 0) {
                    Alert alert5 = new Alert("Совет", "Введите название", null, AlertType.ALARM);
                    Tumo2MIDlet.display.setCurrent(alert5, this);
                    return;
                } else {
                    PetScreen.getInstance().confirmRename(string4, true);
                    i = 1;
                }
            } else if (mode == 4) {
                // Untrimmed: 1 to 11 characters, each an ASCII letter or digit, so a space fails
                // the second check.
                String trim = this.memberNameField.getString();
                if (trim.length() > 11 || trim.length() == 0) {
                    Alert alert6 = new Alert("Совет", "Введите от 1 до 11 символов", null, AlertType.ALARM);
                    Tumo2MIDlet.display.setCurrent(alert6, this);
                    return;
                } else if (!isAlphanumeric(trim)) {
                    Alert alert7 = new Alert("Совет", "Введите ник правельно", null, AlertType.ALARM);
                    Tumo2MIDlet.display.setCurrent(alert7, this);
                    return;
                } else {
                    VictoryScreen.getInstance().showResult(trim);
                    i = 1;
                }
            }
        } else if (command == this.backCommand) {
            // Back calls the receiver too for modes 3 and 4, with empty text and false or via
            // goBack. Other modes just close.
            if (mode == 3) {
                PetScreen.getInstance().confirmRename("", false);
            } else if (mode == 4) {
                VictoryScreen.getInstance().goBack();
            }
            i = 1;
        }
        if (i != 0) {
            // Modes 3 and 4 leave the scene manager alone. The others drop scene 17 and set
            // returnState directly as the current scene.
            if (mode != 3 && mode != 4) {
                SceneManager2.getInstance().removeScene(17);
                SceneManager2.getInstance().currentScene = returnState;
            }
            Tumo2MIDlet.display.setCurrent(GameThread.canvas);
            GameThread.repaintPending = true;
        }
    }

    public static void setMode(int i) {
        mode = i;
    }

    public static void setDefaultKlichka(String str) {
        defaultKlichka = str;
    }

    public final void show() {
        // The field is built before setCurrent, while the form is hidden, as buildFields requires.
        buildFields();
        MainCanvas.lastAction = -1;
        Tumo2MIDlet.display.setCurrent(this);
    }

    private static boolean isAlphanumeric(String str) {
        for (int i = 0; i < str.length(); i++) {
            char charAt = str.charAt(i);
            // | binds tighter than &&, so each pair tests "outside this range". The whole test is
            // true only for a character outside all three ranges. Example: "Ab3" passes, and "a_b"
            // fails at '_'. An empty string returns true.
            if (!(charAt >= '0') | !(charAt <= '9') && !(charAt >= 'a') | !(charAt <= 'z') && !(charAt >= 'A') | !(charAt <= 'Z')) {
                return false;
            }
        }
        return true;
    }
}
