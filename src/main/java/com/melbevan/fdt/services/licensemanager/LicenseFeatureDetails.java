/*
 * Holds the details of one license feature: name, version, license count, available acquisition
 * count, serving and acquisition flags, serial number, start and expiration dates, a perpetual
 * flag and a vendor string, with accessors and a toString that prints them in one line. Most
 * accessors also run arithmetic checks on public static counters that every instance shares. The
 * checks test whether n*(n+1) taken modulo a divisor equals an expected value; with step 1 and
 * divisor 2, as initialized and never written in this class, that remainder is 0, so the checks
 * only rewrite the shared counters. They never change which value is stored or returned. Several
 * accessors catch any Throwable and throw it again unchanged through a generic helper, so callers
 * see the original exception without a throws clause. No call order is required between the
 * accessors.
 */
package com.melbevan.fdt.services.licensemanager;

import java.util.Calendar;

/**
 * <p>
 * This class provides details about a particular <i>license feature</i>. It does so by containing a number of member
 * variables holding a feature's name, version number, license count, license start and expiration date, etc.
 * </p>
 * These counters are public statics shared by every instance, and getVersion may rewrite them on
 * each call.
 */
public final class LicenseFeatureDetails {
    /**
     * Starts as the empty string, so getVersion and toString see a non-null value until setVersion
     * stores something else.
     */
    private String version = "";
    /**
     * Starting seed for getVersion's checks: 12*(12+1) = 156, which is even, so 156 % divisor is
     * 0. Only getVersion reads or writes seed and expectedRemainder; the shared counters used by
     * the other accessors are separate.
     */
    public static int seed = 12;
    /**
     * Compared at the last check in getVersion; while it stays 0 that check finds the even product
     * equal to it and writes nothing.
     */
    public static int expectedRemainder = 0;
    /**
     * The checks rely on this being 1: seed*(seed+1) multiplies two consecutive integers, one of
     * which is even, so the product is even even after int overflow, because wrapping modulo 2^32
     * keeps the parity.
     */
    public static int increment = 1;
    /**
     * Divisor for getVersion's checks; with 2 and an even product every remainder computed there
     * is 0.
     */
    public static int divisor = 2;

    /**
     * Copies the field into a local first, so the returned string is fixed before any check runs
     * and cannot be affected by what the checks write. The checks only read and rewrite seed and
     * expectedRemainder. With the initial values, 12, 0, 1 and 2, no branch runs and the counters
     * keep their values across calls.
     */
    public String getVersion() {
        try {
            String version = this.version;
            // Taken from the entry value of seed, before the branch at 27 may replace it, so the
            // test at 31 always sees the seed the call started with.
            int seedProduct = seed * (seed + increment);
            int currentDivisor = divisor;
            // seed * (seed + 1) is always even, so these checks only change the shared state
            if ((nextSeed() + increment) * nextSeed() % getDivisor() != getZero()) {
                seed = 31;
                expectedRemainder = nextSeed();
            }
            // With seed 12 the product is 156 and 156 % 2 = 0, so this block is entered only if
            // seed*(seed+increment) is odd, which the consecutive-integer rule excludes while
            // increment is 1.
            if (seedProduct % currentDivisor != 0) {
                int previousSeed = seed;
                if ((seed + increment) * seed % getDivisor() != getZero()) {
                    seed = nextSeed();
                    expectedRemainder = nextSeed();
                }
                // previousSeed holds seed as it was before the branch at 33, so this test does not
                // see the value written at 34.
                if (previousSeed * (previousSeed + increment) % divisor != 0) {
                    seed = 8;
                    expectedRemainder = 95;
                }
                seed = nextSeed();
                expectedRemainder = 34;
            }
            // The left side is 0 with increment 1 and divisor 2, so the branch depends only on
            // expectedRemainder. If the public field were set to 5 elsewhere, the inner test also
            // fails, giving seed 46 and expectedRemainder 12, then seed 12 and expectedRemainder
            // 64. On the next call 0 != 64 again, so the branch would then run on every call.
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
            // Sends any Throwable from the body on unchanged; rethrow never returns, and the throw
            // keyword only lets the compiler see that this path ends.
            throw rethrow(thrown);
        }
    }

    /**
     * Supplies the expected remainder 0 for the first test in getVersion.
     */
    public static int getZero() {
        return 0;
    }

    /**
     * <p>
     * This variable holds the license count of the feature.
     * </p>
     */
    private int count;

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // State used by the obfuscation's opaque predicates.
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static int stateCode = 12;
    /**
     * Expected remainder for the shared checks. While it is 0, the tests of the form (s+1)*s % 2
     * != checkValue fail and most accessors write nothing. Once any branch stores a nonzero value
     * here (16, 35, 48, 55, 88 and others), later calls on any instance see a mismatch and run
     * their own branches. Those branches only rewrite stateCode and checkValue again.
     */
    public static int checkValue = 0;
    /**
     * Step added to stateCode in the products; must stay 1 for every product to be even. No method
     * in this class writes it.
     */
    public static int stepSize = 1;
    /**
     * Divisor for the shared checks; 2 here, so every product of two consecutive ints leaves
     * remainder 0. No method in this class writes it.
     */
    public static int modulus = 2;

    /**
     * Stores the given string in the version field. Before that it runs a fixed sequence of checks
     * on stateCode and checkValue through nested labelled blocks. Traced on the normal path:
     * stateCode becomes 11 at once. If checkValue is 0 at that point nothing else changes;
     * otherwise the call ends with stateCode 11 and checkValue 16. Any Exception caught along the
     * way is handed outward through the labelled blocks and thrown again unchanged.
     */
    public void setVersion(String version) {
        try {
            Exception e;
            l1: {
                Exception e1;
                l2: {
                    Exception e2;
                    l3: {
                        Exception e3;
                        l4: {
                            Exception e4;
                            try {
                                try {
                                    try {
                                        // A size of -1 makes the array allocation fail on its
                                        // first pass, so the while loop never repeats and control
                                        // moves straight into the catch below.
                                        int i = -1;
                                        try {
                                            try {
                                                // Always ends in a NegativeArraySizeException
                                                while (true) {
                                                    int[] is = new int[i];
                                                }
                                            } catch (Exception e5) {
                                                // Runs on every call: stateCode becomes 11, the
                                                // value the later products use; i1 at 155 is then
                                                // 11+1 = 12 and currentState is 11.
                                                LicenseFeatureDetails.stateCode = 11;
                                            }
                                        } catch (Exception e5) {
                                            // These outer handlers only see exceptions raised
                                            // outside the inner catch. Each stores the exception
                                            // in one of e..e4 and leaves a labelled block, and the
                                            // code after that block throws it again.
                                            e3 = e5;
                                            break l4;
                                        }
                                    } catch (Exception e5) {
                                        e1 = e5;
                                        break l2;
                                    }
                                } catch (Exception e5) {
                                    e = e5;
                                    break l1;
                                }
                            } catch (Exception e5) {
                                e4 = e5;
                                throw e4;
                            }
                            // On the normal path this loop body runs once and leaves through the
                            // return at 411; a break to l6 leaves it only when an exception has
                            // been stored in e5.
                            l5: while (true) {
                                Exception e5;
                                l6: {
                                    int currentState;
                                    int i;
                                    int i1;
                                    try {
                                        int i2;
                                        try {
                                            try {
                                                // (3 + 9) % 2 = 0, so i at 154 becomes 1, and the
                                                // switch at 177 then takes case 1 and leaves block
                                                // l10.
                                                i2 = (3 + 3 * 3) % 2;
                                            } catch (Exception e6) {
                                                e5 = e6;
                                                break l6;
                                            }
                                        } catch (Exception e6) {
                                            e2 = e6;
                                            break l3;
                                        }
                                        l7: while (true) {
                                            // 4*(4+1) = 20 and 20 % 2 = 0, so case 0 ends the
                                            // switch at once and execution goes on to 154; the
                                            // inner loop under default is not entered.
                                            l8: switch (4 * (4 + 1) % 2) {
                                                case 0:
                                                    break;
                                                case 1:
                                                    continue;
                                                default:
                                                    while (true) {
                                                        switch (4 * (4 + 1) % 2) {
                                                            case 0:
                                                                break l8;
                                                            case 1:
                                                                continue l7;
                                                            default:
                                                                continue;
                                                        }
                                                    }
                                            }
                                            i = i2 + 1;
                                            // With stateCode 11 from the catch above, i1 = 12 and
                                            // currentState = 11, and their product is used at 165.
                                            i1 = LicenseFeatureDetails.stateCode + stepSize;
                                            currentState = LicenseFeatureDetails.stateCode;
                                            break;
                                        }
                                    } catch (Exception e6) {
                                        e = e6;
                                        break l1;
                                    }
                                    l10: {
                                        try {
                                            // 12 * 11 = 132 and 132 % getTwo() = 0. The branch
                                            // runs only when checkValue is nonzero, and it then
                                            // sets both counters to 16.
                                            if (i1 * currentState % getTwo() != checkValue) {
                                                try {
                                                    int i2 = (104 + 20) * -18;
                                                    LicenseFeatureDetails.stateCode = getSixteen();
                                                    checkValue = getSixteen();
                                                } catch (Exception e6) {
                                                    e = e6;
                                                    break l1;
                                                }
                                            }
                                            try {
                                                try {
                                                    // i is 1 here, so case 1 leaves l10 and skips the
                                                    // loop at 197. Case 0 would restart the l5 loop; the
                                                    // default would enter that loop.
                                                    switch (i) {
                                                        case 0:
                                                            continue;
                                                        case 1:
                                                            break l10;
                                                        default:
                                                            break;
                                                    }
                                                } catch (Exception e6) {
                                                    e3 = e6;
                                                    break l4;
                                                }
                                            } catch (Exception e6) {
                                                e1 = e6;
                                                break l2;
                                            }
                                        } catch (Exception e6) {
                                            e4 = e6;
                                            break;
                                        }
                                        // Entered only when i is neither 0 nor 1. Its switch at
                                        // 238 sees i2 = (3+9)%2+1 = 1, breaks out of the switch
                                        // and then out of this loop.
                                        while (true) {
                                            int i2;
                                            try {
                                                try {
                                                    try {
                                                        try {
                                                            try {
                                                                i2 = (3 + 3 * 3) % 2 + 1;
                                                            } catch (Exception e6) {
                                                                e5 = e6;
                                                                break l6;
                                                            }
                                                        } catch (Exception e6) {
                                                            e1 = e6;
                                                            break l2;
                                                        }
                                                    } catch (Exception e6) {
                                                        e2 = e6;
                                                        break l3;
                                                    }
                                                } catch (Exception e6) {
                                                    e = e6;
                                                    break l1;
                                                }
                                                int i3;
                                                do {
                                                    try {
                                                        i3 = 4 * (4 + 1) % 2;
                                                    } catch (Exception e6) {
                                                        e = e6;
                                                        break l1;
                                                    }
                                                } while (i3 != 0 && (3 + 3 * 3) % 2 + 1 != 1);
                                            } catch (Exception e6) {
                                                e4 = e6;
                                                throw e4;
                                            }
                                            try {
                                                try {
                                                    try {
                                                        try {
                                                            switch (i2) {
                                                                case 0:
                                                                    continue l5;
                                                                case 1:
                                                                    break;
                                                                default:
                                                                    continue;
                                                            }
                                                            break;
                                                        } catch (Exception e6) {
                                                            e5 = e6;
                                                            break l6;
                                                        }
                                                    } catch (Exception e6) {
                                                        e1 = e6;
                                                        break l2;
                                                    }
                                                } catch (Exception e6) {
                                                    e2 = e6;
                                                    break l3;
                                                }
                                            } catch (Exception e6) {
                                                e = e6;
                                                break l1;
                                            }
                                        }
                                    }
                                    l14: {
                                        try {
                                            try {
                                                // If checkValue is 0, for example on first use, the
                                                // even product matches and control jumps to the
                                                // store at 410. Otherwise the sequence below runs
                                                // before the store.
                                                if ((LicenseFeatureDetails.stateCode + stepSize)
                                                        * LicenseFeatureDetails.stateCode % modulus
                                                        == checkValue) {
                                                    break l14;
                                                }
                                            } catch (Exception e6) {
                                                e1 = e6;
                                                break l2;
                                            }
                                        } catch (Exception e6) {
                                            e4 = e6;
                                            break;
                                        }
                                        int state1 = LicenseFeatureDetails.stateCode;
                                        // state1*(state1+1) is even, so the switch takes case 0
                                        // and the writes under default (stateCode 16, checkValue
                                        // 37) are skipped.
                                        switch (state1 * (state1 + stepSize)
                                                % modulus) {
                                            case 0:
                                                break;
                                            default:
                                                {
                                                    int i2 = 1 + 2;
                                                    LicenseFeatureDetails.stateCode = getSixteen();
                                                    checkValue = 37;
                                                    break;
                                                }
                                        }
                                        int state2;
                                        try {
                                            try {
                                                int i2 = 1 + 2;
                                                // These two writes are unconditional once this point
                                                // is reached, so the outcome of the following checks
                                                // no longer depends on the entry state.
                                                LicenseFeatureDetails.stateCode = 52;
                                                checkValue = 90;
                                            } catch (Exception e6) {
                                                e2 = e6;
                                                break l3;
                                            }
                                            state2 = LicenseFeatureDetails.stateCode;
                                        } catch (Exception e6) {
                                            e4 = e6;
                                            break;
                                        }
                                        l16: {
                                            try {
                                                // getSixteen() gives 16 and (16+1)*16 = 272, 272 % 2
                                                // = 0, which equals zeroValue(); l16 is left and the
                                                // writes at 321-322 are skipped.
                                                if ((getSixteen() + stepSize) * getSixteen() % modulus
                                                        == zeroValue()) {
                                                    break l16;
                                                }
                                            } catch (Exception e6) {
                                                e = e6;
                                                break l1;
                                            }
                                            try {
                                                int i2 = 1 + 2;
                                                LicenseFeatureDetails.stateCode = 67;
                                                checkValue = getSixteen();
                                            } catch (Exception e6) {
                                                e4 = e6;
                                                break;
                                            }
                                        }
                                        try {
                                            try {
                                                // state2 is 52 and stateCode is 52, so 53*52 = 2756,
                                                // remainder 0, which is not 90; no early exit, and
                                                // control enters the l17 loop.
                                                if ((state2 + stepSize)
                                                        * LicenseFeatureDetails.stateCode % modulus
                                                        == checkValue) {
                                                    break l14;
                                                }
                                            } catch (Exception e6) {
                                                e = e6;
                                                break l1;
                                            }
                                        } catch (Exception e6) {
                                            e4 = e6;
                                            break;
                                        }
                                        l17: while (true) {
                                            int i2;
                                            try {
                                                int state3;
                                                try {
                                                    i2 = 3 + 3 * 3;
                                                    state3 = LicenseFeatureDetails.stateCode;
                                                } catch (Exception e6) {
                                                    e = e6;
                                                    break l1;
                                                }
                                                if ((state3 + stepSize)
                                                        * LicenseFeatureDetails.stateCode % modulus
                                                        != checkValue) {
                                                    int i3 = (44 + 124) * -115;
                                                    LicenseFeatureDetails.stateCode = 33;
                                                    checkValue = getSixteen();
                                                }
                                            } catch (Exception e6) {
                                                e4 = e6;
                                                throw e4;
                                            }
                                            l18: {
                                                try {
                                                    switch (i2 % 2 + 1) {
                                                        case 0:
                                                            continue;
                                                        case 1:
                                                            break l18;
                                                        default:
                                                            break;
                                                    }
                                                } catch (Exception e6) {
                                                    e = e6;
                                                    break l1;
                                                }
                                                try {
                                                    while (true) {
                                                        switch (4 * (4 + 1) % 2) {
                                                            case 0:
                                                                break;
                                                            case 1:
                                                                continue l17;
                                                            default:
                                                                continue;
                                                        }
                                                        break;
                                                    }
                                                } catch (Exception e6) {
                                                    e4 = e6;
                                                    throw e4;
                                                }
                                            }
                                            try {
                                                int i3 = 1 + 2;
                                                LicenseFeatureDetails.stateCode = 11;
                                                checkValue = getSixteen();
                                                break;
                                            } catch (Exception e6) {
                                                e = e6;
                                                break l1;
                                            }
                                        }
                                    }
                                    try {
                                        try {
                                            try {
                                                // Stores the reference as given, null included; this
                                                // return is the only normal exit from the method.
                                                this.version = version;
                                                return;
                                            } catch (Exception e6) {
                                                e3 = e6;
                                                break l4;
                                            }
                                        } catch (Exception e6) {
                                            e1 = e6;
                                            break l2;
                                        }
                                    } catch (Exception e6) {
                                        e = e6;
                                        break l1;
                                    }
                                }
                                try {
                                    try {
                                        try {
                                            try {
                                                throw e5;
                                            } catch (Exception e6) {
                                                e1 = e6;
                                                break l2;
                                            }
                                        } catch (Exception e6) {
                                            e2 = e6;
                                            break l3;
                                        }
                                    } catch (Exception e6) {
                                        e = e6;
                                        break l1;
                                    }
                                } catch (Exception e6) {
                                    e4 = e6;
                                    break;
                                }
                            }
                            // Throws the exception held in e4 when the l5 loop is left by a break
                            // from one of its handlers.
                            throw e4;
                        }
                        // After a break to l4, e3 is thrown and caught at once; that moves the
                        // same exception into e1 and on to the throw at 473.
                        try {
                            try {
                                try {
                                    throw e3;
                                } catch (Exception e4) {
                                    e1 = e4;
                                    break l2;
                                }
                            } catch (Exception e4) {
                                e2 = e4;
                            }
                        } catch (Exception e4) {
                            e = e4;
                            break l1;
                        }
                    }
                    // Moves e2 into e, so a break to l3 also ends at the throw at 478.
                    try {
                        throw e2;
                    } catch (Exception e3) {
                        e = e3;
                        break l1;
                    }
                }
                try {
                    throw e1;
                } catch (Exception e2) {
                    e = e2;
                }
            }
            // Every failure path in this method ends here with the original exception object. The
            // outer catch then throws it on through rethrow$ without wrapping it.
            throw e;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Returns the count field. Around the return it runs checks on stateCode and checkValue.
     * Traced: if checkValue is 0 on entry, no counter is written; otherwise the call ends with
     * stateCode 16 and checkValue 16. Exceptions caught inside are passed outward through labelled
     * blocks and thrown again unchanged at 818 or 820.
     */
    public int getCount() {
        try {
            Exception e;
            l1: {
                Exception e1;
                l2: {
                    Exception e2;
                    l3: {
                        int state;
                        int step;
                        try {
                            try {
                                // Captured once; step is stepSize, which is 1, and state is used
                                // in the product at 527.
                                state = LicenseFeatureDetails.stateCode;
                                step = LicenseFeatureDetails.stepSize;
                            } catch (Exception e3) {
                                e2 = e3;
                                break l3;
                            }
                        } catch (Exception e3) {
                            e = e3;
                            break l1;
                        }
                        l4: while (true) {
                            // 20 % 2 = 0, so case 0 ends the switch and execution goes on to l7.
                            l5: switch (4 * (4 + 1) % 2) {
                                case 0:
                                    break;
                                case 1:
                                    continue;
                                default:
                                    while (true) {
                                        switch (4 * (4 + 1) % 2) {
                                            case 0:
                                                break l5;
                                            case 1:
                                                continue l4;
                                            default:
                                                continue;
                                        }
                                    }
                            }
                            l7: {
                                try {
                                    try {
                                        // state*(state+1) is even, so case 0 leaves l7 and the
                                        // writes at 533-576 are skipped.
                                        switch (state * (state + step) % modulus) {
                                            case 0:
                                                break l7;
                                            default:
                                                {
                                                    int i = 1 + 2;
                                                    LicenseFeatureDetails.stateCode = 98;
                                                    checkValue = getSixteen();
                                                    break;
                                                }
                                        }
                                    } catch (Exception e3) {
                                        e2 = e3;
                                        break;
                                    }
                                } catch (Exception e3) {
                                    e1 = e3;
                                    break l2;
                                }
                                int i;
                                try {
                                    i = (LicenseFeatureDetails.stateCode + LicenseFeatureDetails.stepSize)
                                            * LicenseFeatureDetails.stateCode;
                                } catch (Exception e3) {
                                    e = e3;
                                    break l1;
                                }
                                if ((getSixteen() + LicenseFeatureDetails.stepSize) * getSixteen()
                                        % modulus != checkValue) {
                                    int i1 = (11 - 60) * -67;
                                    LicenseFeatureDetails.stateCode = getSixteen();
                                    checkValue = 1;
                                }
                                try {
                                    if (i % modulus == checkValue) {
                                        break l7;
                                    }
                                } catch (Exception e3) {
                                    e = e3;
                                    break l1;
                                }
                                try {
                                    int i1 = 1 + 2;
                                    LicenseFeatureDetails.stateCode = getSixteen();
                                } catch (Exception e3) {
                                    e1 = e3;
                                    break l2;
                                }
                                try {
                                    checkValue = getSixteen();
                                } catch (Exception e3) {
                                    e = e3;
                                    break l1;
                                }
                            }
                            Exception e3;
                            l9: {
                                Exception e4;
                                l10: {
                                    int i;
                                    try {
                                        try {
                                            try {
                                                try {
                                                    // getOne() is 1, so this is (s+1)*s % 2, which is 0.
                                                    // Example: with stateCode 11, 12*11 = 132 and 132 %
                                                    // 2 = 0.
                                                    i = (LicenseFeatureDetails.stateCode + getOne())
                                                            * LicenseFeatureDetails.stateCode % modulus;
                                                } catch (Exception e5) {
                                                    e4 = e5;
                                                    break l10;
                                                }
                                            } catch (Exception e5) {
                                                e2 = e5;
                                                break;
                                            }
                                        } catch (Exception e5) {
                                            e3 = e5;
                                            break l9;
                                        }
                                    } catch (Exception e5) {
                                        e = e5;
                                        break l1;
                                    }
                                    try {
                                        // Taken only when checkValue is nonzero; both counters
                                        // then become 16.
                                        if ((LicenseFeatureDetails.stateCode
                                                + LicenseFeatureDetails.stepSize)
                                                * LicenseFeatureDetails.stateCode % modulus
                                                != checkValue) {
                                            int i1 = 1 + 2;
                                            LicenseFeatureDetails.stateCode = getSixteen();
                                            checkValue = getSixteen();
                                        }
                                    } catch (Exception e5) {
                                        e1 = e5;
                                        break l2;
                                    }
                                    // After the previous branch, (16+1)*16 = 272 and the remainder
                                    // is 0, which differs from 16. So whenever the previous branch
                                    // ran this one also runs, leaving stateCode 98 and checkValue
                                    // 16.
                                    if ((LicenseFeatureDetails.stateCode + LicenseFeatureDetails.stepSize)
                                            * LicenseFeatureDetails.stateCode % modulus
                                            != checkValue) {
                                        int i1 = (-75 - 29) * -94;
                                        LicenseFeatureDetails.stateCode = 98;
                                        checkValue = getSixteen();
                                    }
                                    Exception e5;
                                    l11: {
                                        Exception e6;
                                        try {
                                            l12: {
                                                try {
                                                    try {
                                                        try {
                                                            try {
                                                                if (i == checkValue) {
                                                                    break l12;
                                                                }
                                                            } catch (Exception e7) {
                                                                e4 = e7;
                                                                break l10;
                                                            }
                                                            int i1 = 1 + 2;
                                                            LicenseFeatureDetails.stateCode = getSixteen();
                                                            checkValue = getSixteen();
                                                        } catch (Exception e7) {
                                                            e5 = e7;
                                                            break l11;
                                                        }
                                                    } catch (Exception e7) {
                                                        e3 = e7;
                                                        break l9;
                                                    }
                                                } catch (Exception e7) {
                                                    e = e7;
                                                    break l1;
                                                }
                                            }
                                            try {
                                                try {
                                                    try {
                                                        // This return is the only normal exit from the
                                                        // method.
                                                        return count;
                                                    } catch (Exception e7) {
                                                        e6 = e7;
                                                    }
                                                } catch (Exception e7) {
                                                    e4 = e7;
                                                    break l10;
                                                }
                                            } catch (Exception e7) {
                                                e2 = e7;
                                                break;
                                            }
                                        } catch (Exception e7) {
                                            e1 = e7;
                                            break l2;
                                        }
                                        // Reached only through the catch at 665 after an exception
                                        // has been stored in e6. The loop ends at 743 by throwing
                                        // e6, which is then routed to the final throws.
                                        l13: while (true) {
                                            l14: {
                                                try {
                                                    try {
                                                        // 20 % 2 = 0, so l14 is left at once and control
                                                        // goes on to throw e6 at 743.
                                                        if (4 * (4 + 1) % 2 == 0) {
                                                            break l14;
                                                        }
                                                    } catch (Exception e7) {
                                                        e = e7;
                                                        break l1;
                                                    }
                                                } catch (Exception e7) {
                                                    e1 = e7;
                                                    break l2;
                                                }
                                                l15: while (true) {
                                                    l16: switch ((3 + 3 * 3) % 2 + 1) {
                                                        case 0:
                                                            continue;
                                                        case 1:
                                                            break;
                                                        default:
                                                            while (true) {
                                                                switch (4 * (4 + 1) % 2) {
                                                                    case 0:
                                                                        break l16;
                                                                    case 1:
                                                                        continue l15;
                                                                    default:
                                                                        continue;
                                                                }
                                                            }
                                                    }
                                                    int i1 = 4 + 1;
                                                    int value = getSixteen();
                                                    switch (value * (value + getOne())
                                                            % getTwo()) {
                                                        case 0:
                                                            break;
                                                        default:
                                                            {
                                                                int i2 = 1 + 2;
                                                                LicenseFeatureDetails.stateCode = 73;
                                                                checkValue = getSixteen();
                                                                break;
                                                            }
                                                    }
                                                    try {
                                                        if (4 * i1 % 2 == 0) {
                                                            break;
                                                        }
                                                        continue l13;
                                                    } catch (Exception e7) {
                                                        e1 = e7;
                                                        break l2;
                                                    }
                                                }
                                            }
                                            try {
                                                try {
                                                    try {
                                                        try {
                                                            try {
                                                                throw e6;
                                                            } catch (Exception e7) {
                                                                e4 = e7;
                                                                break l10;
                                                            }
                                                        } catch (Exception e7) {
                                                            e5 = e7;
                                                            break;
                                                        }
                                                    } catch (Exception e7) {
                                                        e3 = e7;
                                                        break l9;
                                                    }
                                                } catch (Exception e7) {
                                                    e = e7;
                                                    break l1;
                                                }
                                            } catch (Exception e7) {
                                                e1 = e7;
                                                break l2;
                                            }
                                        }
                                    }
                                    // Throws the exception saved in e5 so that it ends in e2 and
                                    // then at 809 and 820.
                                    try {
                                        try {
                                            throw e5;
                                        } catch (Exception e6) {
                                            e2 = e6;
                                            break;
                                        }
                                    } catch (Exception e6) {
                                        e = e6;
                                        break l1;
                                    }
                                }
                                // Passes the exception from e4 into e2 for the throw at 809.
                                try {
                                    try {
                                        try {
                                            throw e4;
                                        } catch (Exception e5) {
                                            e2 = e5;
                                            break;
                                        }
                                    } catch (Exception e5) {
                                        e3 = e5;
                                    }
                                } catch (Exception e5) {
                                    e1 = e5;
                                    break l2;
                                }
                            }
                            // Throws e3; it is caught at once and stored in e, which leads to the
                            // throw at 820.
                            try {
                                try {
                                    throw e3;
                                } catch (Exception e4) {
                                    e = e4;
                                    break l1;
                                }
                            } catch (Exception e4) {
                                e1 = e4;
                                break l2;
                            }
                        }
                    }
                    // Throws e2; it is caught and stored in e, then rethrown at 820.
                    try {
                        try {
                            throw e2;
                        } catch (Exception e3) {
                            e = e3;
                            break l1;
                        }
                    } catch (Exception e3) {
                        e1 = e3;
                    }
                }
                // Reached after a break to l2 with an exception in e1.
                throw e1;
            }
            // The outer catch hands every Throwable to rethrow$, which throws it on unchanged.
            throw e;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * <p>
     * This variable holds the number of available acquisitions for this feature.
     */
    private int availableAcquisitionCount;

	/**
	 * Stores the count without checking its value; zero and negative counts are kept as given.
	 * Traced: if checkValue is 0 on entry, no counter changes; otherwise the call ends with
	 * stateCode 46 and checkValue 35.
	 */
	public void setCount(int count) {
		// stateCode*(stateCode+1) is even, so the remainder is 0 and this branch is skipped.
		if (stateCode * (stateCode + stepSize) % modulus != 0) {
			stateCode = 0;
			checkValue = 41;
		}

		this.count = count;
		// nextStateValue() is 12, so value*(value+1) = 12*13 = 156 and 156 % 2 = 0; the block at
		// 846 is therefore skipped.
		int value = nextStateValue();

		// The only test here that depends on checkValue: 0 != checkValue holds exactly when
		// checkValue is nonzero.
		if ((stateCode + stepSize) * stateCode % modulus != checkValue) {
			stateCode = 46;
			checkValue = 35;
		}

		if (value * (value + stepSize) % modulus != 0) {
			if (stateCode * (stateCode + stepSize) % modulus != 0) {
				stateCode = nextStateValue();
				int nextCheck = nextStateValue();
				if (stateCode * (stateCode + stepSizeValue()) % modulus != 0) {
					if (stateCode * (stateCode + stepSize) % modulus != 0) {
						stateCode = 5;
						checkValue = 14;
					}
					stateCode = nextStateValue();
					checkValue = 73;
				}
				checkValue = nextCheck;
			}

			stateCode = 17;
			if ((stateCode + stepSize) * stateCode % modulus != checkValue) {
				stateCode = 78;
				checkValue = 22;
			}
			checkValue = 73;
		}
	}

	/**
	 * Returns the field. The guard compares against expectedValue(), which is 0, not against
	 * checkValue. The even product always matches it, so the block is skipped and no counter is
	 * written, whatever checkValue holds.
	 */
	public int getAvailableAcquisitionCount() {
		// Example: with stateCode 16, (16+1)*16 = 272 and 272 % 2 = 0, which equals
		// expectedValue(), so control goes straight to the return at 907.
		if ((stateCode + stepSize) * stateCode % modulus != expectedValue()) {
			if (stateCode * (stateCode + stepSize) % modulus != 0) {
				stateCode = nextStateValue();
				checkValue = nextStateValue();
				int value = nextStateValue();
				if (value * (value + stepSize) % modulus != 0) {
					stateCode = 41;
					checkValue = 84;
				}
			}

			// the sum is taken before stateCode may be replaced below
			int sum = stateCode + stepSize;
			// This test uses the current stateCode, while sum at 889 uses the stateCode from
			// before this line.
			if (stateCode * (stateCode + stepSize) % modulus != 0) {
				stateCode = nextStateValue();
				checkValue = nextStateValue();
			}

			if (sum * stateCode % modulus != checkValue) {
				stateCode = nextStateValue();
				checkValue = nextStateValue();
				if (stateCode * (stateCode + stepSize) % modulus != 0) {
					stateCode = nextStateValue();
					checkValue = 93;
				}
			}

			if (stateCode * (stateCode + stepSize) % modulus != 0) {
				stateCode = 11;
				checkValue = nextStateValue();
			}

			stateCode = nextStateValue();
			checkValue = nextStateValue();
		}

		return availableAcquisitionCount;
	}

	/**
	 * Stores the given count after the checks, whatever they do. Traced: checkValue 0 on entry
	 * leaves the counters alone. A nonzero checkValue ends with stateCode 12 and checkValue 12
	 * after several rewrites.
	 */
	public void setAvailableAcquisitionCount(int availableAcquisitionCount) {
		// m is computed before the branch at 913 can change stateCode; being even, it is 0 either
		// way.
		int m = (stateCode + stepSize) * stateCode % modulus;

		if ((stateCode + stepSize) * stateCode % modulusValue() != checkValue) {
			stateCode = 49;
			checkValue = nextStateValue();
		}

		if (m != checkValue) {
			stateCode = 63;
			checkValue = nextStateValue();
			int value = nextStateValue();
			if ((value + stepSize) * nextStateValue() % modulus != checkValue) {
				stateCode = nextStateValue();
				checkValue = nextStateValue();
				if ((stateCode + stepSize) * stateCode % modulus != checkValue) {
					stateCode = 53;
					checkValue = nextStateValue();
				}
				if ((stateCode + stepSize) * stateCode % modulus != checkValue) {
					stateCode = nextStateValue();
					checkValue = nextStateValue();
				}
			}
		}

		// The assignment follows all checks, so the stored value is always the argument.
		this.availableAcquisitionCount = availableAcquisitionCount;
	}

    /**
     * <p>
     * This variable holds the valid status for serving the feature.
     * </p>
     */
    private boolean validStatusForServing;

	/**
	 * Returns whether serving the feature is valid or not.
	 *
	 * @return the serving status of the feature
	 */
	public boolean isValidStatusForServing() {
		// Returns the serving flag. On the normal path the only write is stateCode = 12, from the
		// catch at 963; checkValue is not touched. Any exception caught along the way is stored in
		// e and thrown again by the rethrowing loop at 1076.
		try {
			Exception e;
			fail: {
				try {
					// i is 2 and i1 is 0, so the first integer division throws ArithmeticException
					// and the loop never repeats.
					int i = 2;
					int i1 = 0;
					try {
						// divides by zero on purpose until it throws
						while (true) {
							i /= i1;
						}
					} catch (Exception e1) {
						// Runs on every call, so stateCode is 12 when the check below starts.
						stateCode = nextStateValue();
					}
				} catch (Exception e1) {
					e = e1;
					break fail;
				}
				// shuffles the shared state counters before the field is read
				while (true) {
					int currentState = stateCode;
					// stepValue() is 1, so with stateCode 12 the value is 12*13 % 2 = 0; case 0
					// ends the switch and the writes under default are skipped.
					switch (currentState * (currentState + stepValue()) % modulus) {
						case 0:
							break;
						default:
							{
								int i = (-110 + 71) * 77;
								stateCode = 28;
								if ((nextStateValue() + stepSize) * nextStateValue() % modulus
										!= checkValue) {
									int i1 = 1 + 2;
									stateCode = 63;
									checkValue = 72;
								}
								checkValue = 34;
								break;
							}
					}
					Exception e1;
					checked: {
						try {
							try {
								if (4 * (4 + 1) % 2 == 0) {
									break checked;
								}
							} catch (Exception e2) {
								e = e2;
								break;
							}
						} catch (Exception e2) {
							e1 = e2;
							throw e1;
						}
						int i = 3 + 3 * 3;
						if ((stateCode + stepSize)
								* stateCode % modulusValue() != checkValue) {
							int i1 = 1 + 2;
							stateCode = 14;
							checkValue = nextStateValue();
						}
						if ((stateCode + stepSize)
								* stateCode % modulus != checkValue) {
							int i1 = (stateCode + stepSize)
									* stateCode % modulus;
							retry: while (true) {
								resolved: switch (4 * (4 + 1) % 2) {
									case 0:
										break;
									case 1:
										continue;
									default:
										while (true) {
											switch ((3 + 3 * 3) % 2 + 1) {
												case 0:
													continue retry;
												case 1:
													break resolved;
												default:
													continue;
											}
										}
								}
								if (i1 != checkValue) {
									int i2 = 1 + 2;
									stateCode = 45;
									checkValue = nextStateValue();
								}
								int i2 = (-75 + 85) * 80;
								while (true) {
									if (4 * (4 + 1) % 2 == 0 || 4 * (4 + 1) % 2 == 0) {
										stateCode = 24;
										checkValue = nextStateValue();
										break;
									}
								}
								break;
							}
						}
						try {
							if (i % 2 + 1 != 1) {
								continue;
							}
						} catch (Exception e2) {
							e1 = e2;
							throw e1;
						}
					}
					try {
						try {
							// The only normal exit; the field is read without any other work.
							return validStatusForServing;
						} catch (Exception e2) {
							try {
								throw e2;
							} catch (Exception e3) {
								e = e3;
								break;
							}
						}
					} catch (Exception e2) {
						e1 = e2;
					}
					throw e1;
				}
			}
			rethrowing: while (true) {
				switch (4 * (4 + 1) % 2) {
					case 0:
						break;
					case 1:
						continue;
					default:
						while (true) {
							switch ((3 + 3 * 3) % 2 + 1) {
								case 0:
									continue rethrowing;
								case 1:
									throw e;
								default:
									continue;
							}
						}
				}
				throw e;
			}
		} catch (Throwable thrown) {
			// Passes the exception on unchanged through rethrow.
			throw rethrow(thrown);
		}
	}

	/**
	 * To set whether the feature can be served.
	 *
	 * @param validStatusForServing whether the feature can be served
	 */
	public void setValidStatusForServing(final boolean validStatusForServing) {
		// Always stores the given flag at 1201. It then runs checks on stateCode and checkValue
		// and returns at 1471. Traced: if checkValue is 0 on entry, no counter changes; otherwise
		// the call ends with stateCode 12 and checkValue 48.
		try {
			Exception e;
			fail: {
				Exception e1;
				failOuter: {
					Exception e2;
					failMiddle: {
						Exception e3;
						failInner: {
							Exception e4;
							failInnermost: {
								Exception e5;
								assign: {
									try {
										try {
											int i;
											try {
												try {
													int currentState = stateCode;
													// Example: stateCode 11 gives 11*12 = 132 and 132 %
													// 2 = 0.
													i = currentState * (currentState + stepSize)
															% modulus;
												} catch (Exception e6) {
													e4 = e6;
													break failInnermost;
												}
											} catch (Exception e6) {
												e3 = e6;
												break failInner;
											}
											try {
												switch (i) {
													case 0:
														break assign;
													default:
														break;
												}
											} catch (Exception e6) {
												e2 = e6;
												break failMiddle;
											}
											try {
												try {
													int i1 = 1 + 2;
													stateCode = nextStateValue();
													checkValue = nextStateValue();
												} catch (Exception e6) {
													e4 = e6;
													break failInnermost;
												}
												if ((stateCode + stepSize)
														* stateCode % modulus
														== checkValue) {
													break assign;
												}
												int i1 = (63 + 39) * -116;
											} catch (Exception e6) {
												e3 = e6;
												break failInner;
											}
										} catch (Exception e6) {
											e1 = e6;
											break failOuter;
										}
									} catch (Exception e6) {
										e5 = e6;
										throw e5;
									}
									while (true) {
										if ((3 + 3 * 3) % 2 + 1 == 1 || 4 * (4 + 1) % 2 == 0) {
											try {
												try {
													try {
														stateCode = 49;
														checkValue = nextStateValue();
														break;
													} catch (Exception e6) {
														e3 = e6;
														break failInner;
													}
												} catch (Exception e6) {
													e1 = e6;
													break failOuter;
												}
											} catch (Exception e6) {
												e5 = e6;
												throw e5;
											}
										}
									}
								}
								try {
									try {
										try {
											try {
												// The store happens before the checks below, so they
												// cannot change the flag that ends up stored.
												this.validStatusForServing = validStatusForServing;
											} catch (Exception e6) {
												e2 = e6;
												break failMiddle;
											}
										} catch (Exception e6) {
											e3 = e6;
											break failInner;
										}
									} catch (Exception e6) {
										e1 = e6;
										break failOuter;
									}
								} catch (Exception e6) {
									e5 = e6;
									throw e5;
								}
								// shuffles the shared state counters after the field is set
								settle: while (true) {
									int i;
									int previousState;
									try {
										try {
											// i is 5, so i1 at 1267 is 4*5 % 2 = 0 and the switch
											// at 1273 leaves done for the return.
											i = 4 + 1;
											// previousState equals stateCode at 1250, because the
											// switch at 1235 takes case 0 and writes nothing.
											// (s+1)*s is then even.
											previousState = stateCode;
										} catch (Exception e6) {
											e = e6;
											break fail;
										}
									} catch (Exception e6) {
										e5 = e6;
										break;
									}
									int currentState = stateCode;
									switch (currentState * (currentState + stepSize) % modulus) {
										case 0:
											break;
										default:
											{
												int i1 = (100 - 44) * -16;
												stateCode = nextStateValue();
												checkValue = 62;
												break;
											}
									}
									done: {
										try {
											matched: {
												try {
													// If checkValue is 0, matched is left with no
													// writes. Otherwise stateCode is set to 12 and
													// checkValue to 48 at 1261.
													if ((previousState + stepSize)
															* stateCode % modulus
															== checkValue) {
														break matched;
													}
													int i1 = 1 + 2;
													stateCode = nextStateValue();
												} catch (Exception e6) {
													e = e6;
													break fail;
												}
												checkValue = 48;
											}
											try {
												try {
													int i1;
													try {
														i1 = 4 * i % 2;
													} catch (Exception e6) {
														e4 = e6;
														break failInnermost;
													}
													try {
														// Case 1 would restart the settle loop and the
														// default would enter the loop at 1297; with i1 at 0
														// neither happens.
														switch (i1) {
															case 0:
																break done;
															case 1:
																continue;
															default:
																break;
														}
													} catch (Exception e6) {
														e2 = e6;
														break failMiddle;
													}
												} catch (Exception e6) {
													e3 = e6;
													break failInner;
												}
											} catch (Exception e6) {
												e1 = e6;
												break failOuter;
											}
										} catch (Exception e6) {
											e5 = e6;
											break;
										}
										// Entered only after the switch at 1273 reaches its
										// default; with i = 5 that switch takes case 0 instead.
										while (true) {
											predicate: {
												try {
													try {
														try {
															if (4 * (4 + 1) % 2 == 0) {
																break predicate;
															}
														} catch (Exception e6) {
															e2 = e6;
															break failMiddle;
														}
													} catch (Exception e6) {
														e3 = e6;
														break failInner;
													}
												} catch (Exception e6) {
													e = e6;
													break fail;
												}
												try {
													try {
														try {
															if (4 * (4 + 1) % 2 != 0) {
																continue;
															}
														} catch (Exception e6) {
															e4 = e6;
															break failInnermost;
														}
													} catch (Exception e6) {
														e1 = e6;
														break failOuter;
													}
												} catch (Exception e6) {
													e5 = e6;
													throw e5;
												}
											}
											int i1 = 3 + 3 * 3;
											int i2 = (stateCode + stepSize)
													* stateCode % modulus;
											if ((stateCode + stepSize)
													* stateCode % modulus
													!= checkValue) {
												int i3 = 1 + 2;
												stateCode = 45;
												checkValue = nextStateValue();
											}
											if (i2 != checkValue) {
												int i3 = 1 + 2;
												stateCode = 26;
												checkValue = nextStateValue();
											}
											stable: {
												try {
													try {
														try {
															try {
																int state = stateCode;
																switch (state
																		* (state + stepSize)
																		% modulus) {
																	case 0:
																		break stable;
																	default:
																		{
																			int i3 = 1 + 2;
																			stateCode = nextStateValue();
																			break;
																		}
																}
															} catch (Exception e6) {
																e2 = e6;
																break failMiddle;
															}
														} catch (Exception e6) {
															e3 = e6;
															break failInner;
														}
													} catch (Exception e6) {
														e = e6;
														break fail;
													}
												} catch (Exception e6) {
													e5 = e6;
													throw e5;
												}
												adjust: while (true) {
													adjusted: switch (4 * (4 + 1) % 2) {
														case 0:
															break;
														case 1:
															continue;
														default:
															while (true) {
																switch ((3 + 3 * 3) % 2 + 1) {
																	case 0:
																		continue adjust;
																	case 1:
																		break adjusted;
																	default:
																		continue;
																}
															}
													}
													try {
														try {
															try {
																try {
																	try {
																		checkValue = 16;
																		break;
																	} catch (Exception e6) {
																		e2 = e6;
																		break failMiddle;
																	}
																} catch (Exception e6) {
																	e4 = e6;
																	break failInnermost;
																}
															} catch (Exception e6) {
																e3 = e6;
																break failInner;
															}
														} catch (Exception e6) {
															e = e6;
															break fail;
														}
													} catch (Exception e6) {
														e5 = e6;
														throw e5;
													}
												}
											}
											try {
												try {
													try {
														try {
															try {
																switch (i1 % 2 + 1) {
																	case 0:
																		continue settle;
																	case 1:
																		break;
																	default:
																		continue;
																}
																break;
															} catch (Exception e6) {
																e2 = e6;
																break failMiddle;
															}
														} catch (Exception e6) {
															e4 = e6;
															break failInnermost;
														}
													} catch (Exception e6) {
														e3 = e6;
														break failInner;
													}
												} catch (Exception e6) {
													e1 = e6;
													break failOuter;
												}
											} catch (Exception e6) {
												e5 = e6;
												throw e5;
											}
										}
									}
									try {
										try {
											try {
												// The only normal exit from the method.
												return;
											} catch (Exception e6) {
												e2 = e6;
												break failMiddle;
											}
										} catch (Exception e6) {
											e3 = e6;
											break failInner;
										}
									} catch (Exception e6) {
										e = e6;
										break fail;
									}
								}
								// Throws the exception held in e5 when the settle loop is left by
								// a break.
								throw e5;
							}
							try {
								try {
									// Moves the exception from e4 into e1, then on to the throw at
									// 1518.
									throw e4;
								} catch (Exception e5) {
									e1 = e5;
									break failOuter;
								}
							} catch (Exception e5) {
								e = e5;
								break fail;
							}
						}
						try {
							// Moves e3 into e for the final throw at 1523.
							throw e3;
						} catch (Exception e4) {
							e = e4;
							break fail;
						}
					}
					try {
						try {
							// Moves e2 into e1; the throw at 1518 then passes it into e.
							throw e2;
						} catch (Exception e3) {
							e1 = e3;
						}
					} catch (Exception e3) {
						e = e3;
						break fail;
					}
				}
				try {
					throw e1;
				} catch (Exception e2) {
					e = e2;
				}
			}
			// Every failure path ends here with the original exception, which the outer catch
			// throws on through rethrow.
			throw e;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

    /**
     * <p>
     * This variable holds the serial number associated with the feature this object represents.
     * </p>
     */
    private String serialNumber = "";

	/**
	 * Returns the serial number. Traced: if checkValue is 0 on entry, no counter changes;
	 * otherwise the call ends with stateCode 63 and checkValue 16.
	 */
	public String getSerialNumber() {
		// Opaque predicate: this branch never runs.
		if (4 * (4 + 1) % 2 != 0) {
			if ((stateCode + stepSize) * stateCode % modulus != checkValue) {
				if ((stateCode + getOne()) * stateCode % modulus != checkValue) {
					stateCode = 59;
					checkValue = getSixteen();
				}
				stateCode = 87;
				checkValue = getSixteen();
			}
			int x = getSixteen();
			if (x * (x + getOne()) % modulus != 0) {
				stateCode = 61;
				checkValue = getSixteen();
			}
			if (4 * (4 + 1) % 2 != 0) {
				int state = stateCode;
				if (state * (state + stepSize) % modulus != 0) {
					stateCode = 96;
					checkValue = getSixteen();
				}
			}
		}

		// Built only from constants: (16+1)*16 = 272 and 272 % 2 = 0, so curr is always 0,
		// whatever stateCode holds.
		int curr = (getSixteen() + stepSize) *
				getSixteen() % modulus;
		// Snapshot taken before the switch, so the comparison at 1576 uses checkValue as it was on
		// entry.
		int checkCopy = checkValue;
		int state = stateCode;
		switch (
				state * (state + stepSize)
				% modulus
				) {
		// The product of two consecutive ints is even, so case 0 is taken and the counters are not
		// written here.
		case 0:
			break;
		default:
			stateCode = getSixteen();
			checkValue = getSixteen();
			break;
		}
		// Runs when checkValue was nonzero. stateCode becomes 63; 63*64 = 4032 is even, so the
		// inner switch takes case 0, and checkValue ends at 16.
		if (curr != checkCopy) {
			stateCode = 63;
			int state2 = stateCode;
			switch (state2 * (state2 + stepSize) % modulus) {
			case 0:
				break;
			default:
				stateCode = 85;
				checkValue = 68;
				break;
			}
			checkValue = getSixteen();
		}
		// Returns the stored string; it is "" until setSerialNumber stores another value.
		return serialNumber;
	}

	/**
	 * Stores the serial number before the checks. Traced: checkValue 0 on entry leaves the
	 * counters alone; a nonzero checkValue ends with stateCode 16 and checkValue 88.
	 */
	public void setSerialNumber(String serialNumber) {
		try {
			// Opaque predicate: the loop body below never runs.
			while (true) {
				if (4 * (4 + 1) % 2 != 0) {
					int i = 4 + 1;
					if ((stateCode + stepSize) * stateCode % modulus != zeroValue()) {
						stateCode = 19;
						checkValue = 32;
					}
					if (4 * i % 2 != 0) {
						continue;
					}
					if ((stateCode + stepSize) * stateCode % modulus != checkValue) {
						stateCode = 81;
						checkValue = 34;
					}
				}
				// The while loop always ends here on its first pass, because the test at 1596
				// compares 20 % 2 = 0 with 0.
				break;
			}

			// Opaque predicate: this branch never runs.
			if ((3 + 3 * 3) % 2 + 1 > 1) {
				if ((stateCode + stepSize) * stateCode % getTwo() != zeroValue()) {
					stateCode = getSixteen();
					checkValue = getSixteen();
				}
			}

			// The argument is stored as given, null included, before any check runs.
			this.serialNumber = serialNumber;
			int first = getSixteen();
			// 16*17 = 272, remainder 0, so branch is 0 and the switch at 1647 takes case 0.
			int branch = first * (first + stepSize) % modulus;

			int x = getSixteen();
			// x is 16, so the remainder is 0 and case 0 is taken.
			switch (x * (x + stepSize) % modulus) {
			case 0:
				break;
			default:
				stateCode = 3;
				checkValue = getSixteen();
				break;
			}

			// Example with checkValue 16: current 0 differs from 16, so both counters become 16,
			// and then stateCode is 16 and checkValue 88.
			if ((stateCode + stepSize) * stateCode % modulus != checkValue) {
				int current = (stateCode + stepSize) * stateCode % modulus;
				int check = checkValue;
				if (current != check) {
					int next = getSixteen();
					stateCode = next;
					checkValue = getSixteen();
				}
				stateCode = getSixteen();
				checkValue = 88;
			}

			switch (branch) {
			case 0:
				break;
			default:
				stateCode = 5;
				checkValue = 62;
				break;
			}
		} catch (Throwable undeclared) {
			// Any Throwable from the body goes on unchanged through rethrow.
			throw rethrow(undeclared);
		}
	}

    /**
     * <p>
     * This variable holds the license start date.
     * </p>
     */
    private Calendar startDate = Calendar.getInstance();

	/**
	 * @return the startDate
	 */
	public Calendar getStartDate() {
		// Returns the stored Calendar itself, not a copy, so changes made through the result also
		// change this feature's start date. Its initial value is the construction time from
		// Calendar.getInstance().
		return startDate;
	}

	/**
	 * Stores the start date after checks on the shared counters. stateCode is set to 16 on every
	 * call at 1686. Traced: checkValue 0 on entry ends with stateCode 16 and checkValue 0; a
	 * nonzero checkValue ends with stateCode 14 and checkValue 55.
	 */
	public void setStartDate(Calendar startDate) {
		// Consistency checks on the shared static state before and after the assignment
		int seed = getSixteen();
		// The local seed hides the static seed field; 16*17 = 272, 272 % 2 = 0, so the branch is
		// skipped.
		if (seed * (seed + stepSize) % modulus != 0) {
			LicenseFeatureDetails.stateCode = getSixteen();
			int current = LicenseFeatureDetails.stateCode;
			if (current * (current + getOne()) % LicenseFeatureDetails.modulus != 0) {
				LicenseFeatureDetails.stateCode = getSixteen();
				checkValue = 13;
			}
			checkValue = getSixteen();
		}
		LicenseFeatureDetails.stateCode = getSixteen();
		int current = LicenseFeatureDetails.stateCode;
		// current is 16 and 16*17 % getTwo() = 0, so this block is skipped.
		if (current * (current + getOne()) % getTwo() != 0) {
			LicenseFeatureDetails.stateCode = getSixteen();
			checkValue = getSixteen();
			if ((LicenseFeatureDetails.stateCode + stepSize) * LicenseFeatureDetails.stateCode
					% LicenseFeatureDetails.modulus != checkValue) {
				LicenseFeatureDetails.stateCode = getSixteen();
				checkValue = getSixteen();
			}
		}

		// Stores the reference as given; toString calls getTime on this field, so a start date
		// must be set before toString is called.
		this.startDate = startDate;

		// product = 17*16 = 272, taken before 1704 may change stateCode, so the test at 1707 uses
		// the entry value. The local divisor hides the static field and holds modulus, 2.
		int product = (LicenseFeatureDetails.stateCode + stepSize) * LicenseFeatureDetails.stateCode;
		int divisor = LicenseFeatureDetails.modulus;
		// Taken only when checkValue is nonzero, giving stateCode 99 and checkValue 91.
		if ((LicenseFeatureDetails.stateCode + stepSize) * LicenseFeatureDetails.stateCode
				% LicenseFeatureDetails.modulus != checkValue) {
			LicenseFeatureDetails.stateCode = 99;
			checkValue = 91;
		}
		// 272 % 2 = 0. After the previous branch, 0 != 91, so this branch runs too and leaves
		// stateCode 14 and checkValue 55; with checkValue 0 both are skipped.
		if (product % divisor != checkValue) {
			LicenseFeatureDetails.stateCode = 14;
			checkValue = 55;
		}
	}

    /**
     * <p>
     * Sets the license feature expiration date.
     * </p>
     *
     * @param expirationDate the new expiration date.
     */
    public void setExpirationDate(Calendar expirationDate) {
        // Stores the reference as given; a null expiration date is printed as null by toString.
        this.expirationDate = expirationDate;
    }

    /**
     * <p>
     * Returns the string representation of all data contained in this object.
     * </p>
     *
     * @return string containing all member variables of this class.
     */
    @Override
    public String toString() {
        // Prints the fields in a fixed order. Example: name "solver", version "2.1", count 10,
        // available 3, serving true, acquisition false, serial "" and no expiration give: Feature:
        // "solver", "2.1", 10, 3, true, false, "", [start -> null], false. The start part comes
        // from Date.toString of startDate.getTime(), so startDate must be non-null; expirationDate
        // is checked and becomes null.
        return String.format(
                "Feature: \"%s\", \"%s\", %d, %d, %b, %b, \"%s\", [%s -> %s], %b",
                this.name,
                this.version,
                this.count,
                this.availableAcquisitionCount,
                this.validStatusForServing,
                this.validStatusForAcquisition,
                this.serialNumber,
                this.startDate.getTime(),
                (null != this.expirationDate) ? this.expirationDate.getTime() : null,
                this.perpetual
        );
    }

    /**
     * <p>
     * This variable holds the name of the feature.
     * </p>
     */
    private String name = "";

    /**
     * <p>
     * This variable holds the valid status for acquisition of the feature.
     * </p>
     */
    private boolean validStatusForAcquisition;

    /**
     * <p>
     * This variable holds the license expiration date.
     * </p>
     */
    private Calendar expirationDate;

    /**
     * <p>
     * This variable indicates whether the license feature is perpetual.
     * </p>
     */
    private boolean perpetual;

    /**
     * Starts as the empty string, so getVendorString returns a non-null value unless another value
     * has been stored.
     */
    private String vendorString = "";

    /**
     * @return the vendor data of the feature, as key=value pairs separated by commas
     */
    public String getVendorString() {
        // Returns the stored string unchanged; it is not parsed into pairs here.
        return vendorString;
    }

    /**
     * Constant step used in place of stepSize in some products, for example at 591, 715, 1540 and
     * 1680.
     */
    public static int getOne() {
        return 1;
    }

    /**
     * Constant divisor 2 used in place of modulus at 165, 716, 1615 and 1688.
     */
    public static int getTwo() {
        return 2;
    }

    /**
     * Constant 16 used both as a tested value, where 16*17 = 272 is even, and as the value many
     * branches write into stateCode and checkValue.
     */
    public static int getSixteen() {
        return 16;
    }

    /**
     * Divisor for the first test in getVersion.
     */
    public static int getDivisor() {
        return 2;
    }

    /**
     * Step used in getVersion's inner test at 45.
     */
    public static int getIncrement() {
        return 1;
    }

    /**
     * Divisor used at 913 and 1006 in place of modulus.
     */
    public static int modulusValue() {
        return 2;
    }

    /**
     * Step used in setCount's nested test at 850.
     */
    public static int stepSizeValue() {
        return 1;
    }

    /**
     * Step used in the switch in isValidStatusForServing at 973.
     */
    public static int stepValue() {
        return 1;
    }

    /**
     * Expected remainder for the tests at 311, 1598 and 1615.
     */
    public static int zeroValue() {
        return 0;
    }

    /**
     * Expected remainder for the guard in getAvailableAcquisitionCount; because it is 0 and not
     * checkValue, that guard never sees a mismatch.
     */
    public static int expectedValue() {
        return 0;
    }

    /**
     * Returns 12; 12*13 = 156 is even, so tests built on it give remainder 0.
     */
    public static int nextSeed() {
        return 12;
    }

    /**
     * Returns 12 and is written into stateCode in several branches; 12*13 = 156, remainder 0.
     */
    public static int nextStateValue() {
        return 12;
    }

    // Throws the given throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so it never fails and the original throwable is
        // thrown as is. At the call site T is inferred as RuntimeException, so callers need no
        // throws clause even for checked exceptions.
        throw (T) thrown;
    }

    // Throws the given throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // Same behaviour as rethrow; setVersion and getCount use this one.
        throw (T) thrown;
    }
}
