package unnamed;

public final class HeroRecord
{
    public short rank;
    public int rewardExp;
    public String name;
    public int rewardMoney;
    public byte kind;
    public String imagePath;
    public Slot2[] slotsA;
    public Slot2[] slotsB;
    public String title;
    public String description;

    public final String getName()
    {
        if (name == null)
        {
            return "";
        }
        return name;
    }

    /**
     * Counts priced entries among the first five, so slotsA needs at least five non-null elements.
     */
    public final byte countSlotsA()
    {
        byte count = 0;
        for (int i = 0; i < 5; i++)
        {
            if (slotsA[i].price != 0)
            {
                count++;
            }
        }

        return count;
    }

    public final byte countSlotsB()
    {
        byte count = 0;
        for (int i = 0; i < 5; i++)
        {
            if (slotsB[i].price != 0)
            {
                count++;
            }
        }

        return count;
    }

    /**
     * The returned value is the index of the priced entry numbered idx among the first five of
     * slotsB. It is -1 when slotsB has idx or fewer priced entries there.
     */
    public final byte findSlot(byte idx)
    {
        byte count = 0;
        for (byte i = 0; i < 5; i++)
        {
            if (slotsB[i].price != 0)
            {
                if (count == idx)
                {
                    return i;
                }
                count++;
            }
        }

        return -1;
    }
}
