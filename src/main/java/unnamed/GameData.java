/*
 * Holds the program's shared state as public static fields: mutable flags, limits and text that
 * any code can read or overwrite, plus fixed lookup tables of messages, stats, names, indices and
 * colours. There are no methods, so every use is a direct field access on the class. The static
 * blocks run once, when the class is first initialised, and roleStats has all its rows filled
 * before any other code can reach it. Nothing here guards concurrent access; whoever writes a
 * field replaces the value for every reader.
 */
package unnamed;

/**
 * Final and made only of static members, so each field exists once and is reached through the
 * class name.
 */
public final class GameData {

    /**
     * Starts false; nothing in this class changes it.
     */
    public static boolean verbose = false;
    /**
     * Starts as an empty string rather than null, so readers can call String methods on it before
     * anything assigns it.
     */
    public static String currentText = "";
    /**
     * This flag and the next start true and are not final, so any code can switch them off.
     */
    public static boolean allowedFlag = true;
    public static boolean enabledFlag = true;
    /**
     * Kept as a short, so a value above 32767 assigned to it would have to be cast and would wrap.
     */
    public static short maxPlayers = 20;
    public static short maxLevel = 50;
    /**
     * Starts at 0, and nothing in this class sets it, so any read before another class assigns it
     * sees a zero width.
     */
    public static short screenWidth = 0;
    /**
     * The canvas height, set with screenWidth in MainCanvas.
     */
    public static short screenHeight = 0;
    /**
     * A byte, so values outside -128 to 127 cannot be stored without a cast.
     */
    public static byte rankCode = 2;
    public static short offsetValue = 0;

    // --- Массив сообщений ---
    public static final String[] messages = {
            "Успех", "Поражение", "Не удалось найти игроков", "Игрок занят",
            "Команда полна", "Приглашение в команду", "Невозможно, игрок враждебной расы",
            "Невозможно", "Невозможно", "Приглашение в команду",
            "Нет приглашения", "Орган по вопросу приглашения игроков не",
            "Вашу просьбу ещё не рассмотрели", "Клан полон", "Однополый брак запрещён",
            "Невозможно", "Не существует", "Уже состите в браке",
            "Предлож красную линию", "Заключить брак можно с 15 уровня", "НедостаточныйУровеньДляРК"
    };

    /**
     * Like the fields above it, this is a mutable default that any class can reassign.
     */
    public static byte defaultMode = 1;
    public static boolean activeFlag = true;
    /**
     * Empty rather than null, so string operations on it work before any assignment.
     */
    public static String portalUrl = "";
    /**
     * False gives floating battle texts their 1-pixel outline.
     */
    public static boolean noOutline;
    /**
     * Upper bound of the skill ids scanned in the skill table, set once the table is opened.
     */
    public static int maxSkills;

    /**
     * Public and not final, so other code can replace the array or change any of its three
     * elements.
     */
    public static int[] codeValues = {599867, 0, 3874057};

    // --- 39 записей по четыре значения ---
    public static final short[][] roleStats = new short[39][];
    static {
        // s is reused as a scratch reference, but each new short[4] creates a fresh array. Rows
        // therefore never share storage, and changing one row leaves the others alone.
        short[] s;
        // A new short array starts with every slot at zero, so slots left unassigned stay 0. This
        // row ends up as {0, 0, 22, 34}.
        s = new short[4]; s[2]=22; s[3]=34; roleStats[0]=s;
        // Only slot 1 is skipped here, giving {23, 0, 22, 34}.
        s = new short[4]; s[0]=23; s[2]=22; s[3]=34; roleStats[1]=s;
        // The literal form sets all four values explicitly, which gives the same kind of
        // four-element row as the scratch style.
        roleStats[2] = new short[]{46, 18, 8, 5};
        s = new short[4]; s[0]=46; s[2]=11; s[3]=10; roleStats[3]=s;
        roleStats[4] = new short[]{46, 11, 11, 6};
        roleStats[5] = new short[]{57, 12, 7, 17};
        // This row keeps slot 1 at zero: {58, 0, 25, 6}.
        s = new short[4]; s[0]=58; s[2]=25; s[3]=6; roleStats[6]=s;
        roleStats[7] = new short[]{65, 12, 10, 8};
        roleStats[8] = new short[]{65, 21, 10, 8};
        roleStats[9] = new short[]{58, 7, 25, 4};
        roleStats[10] = new short[]{84, 6, 11, 10};
        s = new short[4]; s[0]=95; s[2]=12; s[3]=30; roleStats[11]=s;
        s = new short[4]; s[0]=108; s[2]=21; s[3]=26; roleStats[12]=s;
        roleStats[13] = new short[]{84, 12, 6, 6};
        roleStats[14] = new short[]{84, 19, 6, 6};
        roleStats[15] = new short[]{76, 12, 7, 17};
        roleStats[16] = new short[]{113, 34, 21, 18};
        roleStats[17] = new short[]{114, 43, 17, 13};
        roleStats[18] = new short[]{86, 43, 27, 16};
        roleStats[19] = new short[]{85, 31, 17, 11};
        roleStats[20] = new short[]{72, 30, 11, 10};
        roleStats[21] = new short[]{60, 42, 25, 14};
        roleStats[22] = new short[]{60, 30, 11, 10};
        roleStats[23] = new short[]{52, 44, 7, 8};
        roleStats[24] = new short[]{52, 35, 7, 8};
        roleStats[25] = new short[]{40, 46, 11, 10};
        roleStats[26] = new short[]{40, 35, 11, 10};
        roleStats[27] = new short[]{20, 35, 19, 10};
        roleStats[28] = new short[]{20, 46, 19, 10};
        // Here slot 0 is the one left at zero, giving {0, 46, 19, 10}; the same holds for row 30
        // below.
        s = new short[4]; s[1]=46; s[2]=19; s[3]=10; roleStats[29]=s;
        s = new short[4]; s[1]=35; s[2]=19; s[3]=10; roleStats[30]=s;
        roleStats[31] = new short[]{52, 24, 5, 7};
        roleStats[32] = new short[]{46, 24, 5, 7};
        // This row becomes {108, 0, 21, 18}. It is close to row 12, which is {108, 0, 21, 26} and
        // differs only in the last value.
        s = new short[4]; s[0]=108; s[2]=21; s[3]=18; roleStats[33]=s;
        roleStats[34] = new short[]{120, 18, 14, 10};
        roleStats[35] = new short[]{121, 30, 12, 8};
        roleStats[36] = new short[]{128, 39, 6, 20};
        roleStats[37] = new short[]{121, 39, 6, 20};
        // Rows 0 through 38 are each assigned exactly once, so no entry of the 39-row array is
        // left null. Only the outer reference is final, though; the shorts inside can still be
        // changed.
        roleStats[38] = new short[]{114, 19, 6, 40};
    }

    // --- Таблица индексов [24 записи] ---
    public static final int[] levelIds = {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 10,
            11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
            21, 22, 23, 24
    };

    // --- Имена [10 массивов] ---
    public static final String[][] cardNames = {
            {"Скилет I-II-III"},
            {"Гусеница I-II-III", "Кабан", "Демон-сити", "Голем, Леопард", "Леопард I-II", "Кристалл"},
            {"Кактус", "Ниндзя", "Ниндзя II", "Мельница", "Маги", "Скорпион", "Волк-Гоби", "Куст", "Порт"},
            {"Колобок", "Колобок", "Огонёк", "Чучело"},
            {"СмутнаяПустыня", "Феникс", "Камень"},
            {"Звероящер", "Булыжник", "Гном", "Туман", "Чучело"},
            {"Цветок", "Стрекоза", "Красный Кристалл", "Ледяной Кристалл", "Коралл", "Скорпион I-II-III", "Ассассин"},
            {"Медведь", "Оса", "Свинья, Призрак I-II", "Горящие дерево"},
            {"БессмертныйГородок", "Волк", "Чечуло", "Крыса", "Людоград", "Голем", "Пантера I", "Пантера II-III", "Дерево"},
            {"Медведь", "Печенька", "Клён"}
    };

    // --- Таблица [10][10] со значениями -1, 0, 1, 2 ---
    public static final int[][] transitionTable = {
            {-1,-1,-1,-1,0,-1,-1,-1,-1,-1},
            {-1,-1,-1,0,0,2,0,0,0,-1},
            {0,0,0,1,0,0,0,0,1,-1},
            {-1,-1,-1,0,-1,0,-1,0,0,-1},
            {-1,-1,0,-1,2,-1,0,-1,-1,-1},
            {-1,-1,-1,0,-1,0,-1,0,1,0},
            {-1,-1,0,0,0,0,-1,1,0,0},
            {-1,0,-1,-1,-1,0,0,-1,-1,0},
            {-1,1,0,0,0,2,0,0,0,0},
            {-1,0,-1,-1,-1,0,-1,-1,-1,1},
    };

    /**
     * Has ten entries, the same count as the rows and columns of transitionTable and
     * levelRequirements, so an index from 0 to 9 is in range for all three.
     */
    public static final int[] scoreTable = { 4, 3, 0, 3, 2, 3, 2, 1, 1, 1};
    // --- Таблица [10][10] ---
    public static final int[][] levelRequirements = {
            {0,0,0,0,2,0,0,0,0,0},
            {0,0,0,2,8,8,10,8,0,0},
            {10,8,10,8,8,8,10,8,0,0},
            {2,0,2,48,0,48,8,2,2,0},
            {2,0,40,8,56,8,18,2,2,0},
            {2,0,0,0,0,0,17,8,8,0},
            {9,8,10,8,8,8,8,8,8,2},
            {0,2,8,8,8,2,2,0,0,2},
            {0,10,8,8,8,10,10,8,8,2},
            {0,0,0,0,0,8,0,0,0,0}
    };

    // --- 72 записи по три значения ---
    public static final int[][] locationTable = {
            {18,0,0},{19,0,0},{20,0,0},{34,0,1},{35,0,1},{36,0,1},
            {14,1,1},{69,2,1},{71,2,1},{12,3,1},{24,4,1},{25,5,1},
            {42,0,2},{40,1,2},{38,2,2},{67,3,2},{30,4,2},{28,5,2},
            {10,6,2},{21,7,2},{66,8,2},{77,0,4},{76,0,3},{55,1,4},
            {56,1,4},{57,1,4},{58,1,4},{59,1,4},{44,1,4},{45,1,4},
            {46,1,4},{47,1,4},{81,1,3},{80,2,4},{8,2,3},{3,3,3},
            {78,0,5},{79,1,5},{6,2,5},{65,3,5},{4,4,5},{39,0,6},
            {52,1,6},{54,2,6},{43,3,6},{64,4,6},{31,5,6},{32,5,6},
            {33,5,6},{29,6,6},{1,0,7},{37,1,7},{15,2,7},{16,2,7},
            {17,2,7},{27,3,7},{62,0,8},{5,1,8},{7,2,8},{9,3,8},
            {70,4,8},{72,4,8},{13,5,8},{22,6,8},{23,7,8},{26,8,8},
            {2,0,9},{11,1,9},{63,2,9},{98,6,6},{75,0,1},{74,5,6}
    };

    // --- Цвета ---
    public static final int[][] colorPalette = {
            {222571, 213829, 4948694}, {1588088, 1124946, 4948694}, {4069404, 7941428, 7941428},
            {222571, 213829, 4948694}, {1588088, 1124946, 4948694}, {4069404, 7941428, 16769602}
    };

    /**
     * The array reference is final but its eleven strings are not, so any element can still be
     * overwritten by other code.
     */
    public static final String[] productCodes = {
            "n7610","n6230i","n7370","n73","e62","n5500","e2","e6","k700","k790","w958"
    };

    // Эти локальные таблицы строятся, но нигде не сохраняются
    static {
        String[] spareCodes = {"13", "159"};
        int[][] spareItemTable = {
                {1,0,3},{2,0,3},{3,6,5},{4,6,5},{5,0,3},{6,0,5},{7,0,3},{8,0,5},{9,0,3},{10,0,7},
                {11,0,3},{12,0,1},{13,0,7},{14,0,7},{15,14,13},{16,14,13},{17,14,13},{18,14,15},{19,14,15},{20,14,15},
                {21,0,7},{22,0,7},{23,0,7},{24,0,1},{25,0,1},{26,0,3},{27,0,3},{28,0,7},{29,0,7},{30,0,7},
                {31,14,15},{32,14,15},{33,14,15},{34,14,13},{35,14,13},{36,14,13},{37,0,3},{38,0,7},{39,11,10},{40,0,7},
                {42,6,5},{43,0,18},{52,0,19},{54,0,19},{55,9,8},{56,9,8},{57,14,15},{58,14,13},{59,14,15},{60,0,3},
                {62,4,3},{63,4,3},{64,4,3},{65,2,5},{66,2,7},{67,2,7},{69,2,12},{70,9,8},{71,2,12},{72,9,8},
                {74,0,15},{75,0,13},{76,0,7},{77,6,5},{78,0,7},{79,0,3},{80,0,7},{81,0,7},{82,9,3},{83,9,3},
                {84,9,3},{85,9,3},{86,2,1},{87,2,1},{88,2,1},{89,2,1},{90,2,15},{91,2,15},{92,2,15},{93,2,15},
                {94,9,8},{95,9,8},{96,9,8},{97,9,8},{98,13,13},{44,14,15},{45,14,15},{46,14,13},{47,14,13}
        };
    }

}
