/*
 * Plain data holder for one character's stats, skills and genes, with public fields that other
 * code reads and writes directly.
 */
package unnamed;

public final class CharacterRecord {
  public short key;
  
  public short level;
  
  public String name;
  
  public byte type;
  
  public short attack;
  
  public short defense;
  
  public short speed;
  
  public short health;
  
  public short mana;
  
  public short exp;
  
  public byte rank;
  
  public boolean alive;
  
  public byte gender;
  
  public byte age;
  
  public short[] skills;
  
  public byte[] genes;
  
  public short color;
  
  public byte mood;
  
  public byte hunger;
  
  public short fatigue;
  
  /**
   * Drops the name, skill and gene references and leaves every numeric field as it is.
   */
  public final void releaseBuffers() {
    this.name = null;
    this.skills = null;
    this.genes = null;
  }
}
