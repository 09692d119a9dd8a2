/*
 * Holds one item's effect data in public fields and turns its effect entries into display text.
 * describeEffects walks effectTypes in order. For each entry it takes a label from statNames and a
 * number from effectValues through getValue. getValue clamps the row and level so that an index
 * past the end reuses the last stored value. The other fields are plain data that this class only
 * stores.
 */
package unnamed;

public final class ItemEffects {

    /**
     * Indexed by effect type minus one, so type 1 maps to "HP". describeEffects reads only types 1
     * to 27, so it never uses the entries after index 26.
     */
    private static final String[] statNames = {
            "HP", "Плюс НР", "MP", "Плюс МР", "Сила", "Ловкость", "Интеллект",
            "Атака", "Точность", "Защита", "Высасывает НР", "Маг.защита", "Высасывает МР",
            "Уклон", "Скорость", "Успех", "Маг.атака", "Опыт", "Деньги",
            "HP ", "MP ", "Восстанавливает НРМР", "Игнор.уклона", "Игнор.защиты",
            "Сила", "Ловкость", "Интеллект", "%НР", "%МР", "%Сила", "Ловкость%",
            "%Интеллект", "%Атака", "%Точность", "%Защита", "%Маг.защита",
            "%Уклон", "%Маг.атака", "%Опыт"};

    public short id;
    public String name;
    public String sourceName;
    public byte tier;
    public byte rank;
    public byte slot;
    public byte maxLevel;
    public short cost;
    public byte duration;
    public byte count;
    public short target;
    public byte[] effectTypes;
    public byte effectCount;
    public byte[] effectSigns;
    public byte levelCount;
    public short[][] effectValues;
    public byte stage;
    public byte[] flags;
    public byte mode;
    public byte phase;
    public byte[] weights;
    public byte[] costs;
    public short[] minValues;
    public short[] maxValues;
    public byte[] ranges;
    public byte tag;
    public short[] lengths;
    public byte subclassLogic;
    public short[] subclassIds;
    public byte[] subclassMax;
    public short baseValue;
    public byte side;
    public byte kind;
    public short total;
    public byte hitCount;

    public ItemEffects() {
    }

    public final String describeEffects(int level) {
        StringBuffer sb = new StringBuffer();
        for (byte i = 0; i < effectTypes.length; i++) {
            // Skipping types 0, negatives and anything above 27 keeps statNames[type - 1] in
            // range.
            if (effectTypes[i] > 0 && effectTypes[i] <= 27) {
                // Types 25 to 27 are always printed with a trailing "%", even when the value is
                // zero or negative.
                if (effectTypes[i] >= 25 & effectTypes[i] <= 27) {
                    // show as percentage
                    sb.append("/m");
                    sb.append("Доп.эффект");
                    sb.append(statNames[effectTypes[i] - 1]);
                    sb.append(getValue(i, level));
                    sb.append("%");
                } else if (target == 1 & effectSigns[i] == 1 & effectTypes[i] - 1 == 0) {
                    sb.append("/m");
                    sb.append("Повреждения");
                    sb.append(getValue(i, level));
                } else {
                    short val = getValue(i, level);
                    // All other types are listed only when positive. Sign 1 reads as a decrease
                    // and any other sign as an increase; target 1 gets the enemy label and any
                    // other target the own-side label.
                    if (val > 0) {
                        String statName = statNames[effectTypes[i] - 1];
                        sb.append("/m");
                        sb.append(effectSigns[i] == 1 ? "Уменьшает" : "Увеличивает");
                        sb.append(target == 1 ? "Враг" : "Свой");
                        sb.append(statName);
                        sb.append(val);
                        if (effectTypes[i] == 20 || effectTypes[i] == 21)
                            sb.append("%");
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * row is the effect entry and col the level. Example: with rows of length 3, level 5 clamps to
     * col 2. Only indexes that are too high are clamped, so an empty effectValues array or an
     * empty row throws.
     */
    private short getValue(int row, int col) {
        if (row >= effectValues.length)
            row = effectValues.length - 1;
        if (col >= effectValues[row].length)
            col = effectValues[row].length - 1;
        return effectValues[row][col];
    }
}
