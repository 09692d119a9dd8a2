/*
 * Carries one message's text and option labels; only these two constructor arguments are kept.
 */
package unnamed;

public final class Message {
  public String text;
  
  public String[] options;
  
  public Message(short id, byte kind, String text, String[] options) {
    this.text = text;
    this.options = options;
  }
}
