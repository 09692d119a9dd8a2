/*
 * Pairs a short price with a byte quantity in two public fields.
 */
package unnamed;

public final class Slot2
{
	public Slot2(short price, byte quantity)
	{
		this.price		 = price;
		this.quantity = quantity;
	}
	
	public short price;
	public byte quantity;
}
