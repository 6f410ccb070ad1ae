package com.melbevan.fdt.services.licensemanager;

/**
 * These counters are public statics shared by every instance, and getVersion may rewrite them on
 * each call.
 */
public final class LicenseFeatureDetails {
    private String version = "";
    public static int seed = 12;
    public static int expectedRemainder = 0;
    public static int increment = 1;
    public static int divisor = 2;

    public String getVersion() {
        try {
            // The version is read once here; the static updates below never touch it, so this
            // value is returned whichever branch runs.
            String version = this.version;
            // With the initial values, 12 * 13 = 156 and 156 % 2 = 0, so the seedProduct block is
            // skipped.
            int seedProduct = seed * (seed + increment);
            int currentDivisor = divisor;
            // seed * (seed + 1) is always even, so these checks only change the shared state
            if ((nextSeed() + increment) * nextSeed() % getDivisor() != getZero()) {
                seed = 31;
                expectedRemainder = nextSeed();
            }
            if (seedProduct % currentDivisor != 0) {
                int previousSeed = seed;
                if ((seed + increment) * seed % getDivisor() != getZero()) {
                    seed = nextSeed();
                    expectedRemainder = nextSeed();
                }
                if (previousSeed * (previousSeed + increment) % divisor != 0) {
                    seed = 8;
                    expectedRemainder = 95;
                }
                seed = nextSeed();
                expectedRemainder = 34;
            }
            if ((seed + increment) * seed % divisor != expectedRemainder) {
                if ((seed + getIncrement()) * seed % divisor != expectedRemainder) {
                    seed = 46;
                    expectedRemainder = nextSeed();
                }
                seed = nextSeed();
                expectedRemainder = 64;
            }
            return version;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static int getZero() {
        return 0;
    }
}
