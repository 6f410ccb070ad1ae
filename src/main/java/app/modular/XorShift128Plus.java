/*
 * Holds a two-word generator state in static fields. nextLong returns the sum of both words, then
 * moves B into A and mixes a new B. nextInt warms the generator ten steps once and keeps that
 * result.
 */
package app.modular;

public class XorShift128Plus {
    public static long stateA = -2224026696155713996L;
    public static long stateB = 7956627298552092601L;
    public static volatile boolean initialized = false;
    public static long warmedValue = 2;
    public static Object initLock = new Object();

    public static long nextLong() {
        long s0 = stateA;
        long s1 = stateB;

        // Summed before the update, so the output comes from the old pair.
        long result = s1 + s0;

        stateA = s1;
        s0 ^= (s0 << 23);
        stateB = s0 ^ s1 ^ (s0 >>> 18) ^ (s1 >>> 5);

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
