package unnamed;

/**
 * Set by PacketDispatcher when a battle sync (kind 4103) arrives, and cleared when the battle
 * starts or its round result is read.
 */
public final class BattleSync {
    public static boolean pending = false;
}
