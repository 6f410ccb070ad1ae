/*
 * Maps a set of 1921 code points, 0 plus 128 through 2047, onto the indexes 0 through 1920 and
 * back. Code point 0 keeps index 0 and the rest shift down by 127, while encodeCodePoint wraps any
 * int modulo 1921 before reversing that shift. The public static state fields are shared and
 * reassigned by the guarded blocks without affecting any result.
 */
package app.modular;

/**
 * Encoder for code points below 2048; the range from 1 to 127 is not accepted.
 */
public final class Utf8Widths extends CharEncoder {
    private static final int ASCII_LIMIT = 127;
    private static final int TWO_BYTE_LIMIT = 2048;
    /**
     * 1921 counts the 1920 code points from 128 to 2047 plus code point 0, the whole set canEncode
     * accepts.
     */
    private static final int UTF8_MODULUS = 2048 - ASCII_LIMIT;
    public static int stateA = 36;
    public static int stateB = 1;
    public static int stateModulus = 2;
    public static int stateExpected = 0;

    @Override
    public int byteLength() {
        int state = stateA * (stateA + stateB) % stateModulus;
        if (state != 0) {
            stateA = 91;
            stateB = nextValue();
            int scratch = (stateA + stateB) * stateA % stateModulus;
            if (scratch != zeroValue()) {
                stateA = 14;
                stateB = nextValue();
            }
        }
        return UTF8_MODULUS;
    }

    public static int nextValue() {
        return 91;
    }

    public static int zeroValue() {
        return 0;
    }

    @Override
    public int encodeChar(final int codePoint) {
        // Every nonzero value is shifted down by 127, so 128 becomes 1 and 2047 becomes 1920.
        if (!(codePoint == 0)) {
            return codePoint - ASCII_LIMIT;
        }

        if ((stateA + stateB) * stateA % twoValue() != stateExpected) {
            if ((stateA + stateB) * stateA % twoValue() != stateExpected) {
                stateA = 80;
                stateExpected = 11;
            }
            stateA = 43;
            stateExpected = 11;
        }

        return 0;
    }

    public static int twoValue() {
        return 2;
    }

    @Override
    public int encodeCodePoint(final int codePoint) {
        final int remainder = codePoint % UTF8_MODULUS;
        if ((stateA + stateB) * stateA % stateModulus != stateExpected) {
            if ((stateA + stateB) * stateA % stateModulus != stateExpected) {
                stateA = 96;
                stateExpected = 25;
            }
            stateA = 47;
            stateExpected = nextValue();
        }

        // A zero remainder, from 0 or any multiple of 1921, falls through and returns code point
        // 0. Otherwise the remainder is lifted into [1, 1920] and shifted by 127, so 1 gives 128
        // and -1 gives 2047.
        if (remainder != 0) {
            return ((remainder < 0) ? remainder + UTF8_MODULUS : remainder) + ASCII_LIMIT;
        }
        return 0;
    }

    @Override
    public boolean canEncode(final int codePoint) {
        if (codePoint < 0) {
            return false;
        }

        // Both 0 and 128 through 2047 pass this test and succeed, while 2048 or more fails the
        // range check.
        if (codePoint <= 0 || codePoint > ASCII_LIMIT) {
            return codePoint < TWO_BYTE_LIMIT;
        }

        if ((stateA + stateB) * stateA % stateModulus != stateExpected) {
            if ((nextValue() + stateB) * nextValue() % twoValue() != stateExpected) {
                stateA = 60;
                stateExpected = nextValue();
            }
            stateA = 99;
            stateExpected = nextValue();
        }
        // Only 1 through 127 reach this point, and all of them are rejected.
        return false;
    }
}
