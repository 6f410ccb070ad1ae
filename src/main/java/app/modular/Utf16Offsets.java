/*
 * Converts between the code points 0x10000 through 0x10FFFF and a dense index from 0 to 0xFFFFF.
 * encodeChar subtracts 0x10000, encodeCodePoint wraps any int into the index range and adds
 * 0x10000 back, and canEncode accepts exactly that code-point range. The public static state
 * fields are shared by all instances, and the guarded blocks read and reassign them, but no
 * returned value depends on them.
 */
package app.modular;

/**
 * Maps code points of the supplementary planes to offsets from the first of them.
 */
public final class Utf16Offsets extends CharEncoder {
    private static final int SUPPLEMENTARY_OFFSET = 0x10_0000;
    private static final int MAX_CODE_POINT_EXCLUSIVE = 0x11_0000;
    private static final int BMP_LIMIT = 0x1_0000;
    public static int stateA = 25;
    public static int stateB = 0;
    public static int stateStep = 1;
    public static int stateModulus = 2;

    @Override
    public int byteLength() {
        if (((stateA + stateStep) * stateA) % stateModulus != stateB) {
            stateA = nextState();
            stateB = 25;
        }

        if (((stateA + stateStep) * stateA) % stateModulus != stateB) {
            stateA = nextState();
            stateB = nextState();
        }
        // Returns 0x100000, the count of code points from 0x10000 through 0x10FFFF, which is also
        // the number of indexes encodeChar can produce.
        return SUPPLEMENTARY_OFFSET;
    }

    public static int nextState() {
        return 18;
    }

    @Override
    public int encodeChar(final int codePoint) {
        if ((((stateA + stateStep) * stateA) % stateModulus != stateB)) {
            if (((stateA + stateStep) * stateA) % stateModulus != stateB) {
                stateA = nextState();
                stateB = nextState();
            }

            stateA = nextState();
            stateB = nextState();
        }

        // Index 0 is code point 0x10000, so 0x1F600 gives 0xF600; input below 0x10000 comes out
        // negative, because canEncode is not checked here.
        return codePoint - BMP_LIMIT;
    }

    @Override
    public int encodeCodePoint(final int codePoint) {
        int offset = codePoint % SUPPLEMENTARY_OFFSET;
        // Java's % keeps the sign of the dividend, so a negative input leaves an offset in
        // (-0x100000, 0); adding 0x100000 lifts it into [0, 0xFFFFF], so -1 becomes 0xFFFFF and
        // the result is 0x10FFFF.
        if (offset < 0) {
            if (((stateA + stateStep) * stateA) % stateModulus != stateB) {
                stateA = 11;
                stateB = nextState();
                if ((stateA * (stateA + stateStep)) % stateModulus != 0) {
                    stateA = 20;
                    stateB = nextState();
                }
            }
            offset = offset + SUPPLEMENTARY_OFFSET;
        }
        // Adding 0x10000 reverses encodeChar, so 0xF600 returns 0x1F600.
        return offset + BMP_LIMIT;
    }

    @Override
    public boolean canEncode(final int codePoint) {
        if (((stateA + stateStep) * stateA) % stateModulus != stateB) {
            stateA = nextState();
            stateB = nextState();
        }

        if (codePoint >= BMP_LIMIT) {
            return codePoint < MAX_CODE_POINT_EXCLUSIVE;
        }
        return false;
    }
}
