/*
 * Collects a nickname of one to four characters in an LCDUI form and sends it with the saved
 * account and team side and slot. The form is a lazily built singleton. onShow builds its field
 * and commands while screen 12 is current, commandAction only records which command was pressed,
 * and a later submit call acts on it. After a send or Back, reset strips the form so the next
 * onShow builds it again. validateInput separately checks login fields, showing an alert for the
 * first one that fails.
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

public final class NicknameForm extends Form implements CommandListener {
    private Command backCommand;
    private static NicknameForm instance;
    /**
     * Null between reset and the next buildForm.
     */
    public  TextField nameField;
    private Command okCommand;
    /**
     * The text read from nameField the last time OK was handled.
     */
    public String nickname;
    /**
     * -1 means no pending command, 0 OK pressed, 1 Back pressed; commandAction sets it and submit
     * puts it back to -1.
     */
    public int state;

    /**
     * Returns the singleton NicknameForm instance (lazy initialization).
     */
    public static synchronized NicknameForm getInstance() {
        // Synchronized, so two threads calling at once cannot create two forms.
        if (instance == null) {
            instance = new NicknameForm();
        }
        return instance;
    }

    /**
     * Processes the pending OK/Back command: validates the entered nickname
     * and sends it, or returns to the previous screen.
     */
    public final void submit() {
        int i;
        // The hiding step runs only while a command is pending, the form is built and it is still
        // on display.
        if (this.state != -1 && this.okCommand != null && Tumo2MIDlet.display.getCurrent() == this) {
            // MicroEmulator takes the keys back from the name field only when the form is hidden
            // while it holds the field (an alert over it doesn't hide it): so a pending command
            // first hides the form and is acted on at the next call.
            Tumo2MIDlet.display.setCurrent(GameThread.canvas);
        } else if (GameScreen.screenId == 12) {
            if (this.okCommand != null) {
                if (this.state == 0) {
                    this.nickname = this.nameField.getString();
                    // A space anywhere rejects the name, clears the field and returns at once,
                    // which skips the packet-state reset at the end of submit.
                    for (int index = 0; index < this.nickname.length(); index++) {
                        if (this.nickname.charAt(index) == ' ') {
                            Tumo2MIDlet.display.setCurrent(createAlert("Ошибка", "Ник не может быть пустым", AlertType.INFO, 2000), GameThread.canvas);
                            GameScreen.setScreen(10);
                            this.nameField.delete(0, this.nickname.length());
                            return;
                        }
                    }
                    // "abcde" is rejected here and the field is cleared; "abcd" passes on to the
                    // blank check.
                    if (this.nickname.length() > 4) {
                        Tumo2MIDlet.display.setCurrent(createAlert("Ошибка", "Ник слишком длинный", AlertType.INFO, 2000), GameThread.canvas);
                        GameScreen.setScreen(10);
                        this.nameField.delete(0, this.nickname.length());
                    } else if (this.nickname.length() < 1) {
                        Tumo2MIDlet.display.setCurrent(createAlert("Ошибка", "Введите логин", AlertType.INFO, 2000), GameThread.canvas);
                        GameScreen.setScreen(10);
                    } else {
                        // Builds a run of spaces as long as the name for the all-blank comparison
                        // below.
                        StringBuffer blanks = new StringBuffer("");
                        byte length = (byte) this.nickname.length();
                        for (i = 0; i < length; i++) {
                            blanks.append(" ");
                        }
                        if (this.nickname == blanks.toString()) {
                            Tumo2MIDlet.display.setCurrent(createAlert("Ошибка", "Введите логин", AlertType.INFO, 2000), GameThread.canvas);
                            GameScreen.setScreen(10);
                            this.nameField.delete(0, this.nickname.length());
                        } else {
                            // The canvas is shown before sending, and reset then drops the field
                            // so the next onShow builds a fresh form.
                            GameScreen.setScreen(11);
                            Tumo2MIDlet.display.setCurrent(GameThread.canvas);
                            PacketRouter.sendPair(GameScreen.savedAccount, this.nickname, GameScreen.teamSide, GameScreen.teamSlot);
                            reset();
                        }
                    }
                } else if (this.state == 1) {
                    // Back returns to screen 10 without sending anything.
                    GameScreen.setScreen(10);
                    Tumo2MIDlet.display.setCurrent(GameThread.canvas);
                    reset();
                }
                // While the form is built, the pending command is cleared here whether the input
                // was sent, rejected or never pending.
                this.state = -1;
            }
        } else if (GameScreen.screenId == 13 && this.okCommand != null) {
            if (this.state == 0) {
                this.nickname = this.nameField.getString();
                if (this.nickname.length() > 4) {
                    Tumo2MIDlet.display.setCurrent(createAlert("Ошибка", "Ник слишком длинный", AlertType.INFO, 2000), GameThread.canvas);
                    GameScreen.setScreen(10);
                    this.nameField.delete(0, this.nickname.length());
                } else if (this.nickname.length() < 1) {
                    Tumo2MIDlet.display.setCurrent(createAlert("Ошибка", "Введите логин", AlertType.INFO, 2000), GameThread.canvas);
                    GameScreen.setScreen(10);
                    // Unlike screen 12, an empty name here also clears the field.
                    this.nameField.delete(0, this.nickname.length());
                } else {
                    GameScreen.setScreen(11);
                    PacketRouter.sendPair(GameScreen.savedAccount, this.nickname, GameScreen.teamSide, GameScreen.teamSlot);
                    reset();
                }
            } else if (this.state == 1) {
                GameScreen.setScreen(10);
                Tumo2MIDlet.display.setCurrent(GameThread.canvas);
                reset();
            }
            this.state = -1;
        }
        // Reached on every call except the early return on a space, including calls with nothing
        // pending.
        PacketDispatcher.lastOpcode = -1;
        PacketDispatcher.received = false;
    }

    /**
     * Private constructor for the singleton; the form is filled in lazily.
     */
    private NicknameForm() {
        // Empty title; buildForm sets the real one.
        super("");
    }

    private void buildForm() {
        // Guard so that a repeated onShow does not append a second field and command set.
        if (this.okCommand != null) {
            return;
        }
        setTitle("Введите ник");
        this.state = -1;
        // MIDP command types 4 and 2 are OK and BACK, each at priority 1.
        this.okCommand = new Command("ОК", 4, 1);
        this.backCommand = new Command("Назад", 2, 1);
        // The field takes up to 8 characters with constraint 0 (ANY), but submit accepts at most
        // 4.
        this.nameField = new TextField("Персонаж", "", 8, 0);
        append(this.nameField);
        append("Введите ник от 1 до 4 символов");
        addCommand(this.okCommand);
        addCommand(this.backCommand);
        setCommandListener(this);
    }

    /**
     * Shows the alert over this form and returns it. Callers then pass it to setCurrent again with
     * the canvas, which is shown once the timeout i, in milliseconds, runs out.
     */
    public final Alert createAlert(String title, String message, AlertType alertType, int i) {
        Alert alert = new Alert(title, message, null, alertType);
        alert.setTimeout(i);
        Tumo2MIDlet.display.setCurrent(alert, this);
        return alert;
    }

    @Override // javax.microedition.lcdui.CommandListener
    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.okCommand) {
            this.state = 0;
        } else if (command == this.backCommand) {
            this.state = 1;
        }
    }

    /**
     * Checks run in order and stop at the first failure, which shows an error alert and returns
     * false. passwordRepeat and account are skipped when null. For example, a 5-character login
     * fails before the password is looked at.
     */
    public final boolean validateInput(String login, String password, String passwordRepeat, String account) {
        if (login.equals("")) {
            Tumo2MIDlet.display.setCurrent(createAlert("Неожиданная ошибка", "Логин не может быть пустым!", AlertType.ERROR, 2000), GameThread.canvas);
            return false;
        } else if (login.length() < 6) {
            Tumo2MIDlet.display.setCurrent(createAlert("Неожиданная ошибка", "Введите другой ник!", AlertType.ERROR, 2000), GameThread.canvas);
            return false;
        } else if (password.equals("")) {
            Tumo2MIDlet.display.setCurrent(createAlert("Неожиданная ошибка", "Пароль должен быть от 6 до 20 символов!", AlertType.ERROR, 2000), GameThread.canvas);
            return false;
        } else if (password.length() < 6) {
            Tumo2MIDlet.display.setCurrent(createAlert("Неожиданная ошибка", "Пароль должен быть от 6 до 20 символов!", AlertType.ERROR, 2000), GameThread.canvas);
            return false;
        } else if (passwordRepeat != null && !password.equals(passwordRepeat)) {
            Tumo2MIDlet.display.setCurrent(createAlert("Неожиданная ошибка", "Введите одинаковые пароли!", AlertType.ERROR, 2000), GameThread.canvas);
            return false;
        } else if (account != null) {
            if (account.equals("")) {
                Tumo2MIDlet.display.setCurrent(createAlert("Неожиданная ошибка", "Введите логин!", AlertType.ERROR, 2000), GameThread.canvas);
                return false;
            } else if (!account.startsWith("13") && !account.startsWith("15") && !account.startsWith("18")) {
                Tumo2MIDlet.display.setCurrent(createAlert("Неожиданная ошибка", "Неправильный логин!", AlertType.ERROR, 2000), GameThread.canvas);
                return false;
            }
        }
        return true;
    }

    /**
     * Undoes buildForm entirely; with okCommand null, buildForm runs again on the next onShow, and
     * until then submit's command branches do nothing.
     */
    private void reset() {
        deleteAll();
        setTitle("");
        this.nameField = null;
        removeCommand(this.okCommand);
        removeCommand(this.backCommand);
        setCommandListener(null);
        setItemStateListener(null);
        this.okCommand = null;
        this.backCommand = null;
    }

    /**
     * Builds the form when the current screen is the nickname screen (12).
     */
    public final void onShow() {
        // On any other screen the form is left as it is.
        if (GameScreen.screenId == 12) {
            buildForm();
        }
    }
}
