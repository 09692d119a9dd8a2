/*
 * Builds detail text for two kinds of record as a fresh StringBuffer, with each field ended by the
 * /m marker: describeCreature reads an ItemRecord and describeCard reads a SaveHeader. Both
 * methods are static and keep no state.
 */
package unnamed;

public final class CreatureInfoFormatter {
    /**
     * With unlocked 0 the three stats become one placeholder line; otherwise each stat is followed
     * by "/" and a second value when entry.locked is true. For example, level 12 and durability 20
     * give "Мощность:12/20".
     */
    public static StringBuffer describeCreature(ItemRecord entry, byte unlocked) {
        StringBuffer buf = new StringBuffer();
        buf.append("Имя: ");
        buf.append(entry.name).append("/m");
        buf.append("Опыт:").append(entry.value).append("/").append(entry.maxValue).append("/m");
        buf.append("Корм:").append(entry.wear).append("/m");
        buf.append("Разряд:").append(entry.kind).append("/m");
        buf.append("Яйцо").append("/m");
        // A second marker leaves an empty line between the header fields and the stats.
        buf.append("/m");
        if (unlocked == 0) {
            buf.append("Не изучено");
        } else {
            buf.append("Мощность:").append(entry.level);
            if (entry.locked) {
                buf.append("/").append(entry.durability);
            }
            buf.append("/m");
            buf.append("Ловкость:").append(entry.slot);
            if (entry.locked) {
                buf.append("/").append(entry.rarity);
            }
            buf.append("/m");
            buf.append("Интеллект").append(entry.quality);
            if (entry.locked) {
                buf.append("/").append(entry.amount);
            }
        }
        return buf;
    }

    /**
     * Same layout as describeCreature, but with no unlocked check, so every stat line is always
     * present.
     */
    public static StringBuffer describeCard(SaveHeader meta) {
        StringBuffer buf = new StringBuffer();
        buf.append("Имя: ");
        buf.append(meta.name).append("/m");
        buf.append("Опыт:").append(meta.cityIndex).append("/").append(meta.churchIndex).append("/m");
        buf.append("Разряд:").append(meta.sexCode).append("/m");
        buf.append("Заяц").append("/m");
        buf.append("/m");
        buf.append("Квалификация: ");
        // A countA of zero or below shows no skill; a positive value is looked up through
        // BattleScreen3.loadSkillInfo and only its name is shown.
        if (meta.countA <= 0) {
            buf.append("Нет");
        } else {
            buf.append(BattleScreen3.loadSkillInfo(meta.countA).name);
        }
        buf.append("/m");
        buf.append("Атака:").append(meta.rankA).append("/m");
        buf.append("Маг.атака").append(meta.levelA).append("/m");
        buf.append("Точность:").append(meta.scoreA).append("/m");
        buf.append("Уклон:").append(meta.tierA).append("/m");
        buf.append("НР:").append(meta.posA).append("/m");
        buf.append("МР:").append(meta.stockA).append("/m");
        // The last line has no trailing marker, as in describeCreature.
        buf.append("Эволюция:").append(meta.extraByte);
        return buf;
    }
}
