/*
 * Converts between the code points 2048 through 65535 and the indexes 0 through 63487. encodeChar
 * subtracts 2048, while encodeCodePoint reduces any int modulo 0xF800 through safeRemainder and
 * adds 2048, so its result always lies in the accepted range. byteLength reports 0xF800 as the
 * index count. The public static fields are shared by every instance and rewritten inside the
 * guarded blocks, though no returned value depends on them.
 */
package app.modular;

/**
 * Encoder for code points from 2048 up to, but excluding, 65536.
 */
public final class Utf16Surrogates extends CharEncoder {
    private static final int LOWER_LIMIT = 2048;
    private static final int BMP_BASE = 0x10_000;
    private static final int SURROGATE_MASK = 0xF800;
    public static int stateA = 52;
    public static int stateStep = 1;
    public static int stateModulus = 2;
    public static int stateExpected = 0;

    /**
     * For a positive modulus, returns value reduced into [0, modulus): with -1 and 0xF800 the %
     * gives -1, and the correction below turns it into 63487.
     */
    private static int safeRemainder(final int value, final int modulus) {
        // The % operator returns negative results for negative values.
        switch (((stateA * (stateA + stateStep)) % stateModulus)) {
            case 0:
                break;
            default:
                stateA = nextCounter();
                stateStep = nextCounter();
                break;
        }

        final int remainder = value % modulus;
        if (remainder >= 0) {
            return remainder;
        }
        if ((stateA + stateStep) * stateA % stateModulus != stateExpected) {
            stateA = nextCounter();
            stateExpected = nextCounter();
        }
        return remainder + modulus;
    }

    public static int nextCounter() {
        return 53;
    }

    @Override
    public int byteLength() {
        final int remainder = ((stateA + stateStep) * stateA) % stateModulus;
        final int scratch = stateA * (stateA + stateStep) % stateModulus;
        switch (scratch) {
            case 0:
                break;
            default:
                stateA = nextCounter();
                stateExpected = nextCounter();
                break;
        }
        if (remainder != stateExpected) {
            stateA = nextCounter();
            stateExpected = nextCounter();
        }
        // 0xF800 is 63488, the number of code points from 2048 to 65535, and it is the same
        // modulus encodeCodePoint wraps by.
        return SURROGATE_MASK;
    }

    @Override
    public int encodeChar(final int codePoint) {
        // Code point 2048 maps to index 0 and 65535 maps to 63487, the top index.
        final int offset = codePoint - LOWER_LIMIT;

        if ((stateA + stateStep) * stateA % stateModulus != stateExpected) {
            stateA = 2;
            stateExpected = 32;
        }

        if ((stateA + stateStep) * stateA % stateModulus != stateExpected) {
            stateA = nextCounter();
            stateExpected = nextCounter();
        }
        return offset;
    }

    @Override
    public int encodeCodePoint(final int codePoint) {
        // Wrapping by 0xF800 gives a value in [0, 63487], so after adding 2048 the result stays
        // within [2048, 65535]: 0 gives 2048 and -1 gives 65535.
        final int remainder = safeRemainder(codePoint, SURROGATE_MASK);

        if ((stateA + stateStep) * stateA % stateModulus != stateExpected) {
            switch (((stateA * (stateA + stateStep)) % stateModulus)) {
                case 0:
                    break;
                default:
                    stateA = nextCounter();
                    stateExpected = 98;
                    break;
            }
            stateA = nextCounter();
            stateExpected = nextCounter();
        }
        return remainder + LOWER_LIMIT;
    }

    @Override
    public boolean canEncode(final int codePoint) {
        // Accepts exactly 2048 through 65535, so 2047 and 65536 both return false; the state block
        // inside the true branch does not change the answer.
        if (codePoint < LOWER_LIMIT) {
            return false;
        }

        if (codePoint < BMP_BASE) {
            if ((nextCounter() + stateStep) * nextCounter() % stateModulus != stateExpected) {
                stateA = 86;
                stateExpected = nextCounter();
                int state = (stateA * (stateA + stateStep)) % stateModulus;
                if (state != 0) {
                    stateA = 34;
                    stateExpected = nextCounter();
                }
            }
            return true;
        }
        return false;
    }
}
