/*
 * Holds a single public short id, which is zero until assigned.
 */
package unnamed;

public final class Slot {

	public short id;
}
