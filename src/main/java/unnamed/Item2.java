/*
 * Holds one inventory item's stats, a flags byte, and the material and extra arrays. Each flag
 * predicate tests one bit of flags. The kind predicates compare getKind, the high byte of code,
 * against fixed values, and isGear combines three of them. copy builds a separate Item2 with new
 * material arrays. rarityColor chains these predicates to pick a display color.
 */
package unnamed;

/**
 * Inventory item entry.
 */
public final class Item2 {
    /**
     * The high byte gives the kind through getKind, and isRare tests the whole value against two
     * numeric ranges.
     */
    public short code;
    public short attack;
    public short defense;
    public short speed;
    public short luck;
    public short weight;
    public short durability;
    /**
     * The bits used here are 0x80 isBound, 0x40 isLocked, 0x20 isBroken, 0x10 isHidden, 0x08
     * isMarked, and 0x02 for isConsumable.
     */
    public byte flags;
    public byte count;
    public int xp;
    public int price;
    public short slot;
    public byte grade;
    public byte[] materials = new byte[3];
    public short[] materialCounts = new short[3];
    public byte tier;
    public byte[] extras = new byte[2];
    public byte stock;
    public String name;

    public final boolean isLocked() {
        // Masking leaves either 0 or 0x40, so comparing with 64 is just a test for the bit being
        // set.
        if ((this.flags & 0x40) != 64) return false;
        return true;
    }

    public final boolean isBroken() {
        if ((this.flags & 0x20) != 32) return false;
        return true;
    }

    public final boolean isHidden() {
        if ((this.flags & 0x10) != 16) return false;
        return true;
    }

    public final boolean isMarked() {
        if ((this.flags & 8) != 8) return false;
        return true;
    }

    public final boolean isBound() {
        if ((this.flags & 0x80) != 128) return false;
        return true;
    }

    public final boolean isConsumable() {
        // An item of kind 19 (isGem) never counts as consumable, even when bit 0x02 is set.
        if (this.getKind() == 19) return false;
        if ((this.flags & 2) != 2) return false;
        return true;
    }

    public final boolean isGear() {
        if (!this.isArmor()) {
            if (!this.isHelm()) {
                if (!this.isShield()) return false;
            }
        }
        return true;
    }

    public final boolean isShield() {
        if (this.getKind() != 20) return false;
        return true;
    }

    public final boolean isCharm() {
        if (!(this.getKind() == 22 | this.getKind() == 23)) return false;
        return true;
    }

    public final boolean isArmor() {
        if (this.getKind() != 11) return false;
        return true;
    }

    public final boolean isHelm() {
        if (this.getKind() != 16) return false;
        return true;
    }

    public final boolean isRare() {
        // The first range is code 1..2499 and not broken; the int form of & evaluates all three
        // tests. The second range, 4801..4899, ignores the broken bit. So code 4850 is rare even
        // when broken, and code 100 with the broken bit is not.
        int v1 = (this.code > 0 ? 1 : 0) & (this.code < 2500 ? 1 : 0) & (this.isBroken() ? 0 : 1);
        if (v1 != 0) return true;
        v1 = (this.code > 4800 ? 1 : 0) & (this.code < 4900 ? 1 : 0);
        if (v1 == 0) return false;
        return true;
    }

    public final boolean isGem() {
        if (this.getKind() != 19) return false;
        return true;
    }

    public final byte getKind() {
        // This is an arithmetic shift of the short. For example, code 2821 (0x0B05) gives kind 11,
        // which isArmor accepts, and a negative code gives a negative kind.
        return (byte)(this.code >> 8);
    }

    public final void setSlot(int slot) {
        // Narrowing to short drops the upper 16 bits of the argument.
        this.slot = (short)slot;
    }

    public final Item2 copy() {
        Item2 it = new Item2();
        it.code = this.code;
        it.attack = this.attack;
        it.defense = this.defense;
        it.speed = this.speed;
        it.luck = this.luck;
        it.weight = this.weight;
        it.durability = this.durability;
        it.flags = this.flags;
        it.count = this.count;
        it.xp = this.xp;
        it.price = this.price;
        it.setSlot(this.slot);
        // The new material arrays are sized from materials.length, so the copy shares no array
        // with the source.
        int len = this.materials.length;
        byte[] mats = new byte[len];
        short[] counts = new short[len];
        for (int i = 0; i < len; ++i) {
            mats[i] = this.materials[i];
            counts[i] = this.materialCounts[i];
        }
        it.materials = mats;
        it.materialCounts = counts;
        it.grade = this.grade;
        it.tier = this.tier;
        it.stock = this.stock;
        // The extras values go into the fresh two-element array the new instance creates for
        // itself.
        it.extras[0] = this.extras[0];
        it.extras[1] = this.extras[1];
        return it;
    }

    /**
     * The order of checks decides the color. Null or code 0 come first, the broken check comes
     * before rarity, and then grade 1, grade 2 or grade 3 and above. For example, an unbroken code
     * 100 with grade 2 gives 65280. A broken code 4850 gives 11121663 because the broken check
     * runs first.
     */
    public static int rarityColor(Item2 it) {
        if (it == null) return 16777215;
        if (it.code == 0) return 16777215;
        if (it.isBroken()) return 11121663;
        if (!it.isRare()) return 16777215;
        if (it.grade == 1) return 65535;
        if (it.grade == 2) return 65280;
        if (it.grade < 3) return 16777215;
        return 16776960;
    }
}
