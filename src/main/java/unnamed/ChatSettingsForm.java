/*
 * Lets the player type a chat message, pick an expression and a channel, and send it with
 * PacketRouter.sendUnitInfo. Channel code, recipient name and expression are kept in static
 * fields, so they outlive each form instance and carry over between visits. setChatType and
 * setSavedName can also set them before buildItems reads them. The settings choice swaps the
 * form's items for the expression list or the channel list. A pick from either list writes the
 * static field back and restores the normal layout. commandAction checks the message against the
 * chosen channel and sends it; on OK or Back it removes scene 6 from the owner and returns to the
 * game canvas.
 */
package unnamed;

import com.evrabex.tumo2.Tumo2MIDlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

// 设置聊天频道表单
public final class ChatSettingsForm extends Form implements CommandListener, ItemStateListener
{
    private SceneManager owner;
    private Command okCommand;
    private Command backCommand;
    private TextField nameField;
    public TextField messageField;
    private ChoiceGroup expressionChoice;
    public ChoiceGroup chatChoice;
    public ChoiceGroup settingsChoice;
    /**
     * Caps messageField at 40 characters; nameField uses a fixed limit of 20.
     */
    private static int messageMaxLength = 40;
    /**
     * Holds the channel code (0..5), not the chatChoice index; chatTypeToIndex and indexToChatType
     * convert between the two.
     */
    private static int chatType;
    private static String savedName;
    private static byte expression;
    private String[] expressionNames;
    /**
     * The item counted and removed for channel code 0; commandAction passes it to countItem and
     * removeItem.
     */
    private static short hornItemId;

    /**
     * The default channel code 1 maps to chatChoice index 4, and its label is tabNames[5].
     */
    static
    {
        chatType = 1;
        savedName = "";
        expression = 0;
        hornItemId = 4611;
    }

    public ChatSettingsForm(SceneManager owner)
    {
        super("");
        // The index into this array is the expression byte sent with a message, so expression must
        // stay within 0..10.
        expressionNames = new String[] {"Без выражения",
            "Счастливый", "Лукавый", "Плач", "Любовь",
            "Тоскливый", "Злой", "Сомнения", "Скромный",
            "Трагичный", "Тошнит"};
        this.owner = owner;
        // okCommand is an instance field and is still null here, so each form creates its own
        // pair: MIDP types 4 (OK) and 2 (BACK), both with priority 1.
        if (okCommand == null) {
            okCommand = new Command("ОК", 4, 1);
            backCommand = new Command("Назад", 2, 1);
        }
        addCommand(okCommand);
        addCommand(backCommand);
        setItemStateListener(this);
        setCommandListener(this);
    }

    /**
     * Call this before the form is shown, because commandAction and itemStateChanged read
     * nameField, chatChoice and expressionChoice, which exist only after it runs. It recreates
     * every item, so any unsent text is dropped. In this layout the name field comes after the
     * message field; the rebuilds in itemStateChanged put it first.
     */
    public final void buildItems()
    {
        deleteAll();
        nameField = new TextField("Приём", savedName, 20, 0);
        messageField = new TextField("Введите сообщение", "", messageMaxLength, 0);
        append(messageField);
        expressionChoice = new ChoiceGroup("Выберете выражение", 1);
        chatChoice = new ChoiceGroup("Выберите чат", 1);
        settingsChoice = new ChoiceGroup("Настройки", 1);
        settingsChoice.append("Сохранить", null);
        settingsChoice.append(new StringBuffer("Выражение:").append(expressionNames[expression]).toString(), null);
        // The label uses tabNames[index + 1] because chatChoice lists tabNames from entry 1. For
        // example, code 1 gives index 4, which gives tabNames[5].
        settingsChoice.append(new StringBuffer("Чат:").append(SettingsScreen.tabNames[chatTypeToIndex(chatType) + 1]).toString(), null);
        settingsChoice.append("Чат-комната", null);
        // Entry 0 is left selected, so a later pick of entry 1, 2 or 3 is a change and reaches
        // itemStateChanged.
        settingsChoice.setSelectedIndex(0, true);

        // chatChoice index i shows tabNames[i + 1]; indexToChatType must agree with this order.
        for (byte index = 1; index < SettingsScreen.tabNames.length; ++index) {
            chatChoice.append(SettingsScreen.tabNames[index], null);
        }
        chatChoice.setSelectedIndex(chatTypeToIndex(chatType), true);

        for (byte index = 0; index < expressionNames.length; ++index) {
            expressionChoice.append(expressionNames[index], null);
        }
        expressionChoice.setSelectedIndex(expression, true);
        if (chatType == 5) {
            append(nameField);
        }
        append(settingsChoice);
    }

    /**
     * Maps a chatChoice index to a channel code: 0→5, 1→3, 2→2, 3→4, 4→1, 5→0. Any other index
     * gives -1.
     */
    private static byte indexToChatType(int index)
    {
        byte chatType = -1;
        if (index == 0) {
            chatType = 5; // 私聊
        } else if (index == 1) {
            chatType = 3; // 队伍
        } else if (index == 2) {
            chatType = 2;
        } else if (index == 3) {
            chatType = 4; // 公会
        } else if (index == 4) {
            chatType = 1;
        } else if (index == 5) {
            chatType = 0; // 世界
        }
        return chatType;
    }

    /**
     * Inverse of indexToChatType. An unknown code falls back to index 0, the same as code 5.
     */
    private static int chatTypeToIndex(int chatType)
    {
        if (chatType == 5) return 0;
        if (chatType == 3) return 1;
        if (chatType == 2) return 2;
        if (chatType == 4) return 3;
        if (chatType == 1) return 4;
        if (chatType == 0) return 5;
        return 0;
    }

    /**
     * All three choices are stored before the command is checked. Back therefore also keeps the
     * chosen channel, expression and name for the next buildItems.
     */
    public final void commandAction(Command command, Displayable displayable)
    {
        chatType = indexToChatType(chatChoice.getSelectedIndex());
        expression = (byte)expressionChoice.getSelectedIndex();
        savedName = nameField.getString();
        String message;
        if (command == okCommand) {
            int lvl = PlayerState2.getInstance().stage;
            message = messageField.getString();
            Alert errorAlert;
            // Each failed check shows an alarm alert with this form as the next screen and
            // returns, so the player stays on the form. The checks run in this order: empty
            // message, then code 5 without a name, code 3 while IdNameTable is inactive, code 4
            // while GameState2.getState() <= 0, and code 0 with no horn item.
            if (message.length() == 0) {
                errorAlert = new Alert("Совет", "Введите сообщение", null, AlertType.ALARM);
                Tumo2MIDlet.display.setCurrent(errorAlert, this);
                return;
            }

            boolean emptyName = savedName.length() == 0;
            boolean privateChat = (chatType == 5);
            // The non-short-circuit & evaluates two plain booleans, so the result is the same as
            // with &&.
            if (privateChat & emptyName) {
                errorAlert = new Alert("Совет", "Войти в приват", null, AlertType.ALARM);
                Tumo2MIDlet.display.setCurrent(errorAlert, this);
                return;
            }

            boolean inActive = !IdNameTable.isActive();
            boolean unionChat = (chatType == 3);
            if (inActive & unionChat) {
                errorAlert = new Alert("Совет", "Вы не состоите в команде", null, AlertType.ALARM);
                Tumo2MIDlet.display.setCurrent(errorAlert, this);
                return;
            }

            boolean inactive2 = GameState2.getState() <= 0;
            boolean unitChat = (chatType == 4);
            if (inactive2 & unitChat) {
                errorAlert = new Alert("Совет", "Чат недоступен, Вы не состоите в каком-либо клане", null, AlertType.ALARM);
                Tumo2MIDlet.display.setCurrent(errorAlert, this);
                return;
            }

            boolean noHorn = PlayerState2.getInstance().countItem(hornItemId) == 0;
            boolean worldChat = (chatType == 0);
            if (noHorn & worldChat) {
                errorAlert = new Alert("Совет", "Нужен Горн для общения в Мировом чате", null, AlertType.ALARM);
                Tumo2MIDlet.display.setCurrent(errorAlert, this);
                return;
            }

            // Only code 5 sends the saved name with flag byte 1. Other codes send -1 and an empty
            // name, and code 0 first calls removeItem for the horn.
            if (chatType != 5) {
                if (chatType == 0) {
                    PlayerState2.getInstance().removeItem(hornItemId);
                }
                PacketRouter.sendUnitInfo(lvl, expression, message, (byte)chatType, (byte)-1, -1, "");
            } else {
                PacketRouter.sendUnitInfo(lvl, expression, message, (byte)chatType, (byte)1, -1, savedName);
            }
        }

        // Both Back and a successful OK return to the game canvas. buildItems clears the form at
        // the next visit: MicroEmulator takes the keys back from its field only when it is hidden
        // with its items.
        if (command == backCommand || command == okCommand) {
            // Reached after Back or after a message is sent; a failed check has already returned
            // above.
            owner.removeScene(6);
            GameEngine.setState(1);
            Tumo2MIDlet.display.setCurrent(GameThread.canvas);
            GameThread.repaintPending = true;
        }
    }

    public final void itemStateChanged(final Item item)
    {
        // A choice rebuilds the form. MicroEmulator moves the keys to a rebuilt form's first item
        // only when it is shown again after a hide that found its chosen item: so the form is
        // first hidden behind the canvas, then rebuilt and shown again, in the display's order.
        if (item != messageField && item != nameField && Tumo2MIDlet.display.getCurrent() == this) {
            Tumo2MIDlet.display.setCurrent(GameThread.canvas);
            // The two nested callSerially calls run the rebuild at least two display events after
            // the canvas switch. The re-entrant call then finds the canvas current and skips this
            // branch. The form is shown again only if owner.currentId is still 6, so a scene
            // change in between leaves the canvas up.
            Tumo2MIDlet.display.callSerially(new Runnable() {
                public void run() {
                    Tumo2MIDlet.display.callSerially(new Runnable() {
                        public void run() {
                            itemStateChanged(item);
                            if (owner.currentId == 6) {
                                Tumo2MIDlet.display.setCurrent(ChatSettingsForm.this);
                            }
                        }
                    });
                }
            });
            return;
        }
        // A channel pick stores the code at once, restores the layout with the name field first
        // for code 5, and updates the label of settings entry 2.
        if (item == chatChoice) {
            chatType = indexToChatType(chatChoice.getSelectedIndex());
            deleteAll();
            if (chatType == 5) // 私聊
                append(nameField);
            append(messageField);

            settingsChoice.set(2, new StringBuffer("Чат:").append(SettingsScreen.tabNames[chatTypeToIndex(chatType) + 1]).toString(), null);
            settingsChoice.setSelectedIndex(0, true);
            append(settingsChoice);
        }

        // An expression pick stores its index and rebuilds the layout in the same way, updating
        // the label of entry 1. It returns so that the settings branch is not checked.
        if (item == expressionChoice) {
            expression = (byte)expressionChoice.getSelectedIndex();
            deleteAll();
            boolean isPrivate = (chatType == 5);
            if (isPrivate) {
                append(nameField);
            }

            append(messageField);
            settingsChoice.set(1, new StringBuffer("Выражение:").append(expressionNames[expression]).toString(), null);
            settingsChoice.setSelectedIndex(0, true);
            append(settingsChoice);
            return;
        }

        // Entries 1 and 2 replace the form's items with a single list, and the next pick there
        // comes back through the branches above. Entry 3 leaves the form for scene 7. Entry 0 does
        // nothing.
        if (item == settingsChoice) {
            if (settingsChoice.getSelectedIndex() == 1) {
                deleteAll();
                append(expressionChoice);
                return;
            }
            if (settingsChoice.getSelectedIndex() == 2) {
                deleteAll();
                append(chatChoice);
                return;
            }
            if (settingsChoice.getSelectedIndex() == 3) {
                deleteAll();
                owner.removeScene(6);
                SceneManager.setFrameDelay(0);
                owner.setScene(7);
                Tumo2MIDlet.display.setCurrent(GameThread.canvas);
                GameThread.repaintPending = true;
            }
        }
    }

    /**
     * The value should be a code 0..5; an unknown code makes buildItems show code 5's label and
     * select chatChoice index 0.
     */
    public static void setChatType(int chatType)
    {
        ChatSettingsForm.chatType = chatType;
    }

    public static void setSavedName(String savedName)
    {
        ChatSettingsForm.savedName = savedName;
    }
}
