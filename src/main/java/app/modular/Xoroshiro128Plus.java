/*
 * Advances a two-word static generator state with rotations and shifts, returning the sum of the
 * words taken before each update. nextInt runs ten steps on its first call only and then returns
 * that stored value.
 */
package app.modular;

public class Xoroshiro128Plus {
    public static long stateA = -8525206985014550966L;
    public static long stateB = -8727293583264007376L;
    public static volatile boolean initialized = false;
    public static long warmedValue = 2;
    public static Object initLock = new Object();

    /**
     * For r in 1..63, bits leaving the top re-enter at the bottom; with r = 0, Java masks the
     * shift of 64 to 0 and x comes back unchanged.
     */
    public static long rotateLeft(long x, int r) {
        return (x << r) | (x >>> (64 - r));
    }

    public static long nextLong() {
        long s0 = stateA;
        long s1 = stateB;

        long result = s0 + s1;

        s1 ^= s0;
        stateA = rotateLeft(s0, 55) ^ s1 ^ (s1 << 14);
        stateB = rotateLeft(s1, 36);

        return result;
    }

    // Runs ten steps once and returns the low 32 bits of the last one.
    public static int nextInt() {
        if (!initialized) {
            synchronized(initLock) {
                if (!initialized) {
                    for (long i = 0; i < 10; i++) {
                        warmedValue = nextLong();
                    }
                    initialized = true;
                }
            }
        }
        return (int) warmedValue;
    }
}
