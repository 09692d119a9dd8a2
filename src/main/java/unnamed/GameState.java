/*
 * Mutable set of public fields with two reset paths. resetDefaults reallocates the two 2-byte
 * buffers and the cells array and clears the display flags. clearState wipes identity, combat and
 * reward fields and drops those arrays, but only after setActive(true) has marked the record as
 * loaded. Because clearState nulls the arrays, resetDefaults has to run again before bufferA,
 * bufferB or cells are used.
 */
package unnamed;

public final class GameState {

    public int counter = 0;
    public boolean active;
    public byte kind;
    public byte slot;
    public byte stage;
    public byte result;
    public int index = -1;
    public int count;
    public boolean ready = false;
    public int timer;
    public short level;
    public byte mode;
    public byte phase;
    public int score;
    public int lives;
    public int coins;
    public int speed;
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;
    public int maxHp;
    public int hp;
    public int energy;
    public int exp;
    public short rank;
    public short bonus;
    public int startTick;
    public int endTick;
    public int delay;
    public int totalTime;
    public int damage;
    public int defense;
    public int gold;
    public int heal;
    public byte camp;
    public short[][] cells;     // 8 rows allocated on reset
    public short tileWidth;
    public short tileHeight;
    public short mapRows;
    public short mapCols;
    public boolean inBattle;
    public boolean paused;
    public boolean dirty;
    public String name;
    public String title;
    public boolean loaded;
    public byte walkSpeed;
    public boolean visible;
    public boolean finished;
    public boolean locked;
    public byte[] bufferA;      // 2-byte buffer
    public byte[] bufferB;      // 2-byte buffer
    public short ownerId;
    public short partnerId;
    public short teamId;

    // set once activated; clearState only resets after that
    private boolean dataLoaded = false;

    /**
     * After resetDefaults, active and kind are set to the same values that clearState writes back.
     */
    public GameState() {
        resetDefaults();
        this.active = false;
        this.kind = -1;
    }

    /**
     * Leaves score, hp, level and most other numeric fields as they are; each of the 8 cells rows
     * stays null until assigned.
     */
    public final void resetDefaults() {
        this.bufferA = new byte[2];
        this.bufferB = new byte[2];
        this.cells = new short[8][];
        this.inBattle = false;
        this.paused = false;
        this.loaded = false;
        this.dirty = false;
        this.visible = false;
        this.teamId = 0;
        this.phase = 0;
        this.index = -1;
    }

    /**
     * Does nothing unless setActive(true) has run since the last clear, so clearing twice, or
     * clearing a record that was never activated, changes nothing; fields such as score, hp and
     * timer survive it.
     */
    public final void clearState() {
        if (this.dataLoaded) {
            this.active = false;
            this.kind = -1;
            this.slot = 0;
            this.stage = 0;
            this.result = 0;
            this.index = -1;
            this.count = 0;
            this.level = 0;
            this.mode = 0;
            this.damage = 0;
            this.defense = 0;
            this.gold = 0;
            this.heal = 0;
            this.name = null;
            this.title = null;
            this.finished = false;
            this.locked = false;
            this.partnerId = 0;
            this.bufferA = null;
            this.bufferB = null;
            this.cells = null;
            this.dataLoaded = false;
        }
    }

    /**
     * The int is narrowed to a byte, so only -128..127 round-trip; 200 would be stored as -56.
     */
    public final void setKind(int newKind) {
        this.kind = (byte) newKind;
    }

    /**
     * Passing false does not reset dataLoaded; only clearState does.
     */
    public final void setActive(boolean value) {
        this.active = value;
        if (value) {
            this.dataLoaded = true;
        }
    }
}
