package app.modular;

import encoding.SevenBitEncoding;

/**
 * Per-char encoding strategy. {@link #select(int)} picks one of three shared
 * instances by the range of the char value.
 */
public abstract class CharEncoder
{
    public static int seedStart = 44;
    public static int stepOne = 1;
    public static int modulus = 2;
    public static int zeroValue = 0;

    /**
     * select hands out these shared instances, so all callers share one object per width.
     */
    public static final CharEncoder SINGLE_BYTE = new SevenBitEncoding();
    public static final CharEncoder DOUBLE_BYTE = new Utf8Widths();
    public static final CharEncoder TRIPLE_BYTE = new Utf16Surrogates();

    public abstract int byteLength();

    public abstract boolean canEncode(int codePoint);

    public abstract int encodeCodePoint(int codePoint);

    public abstract int encodeChar(int code);

    // Chars from 0x800 go to TRIPLE_BYTE, 0 and 0x80..0x7FF to DOUBLE_BYTE,
    // the rest to SINGLE_BYTE.
    public static CharEncoder select(int code)
    {
        // Zero has no bits set, so this check must come before the masks. Otherwise zero would
        // fall through to SINGLE_BYTE.
        if (code == 0)
            return DOUBLE_BYTE; // encode null in double-byte rather than single-byte

        // Only bits 7..15 are tested, so the input is expected as a 16-bit char value, like the
        // ones nextChar returns.
        if ((code & 0xF800) != 0) {
            return TRIPLE_BYTE;
        }

        // else
        if ((code & 0x0780) != 0) {
            return DOUBLE_BYTE;
        }

        // else
        return SINGLE_BYTE;
    }

    public static int constantZero() {
        return 0;
    }

    public static int constantSeventy() {
        return 70;
    }

    public static int constantOne() {
        return 1;
    }
}
