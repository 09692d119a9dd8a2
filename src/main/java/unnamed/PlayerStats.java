/*
 * Plain holder of a player's stat fields, with small helpers that cap the rank, store a byte as
 * unsigned and add to the weight and value totals.
 */
package unnamed;

public final class PlayerStats {
    public byte primary;
    public byte secondary;
    public byte tag;
    public short unsignedValue;
    public byte rank;
    public short power;
    public short speed;
    public short health;
    public short armor;
    public short damage;
    public short defense;
    public short agility;
    public short luck;
    public short charm;
    public short strength;
    public short wisdom;
    public short endurance;
    public short dexterity;
    public short vitality;
    public byte flagsA;
    public byte flagsB;
    public int value;
    public int weight;
    public int extra;

    /**
     * primary starts at 1 and secondary at 2; all other fields start at zero.
     */
    public PlayerStats() {
        this.primary = 1;
        this.secondary = 2;
    }

    /**
     * Caps the rank at 5; smaller values, including negative ones, pass through unchanged.
     */
    public final byte getClampedRank() {
        if (this.rank > 5) {
            return 5;
        }
        return this.rank;
    }

    /**
     * Reads the byte as unsigned: -1 becomes 255 and -128 becomes 128.
     */
    public final void setUnsignedValue(byte v) {
        int u = v;
        if (v < 0) {
            u += 256;
        }
        this.unsignedValue = (short)u;
    }

    public final void addWeight(int w) {
        this.weight += w;
    }

    public final void addWeightAndValue(int w, int v) {
        this.weight += w;
        this.value += v;
    }

    public final void addValue(int v) {
        this.value += v;
    }
}
