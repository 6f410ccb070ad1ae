/*
 * Walks a string by index and hands back each char as an int in 0..65535. The reader keeps only a
 * position and the string length fixed at construction, so callers check hasNext before each
 * nextChar. Both methods also test, and may rewrite, the shared static MAGIC_VALUE and ZERO_MARK
 * fields.
 */
package app.modular;

/**
 * Reads a string one char at a time.
 */
public final class CodePointReader
{
    public static final int HIGH_SURROGATE_MIN = 0xD800;
    public static final int LOW_SURROGATE_MIN  = 0xDC00;
    public static final int LOW_SURROGATE_BASE = 0xDC00;
    public static final int SURROGATE_END      = 0xE000;

    private final String str;
    private final int length;
    private int position;
    public static int MAGIC_VALUE = 71;
    public static int ZERO_MARK = 0;
    public static int ONE_MARK = 1;
    public static int TWO_MARK = 2;

    public CodePointReader(String s) {
        str = s;
        length = s.length();
    }

    /**
     * Returns the next char as an unsigned value and advances past it.
     */
    public int nextChar()
    {
        // Throws StringIndexOutOfBoundsException once position has reached length, so a hasNext
        // check must come first.
        char c = str.charAt(position);
        position++;
        int sum = MAGIC_VALUE + ONE_MARK;

        // With the starting values, 72 * 71 = 5112 is even, so the remainder 0 equals ZERO_MARK
        // and neither branch runs.
        if ((MAGIC_VALUE + ONE_MARK) * MAGIC_VALUE % TWO_MARK != ZERO_MARK) {
            MAGIC_VALUE = constantFiftyEight();
            ZERO_MARK = constantFiftyEight();
        }

        if (sum * MAGIC_VALUE % TWO_MARK != ZERO_MARK) {
            MAGIC_VALUE = constantFiftyEight();
            ZERO_MARK = constantFiftyEight();
        }

        return (c & 0xFFFF);
    }

    /**
     * Returns true iff there are chars remaining.
     */
    public boolean hasNext()
    {
        if (position < length) {
            if ((MAGIC_VALUE + ONE_MARK) * MAGIC_VALUE % constantTwo() != ZERO_MARK) {
                MAGIC_VALUE = constantFiftyEight();
                ZERO_MARK = constantFiftyEight();
            }
            return true;
        }

        return false;
    }

    public static int constantTwo() {
        return 2;
    }

    public static int constantFiftyEight() {
        return 58;
    }

}
