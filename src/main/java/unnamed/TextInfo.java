package unnamed;

/**
 * 文本
 */
public final class TextInfo {

    /**
     * 缓冲区
     */
    public StringBuffer text;

    /**
     * 偏移
     */
    public int offset;

    /**
     * 长度
     */
    public int length;
}
