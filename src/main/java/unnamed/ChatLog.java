/*
 * Keeps a chat history in five parallel vectors indexed by message position, and from it a derived
 * list of wrapped display lines in four parallel vectors indexed by line. addMessage formats and
 * appends a message, caps each channel type at maxMessages, and moves focusId to the newest
 * message visible under the current filter. buildLines then wraps every message after an id held
 * by the caller and returns the new last id, so repeated calls append only new messages. All lines
 * of one message share its id and sit next to each other, which is what the boundary helpers rely
 * on to step between messages. State is static and shared, and message mutations lock on
 * messageTexts.
 */
package unnamed;

import java.util.Vector;

public final class ChatLog {

    /**
     * Parallel to messageTypes, messageSenders, messageNames and messageTexts: index i in each
     * describes the same message, so every add or remove must touch all five.
     */
    private static Vector messageIds = new Vector();
    private static Vector messageTypes = new Vector();
    private static Vector messageSenders = new Vector();
    private static Vector messageNames = new Vector();
    private static Vector messageTexts = new Vector();
    /**
     * Id of the newest message that passes filterType, or -1 when none does; buildLines returns
     * early when the caller's last id already equals it.
     */
    private static int focusId = -1;
    /**
     * Parallel line vectors: each wrapped line stores its message's sender, name, text fragment
     * and message id, and consecutive lines of one message share that id.
     */
    private static Vector lineChannels = new Vector();
    private static Vector lineSources = new Vector();
    private static Vector lineTexts = new Vector();
    private static Vector lineIds = new Vector();
    /**
     * -1 means all types are shown; otherwise only messages of this type are focused and wrapped.
     */
    private static byte filterType = -1;
    private static int maxMessages = 20;
    /**
     * Next id to hand out; it wraps to 0 after 999999.
     */
    private static int nextId = 0;

    public static int countLinesFor(int messageId) {
        int count = 0;
        for (int line = 0; line < lineIds.size(); line++)
            if (lineIdAt(line) == messageId) count++;
        return count;
    }

    public static int findNextLineBoundary(int line) {
        int boundary = -1;
        int currentId = lineIdAt(line);
        while (line < lineIds.size() - 1) {
            line++;
            if (currentId != lineIdAt(line)) {
                boundary = line;
                break;
            }
        }
        return boundary;
    }

    public static int findPrevLineBoundary(int line) {
        int boundary = -1;
        int previousId = -1;
        while (line > 0) {
            line--;
            // The reference id comes from the first line stepped onto, not from line itself.
            if (previousId == -1) previousId = lineIdAt(line);
            if (previousId != lineIdAt(line)) {
                boundary = line + 1;
                break;
            }
            if (line == 0) {
                boundary = 0;
                break;
            }
        }
        return boundary;
    }

    public static void addMessage(byte type, int senderId, String name, String text, byte emote, String target) {
        if (senderId == PlayerState2.getInstance().stage) {
            if (name != PlayerState2.getInstance().label) {
            }
        } else {
            PlayerState2.getInstance();
        }
        // Type values outside 0 to 5 get no prefix.
        String prefix = "";
        switch (type) {
            case 0:
                prefix = "[\u041c\u0438\u0440]";
                break;
            case 1:
                prefix = "[\u0420\u0430\u0441\u0430]";
                break;
            case 2:
                prefix = "[\u041b\u043e\u043a\u0430]";
                break;
            case 3:
                prefix = "[\u041a\u043e\u043c\u0430\u043d\u0434\u0430]";
                break;
            case 4:
                prefix = "[\u041a\u043b\u0430\u043d]";
                break;
            case 5:
                prefix = "[\u041f\u0440\u0438\u0432\u0430\u0442]";
                break;
            default:
                break;
        }
        StringBuffer line = new StringBuffer(prefix);
        line.append(name);
        // A non-empty target inserts two fixed phrases around it, between the name and the colon.
        if (target != null && target.length() > 0) {
            line.append("\u0418\u0437 ");
            line.append(target);
            line.append("\u0421\u043a\u0430\u0437\u0430\u0442\u044c ");
        }
        line.append(": ");
        line.append(text);
        // Emote values 1 to 10 append one of the tags /n to /w after the text; any other value
        // appends nothing.
        if (emote == 1) {
            line.append("/n");
        } else if (emote == 2) {
            line.append("/o");
        } else if (emote == 3) {
            line.append("/p");
        } else if (emote == 4) {
            line.append("/q");
        } else if (emote == 5) {
            line.append("/r");
        } else if (emote == 6) {
            line.append("/s");
        } else if (emote == 7) {
            line.append("/t");
        } else if (emote == 8) {
            line.append("/u");
        } else if (emote == 9) {
            line.append("/v");
        } else if (emote == 10) {
            line.append("/w");
        }
        // All five message vectors change together under this lock, and buildLines takes the same
        // lock, so it never sees them out of step.
        synchronized (messageTexts) {
            messageIds.addElement(new Integer(nextId));
            messageTypes.addElement(new Byte(type));
            messageSenders.addElement(new Integer(senderId));
            messageNames.addElement(name);
            messageTexts.addElement(line.toString());
            // A message hidden by the filter leaves focusId unchanged, so the next buildLines
            // returns early instead of rewrapping.
            if (filterType == -1 || filterType == type) {
                focusId = nextId;
            }
            int typeCount;
            // Capping is per type: a 21st message of type 2 evicts the oldest type 2 message and
            // leaves other types untouched.
            if ((typeCount = countMessagesOfType(type)) > maxMessages) removeOldestOfType(type);
            // Ids stay below 1000000; 999999 is followed by 0.
            nextId = (nextId + 1) % 1000000;
        }
    }

    private static int countMessagesOfType(byte type) {
        int size = messageIds.size();
        // -1 counts every message regardless of type.
        if (type == -1) return size;
        int count = 0;
        for (int index = 0; index < size; index++)
            if (((Byte) messageTypes.elementAt(index)).byteValue() == type) count++;
        return count;
    }

    private static void removeMessageAt(int index) {
        messageIds.removeElementAt(index);
        messageTypes.removeElementAt(index);
        messageSenders.removeElementAt(index);
        messageNames.removeElementAt(index);
        messageTexts.removeElementAt(index);
    }

    /**
     * Removes only the first matching message, which is the oldest because messages are appended
     * in order.
     */
    private static void removeOldestOfType(byte type) {
        for (int index = 0; index < messageIds.size(); index++) {
            if (((Byte) messageTypes.elementAt(index)).byteValue() == type) {
                removeMessageAt(index);
                return;
            }
        }
    }

    /**
     * Linear search returning the position of the id, or -1 when it was evicted or never existed.
     */
    private static int indexOfMessageId(int messageId) {
        int found = -1;
        for (int index = 0; index < messageIds.size(); index++) {
            int id;
            if ((id = ((Integer) messageIds.elementAt(index)).intValue()) == messageId) {
                found = index;
                break;
            }
        }
        return found;
    }

    /** Wraps messages after the given id into display lines; returns the id of the last message added. */
    public static int buildLines(int lastId) {
        Byte type;
        int result = lastId;
        int size;
        // Nothing is done with no messages, or when the caller already holds the newest visible
        // id.
        if ((size = messageTexts.size()) == 0) return result;
        if (lastId == focusId) return result;
        synchronized (messageTexts) {
            int start = -1;
            // A first build with no filter starts at most maxMessages back: with 30 messages and
            // maxMessages 20, start is 9 and wrapping begins at index 10.
            if ((lastId == -1) & (filterType == -1)) {
                start = size - maxMessages - 1;
                if (start < -1) start = -1;
            } else if (lastId != -1) {
                start = indexOfMessageId(lastId);
            }
            // A filtered build with no previous id keeps start at -1 and wraps every matching
            // message.
            for (int index = start + 1; index < messageTexts.size(); index++) {
                type = (Byte) messageTypes.elementAt(index);
                if ((filterType != -1) & (type.byteValue() != filterType)) continue;
                Integer id = (Integer) messageIds.elementAt(index);
                Integer sender = (Integer) messageSenders.elementAt(index);
                String name = (String) messageNames.elementAt(index);
                String text = (String) messageTexts.elementAt(index);
                // Tracks the last wrapped id so the caller can pass it back on the next call.
                result = id;
                // Wrapping uses ChatRoomScreen.listWidth, so each fragment fits the width of the
                // chat list.
                String[] s = RenderUtil.wrapTextWithTags(text, RenderUtil.getFont(), ChatRoomScreen.listWidth);
                for (int part = 0; part < s.length; part++) {
                    lineChannels.addElement(sender);
                    lineSources.addElement(name);
                    lineTexts.addElement(s[part]);
                    lineIds.addElement(id);
                }
                // Trimming after each message keeps the line list at most maxMessages messages
                // long.
                trimLines();
            }
        }
        return result;
    }

    public static void clearAll() {
        synchronized (messageTexts) {
            messageIds.removeAllElements();
            messageTypes.removeAllElements();
            messageTexts.removeAllElements();
            messageNames.removeAllElements();
            messageSenders.removeAllElements();
            clearLines();
            focusId = -1;
        }
    }

    /**
     * Only the derived lines are dropped; the messages stay, so a later buildLines(-1) can rebuild
     * them.
     */
    public static void clearLines() {
        lineChannels.removeAllElements();
        lineSources.removeAllElements();
        lineTexts.removeAllElements();
        lineIds.removeAllElements();
    }

    private static void removeFirstLine() {
        lineChannels.removeElementAt(0);
        lineSources.removeElementAt(0);
        lineTexts.removeElementAt(0);
        lineIds.removeElementAt(0);
    }

    // drops the lines of the oldest message once more than maxMessages messages are shown
    private static void trimLines() {
        int messageCount = 0;
        int currentId = -1;
        // Counts runs of equal adjacent ids, which equals the number of messages because each
        // message's lines are contiguous.
        for (int line = 0; line < lineTexts.size(); line++) {
            int id = lineIdAt(line);
            if (currentId != id) {
                currentId = id;
                messageCount++;
            }
        }
        if (messageCount > maxMessages) {
            currentId = -1;
            // Removes leading lines until the id changes, which drops exactly the oldest message.
            while (lineTexts.size() > 0) {
                if (currentId == -1) currentId = lineIdAt(0);
                if (currentId != lineIdAt(0)) break;
                removeFirstLine();
            }
        }
    }

    public static int lineCount() {
        return lineTexts.size();
    }

    public static int lineChannel(int line) {
        return ((Integer) lineChannels.elementAt(line)).intValue();
    }

    public static String lineSource(int line) {
        return (String) lineSources.elementAt(line);
    }

    public static int lineIdAt(int line) {
        return ((Integer) lineIds.elementAt(line)).intValue();
    }

    public static String lineText(int line) {
        return (String) lineTexts.elementAt(line);
    }

    /**
     * Scans from the newest message backwards, so focusId becomes the latest message matching the
     * new type, or stays -1 when none matches.
     */
    public static void setFilter(byte type) {
        synchronized (messageTexts) {
            filterType = type;
            focusId = -1;
            for (int index = messageIds.size() - 1; index >= 0; index--) {
                if (type == -1 || ((Byte) messageTypes.elementAt(index)).byteValue() == type) {
                    focusId = ((Integer) messageIds.elementAt(index)).intValue();
                    break;
                }
            }
        }
    }
}
