/*
 * Produces 64-bit values from one shared static state, which each nextLong call advances by a
 * fixed increment. nextInt warms the generator ten steps on first use and then returns only that
 * stored result.
 */
package app.modular;

public class SplitMix64 {
    public static long state = 8911604227685338009L;
    public static volatile boolean initialized = false;
    public static long warmedValue = 1;
    public static Object initLock = new Object();

    public static long nextLong() {
        state += -7046029254386353131L;
        long z = state;
        z = (z ^ (z >>> 30)) * -4658895280553007687L;
        z = (z ^ (z >>> 27)) * -7723592293110705685L;
        return z ^ (z >>> 31);
    }

    // Runs ten steps once and returns the low 32 bits of the last one.
    public static int nextInt() {
        // The volatile flag and the second check inside the lock let only one thread run the
        // warm-up.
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
