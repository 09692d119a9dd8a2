/*
 * Presents display and sound options as an LCDUI form backed by static setting bytes. buildItems
 * creates a fresh exclusive ChoiceGroup per option, preselects it from the stored value and
 * appends it. It has to run before the form is shown, because saving reads every group. Either
 * command saves all selections, empties the form and puts the game canvas back on the display, so
 * buildItems must run again before the next showing. Saving toggles sound only when the choice
 * differs from MusicManager's state, and flags battle-screen work only when player visibility
 * changed.
 */
package unnamed;

import com.evrabex.tumo2.Tumo2MIDlet;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class SettingsForm extends Form implements CommandListener {

    private MainMenuScreen2 owner;
    private Command okCommand;
    private Command backCommand;
    private ChoiceGroup effectsGroup;
    private ChoiceGroup access7Group;
    private ChoiceGroup access9Group;
    private ChoiceGroup visitorsGroup;
    private ChoiceGroup newsGroup;
    private ChoiceGroup soundGroup;
    private ChoiceGroup playersGroup;
    private ChoiceGroup effects2Group;
    private ChoiceGroup nicksGroup;
    private ChoiceGroup radarGroup;
    /**
     * Each static holds a selected index for its group and must stay within that group's entries,
     * e.g. 0..5 for the access groups, since setSelectedIndex throws IndexOutOfBoundsException
     * otherwise.
     */
    public static byte effectsSetting = 0;
    public static byte access7Setting = 4;
    public static byte access9Setting = 3;
    public static byte visitorsSetting = 0;
    public static byte newsSetting = 0;
    public static byte playersSetting = 0;
    /**
     * Copy of playersSetting taken when the items are built; saveSettings compares against it to
     * detect a change.
     */
    private static byte savedPlayers = 0;
    public static byte effects2Setting = 0;
    public static byte radarSetting = 0;

    public SettingsForm(MainMenuScreen2 owner) {
        super("");
        this.owner = owner;
        if (okCommand == null) {
            // Command type 4 is Command.OK and type 2 is Command.BACK; commandAction treats both
            // the same.
            this.okCommand = new Command("ОК", 4, 1);
            this.backCommand = new Command("Назад", 2, 1);
        }

        this.addCommand(this.okCommand);
        this.addCommand(this.backCommand);
        this.setCommandListener(this);
    }

    public final void buildItems() {
        // Choice type 1 is Choice.EXCLUSIVE, so exactly one entry per group is selected.
        this.effectsGroup = new ChoiceGroup("Показ эффектов", 1);
        this.effectsGroup.append("Прозрачное окно", null);
        this.effectsGroup.append("Чёрный", null);
        this.effectsGroup.setSelectedIndex(effectsSetting, true);
        this.access7Group = new ChoiceGroup("7 функция доступа", 1);
        this.access7Group.append("Хар-ки", null);
        this.access7Group.append("Навыки", null);
        this.access7Group.append("Рюкзак", null);
        this.access7Group.append("Чат", null);
        this.access7Group.append("Карта", null);
        this.access7Group.append("Чат-комната", null);
        this.access7Group.setSelectedIndex(access7Setting, true);
        this.access9Group = new ChoiceGroup("9 функция доступа", 1);
        this.access9Group.append("Хар-ки", null);
        this.access9Group.append("Навыки", null);
        this.access9Group.append("Рюкзак", null);
        this.access9Group.append("Чат", null);
        this.access9Group.append("Карта", null);
        this.access9Group.append("Чат-комната", null);
        this.access9Group.setSelectedIndex(access9Setting, true);
        this.visitorsGroup = new ChoiceGroup("Показ прихода и ухода друзей", 1);
        this.visitorsGroup.append("Показ", null);
        this.visitorsGroup.append("Нет", null);
        this.visitorsGroup.setSelectedIndex(visitorsSetting, true);
        this.newsGroup = new ChoiceGroup("Системные новости", 1);
        this.newsGroup.append("Показ", null);
        this.newsGroup.append("Нет", null);
        this.newsGroup.setSelectedIndex(newsSetting, true);
        this.soundGroup = new ChoiceGroup("Звук", 1);
        this.soundGroup.append("Вкл.", null);
        this.soundGroup.append("Выкл.", null);
        // Sound has no stored index; the selection comes from MusicManager.enabled, with entry 0
        // meaning on.
        this.soundGroup.setSelectedIndex(MusicManager.enabled ? 0 : 1, true);
        this.playersGroup = new ChoiceGroup("Показ игроков", 1);
        this.playersGroup.append("Показ", null);
        this.playersGroup.append("Нет", null);
        this.playersGroup.setSelectedIndex(playersSetting, true);
        this.effects2Group = new ChoiceGroup("Показ эффектов", 1);
        this.effects2Group.append("Показ", null);
        this.effects2Group.append("Нет", null);
        this.effects2Group.setSelectedIndex(effects2Setting, true);
        this.radarGroup = new ChoiceGroup("Показ радара", 1);
        this.radarGroup.append("Показ", null);
        this.radarGroup.append("Нет", null);
        this.radarGroup.setSelectedIndex(radarSetting, true);
        this.nicksGroup = new ChoiceGroup("Показ ников", 1);
        this.nicksGroup.append("Скрыть имена", null);
        this.nicksGroup.append("Скрыть ники", null);
        this.nicksGroup.append("Показ имён NPC", null);
        // Name display is stored in GameData.rankCode, which must be 0..2 for these three entries.
        this.nicksGroup.setSelectedIndex(GameData.rankCode, true);
        // Groups are appended in a different order from the one they were built in. The StringItem
        // serves as a heading for the visitors and news groups that follow it.
        this.append(this.effectsGroup);
        this.append(this.access7Group);
        this.append(this.access9Group);
        this.append(this.playersGroup);
        this.append(this.radarGroup);
        this.append(this.effects2Group);
        this.append(new StringItem("", "Показ новостей"));
        this.append(this.visitorsGroup);
        this.append(this.newsGroup);
        this.append(this.soundGroup);
        this.append(this.nicksGroup);
        savedPlayers = playersSetting;
    }

    public final void commandAction(Command command, Displayable displayable) {
        // The command is not checked, so back also saves the choices. The groups must still be
        // attached when they are read, which is why deleteAll comes after saving.
        this.saveSettings();
        this.deleteAll();
        // Setting screenId to 0 and requesting a repaint hands control back to the menu drawn on
        // the game canvas.
        this.owner.screenId = 0;
        Tumo2MIDlet.display.setCurrent(GameThread.canvas);
        GameThread.repaintPending = true;
    }

    private void saveSettings() {
        effectsSetting = (byte)this.effectsGroup.getSelectedIndex();
        access7Setting = (byte)this.access7Group.getSelectedIndex();
        access9Setting = (byte)this.access9Group.getSelectedIndex();
        visitorsSetting = (byte)this.visitorsGroup.getSelectedIndex();
        newsSetting = (byte)this.newsGroup.getSelectedIndex();
        playersSetting = (byte)this.playersGroup.getSelectedIndex();
        effects2Setting = (byte)this.effects2Group.getSelectedIndex();
        GameData.rankCode = (byte)this.nicksGroup.getSelectedIndex();
        radarSetting = (byte)this.radarGroup.getSelectedIndex();
        int soundIndex;
        // Sound is toggled only when the choice disagrees with the current state: choice 0 while
        // disabled, or choice 1 while enabled. Both tests use the non-short-circuit &, and setup
        // info is saved only after a toggle.
        if ((((soundIndex = this.soundGroup.getSelectedIndex()) == 0 ? 1 : 0) & (MusicManager.enabled ? 0 : 1)) != 0) {
            MusicManager.toggle();
            RenderUtil.saveSetupInfo();
        } else if (soundIndex == 1 & MusicManager.enabled) {
            MusicManager.toggle();
            RenderUtil.saveSetupInfo();
        }

        // Saved every time, whether or not anything changed.
        RenderUtil.saveSettingInfo();
        // Only a change in player visibility triggers work: showing players (0) marks units to be
        // placed, and hiding them (1) marks the battle screen to be cleared.
        if (playersSetting != savedPlayers) {
            if (playersSetting == 0) {
                BattleScreen3.setPlaceUnitsPending(true);
                return;
            }

            if (playersSetting == 1) {
                BattleScreen3.setClearPending(true);
            }
        }

    }
}
