package com.melbevan.fdt.services.licensemanager;

/**
 * Holds a version string and a count. Both accessors wrap a plain field write or read in branches
 * driven by the shared static fields below. The value stored or returned never depends on which
 * branch runs. A failure in a helper is passed on as the same exception object through rethrow$.
 */
public final class LicenseFeatureDetails {
    /**
     * Starts as the empty string, not null. setVersion stores its argument without any check, so
     * null can still end up here.
     */
    private String version = "";
    private int count;
    // State for the opaque predicates that wrap the accessors below
    public static int stateCode = 12;
    /**
     * Starts at 0, which is the remainder the even products below give. The accessors overwrite it
     * with 37, 90, 1 or getSixteen(), and it is never reset, so each call sees what the previous
     * call left.
     */
    public static int checkValue = 0;
    /**
     * The branches count on stepSize staying odd and modulus staying 2. Then x*(x+stepSize) is
     * even for every int x, even after overflow, because the low bit of a product is the product
     * of the low bits. For example 11*12 = 132, and 132 % 2 = 0. With stepSize 2 the same x gives
     * 11*13 = 143, and 143 % 2 = 1, so other arms would run.
     */
    public static int stepSize = 1;
    /**
     * These fields are static and public, so every instance and both accessors share and change
     * one set of values.
     */
    public static int modulus = 2;

    /**
     * Every path that doesn't throw stores the argument and returns. Along the way it sets
     * stateCode to 11 and may rewrite stateCode and checkValue, which getCount later reads.
     * Nothing here reads or changes the instance except the final assignment.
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
                                        // The negative length is what ends the loop. With a length
                                        // of 0 or more the allocation would succeed and the loop
                                        // would never exit.
                                        int i = -1;
                                        try {
                                            try {
                                                // Always ends in a NegativeArraySizeException
                                                while (true) {
                                                    int[] is = new int[i];
                                                }
                                            } catch (Exception e5) {
                                                // Every call resets stateCode to 11 here, before any
                                                // check runs. The checks below therefore start from
                                                // 11, while checkValue still carries over from
                                                // earlier calls.
                                                LicenseFeatureDetails.stateCode = 11;
                                            }
                                        } catch (Exception e5) {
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
                                                // (3 + 3*3) % 2 is 12 % 2 = 0, so i becomes 1 at the
                                                // assignment after the switch.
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
                                            // 4*(4+1) % 2 is 20 % 2 = 0, so only case 0 runs and
                                            // the default loop is never entered.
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
                                            // With stateCode just reset to 11 and stepSize 1, i1
                                            // is 12 and currentState is 11.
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
                                            // The left side is 12*11 = 132 reduced by getTwo().
                                            // Whether the fields are rewritten depends on getTwo()
                                            // and the checkValue left by earlier calls. Either arm
                                            // goes on to the switch on i.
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
                                                    // i is 1 here, so break l10 jumps past the loop that
                                                    // follows to the check on stateCode.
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
                                                // With the default stepSize and modulus the left
                                                // side is 0 for any stateCode. So this goes straight
                                                // to the assignment exactly when checkValue is 0 at
                                                // this point.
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
                                        // state1*(state1+1) is even, so case 0 is taken and
                                        // stateCode and checkValue stay as they are.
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
                                                // From here stateCode is 52 and checkValue is 90.
                                                // state2 keeps the 52 for the check after the next
                                                // block.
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
                                                // Breaks when the even-product remainder of
                                                // getSixteen() equals zeroValue(). Otherwise
                                                // stateCode becomes 67 and checkValue becomes
                                                // getSixteen().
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
                                                // state2 + stepSize is 53. The left side is 53*52 =
                                                // 2756, giving 0, when the break above was taken,
                                                // and checkValue is then 90. After the rewrite it is
                                                // 53*67 = 3551, giving 1, compared with
                                                // getSixteen().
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
                                        // The body runs once. i2 is 12, so the switch sees 12 % 2
                                        // + 1 = 1 and jumps straight to the final assignments,
                                        // which end with break.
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
                                                    // The case 0 and default arms cannot be reached with
                                                    // i2 fixed at 12.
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
                                                // stateCode is left at 11 and checkValue at
                                                // getSixteen() before the field is stored.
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
                                                // Every path that doesn't throw ends here. The
                                                // argument is stored as given.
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
                                // Reached only when a helper threw inside the l6 block. The same
                                // exception object is thrown again and moved outward through e1,
                                // e2 and e until it is finally thrown.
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
                            // Exceptions caught into e4 leave the loop with break and are thrown
                            // from here. They reach the outer handler unchanged.
                            throw e4;
                        }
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
            // Each catch chain above ends by assigning the caught exception to e, so this throws
            // the exception the helper raised.
            throw e;
        } catch (Throwable thrown) {
            // Checked and unchecked exceptions alike go through rethrow$, and whatever it returns
            // is thrown. After a failure the method never completes normally.
            throw rethrow$(thrown);
        }
    }

    /**
     * Returns count unchanged. The branches only rewrite stateCode and checkValue. Unlike
     * setVersion, it does not reset stateCode first, so the path taken depends on what earlier
     * calls left in the static fields.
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
                                // These are snapshots taken before any rewrite. The switch below
                                // uses the copies, and every later check reads the fields again.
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
                            // 20 % 2 = 0 again, so only case 0 runs.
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
                                        // With stepSize 1 and modulus 2 this is 0, for example
                                        // 12*13 = 156 and 156 % 2 = 0. The default arm that sets
                                        // stateCode to 98 runs only if stepSize or modulus has
                                        // been changed.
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
                                    // The product is not reduced here and may overflow int. With
                                    // modulus 2, i % modulus is still 0, since overflow keeps the
                                    // low bit.
                                    i = (LicenseFeatureDetails.stateCode + LicenseFeatureDetails.stepSize)
                                            * LicenseFeatureDetails.stateCode;
                                } catch (Exception e3) {
                                    e = e3;
                                    break l1;
                                }
                                // Sets checkValue to 1 when the even-product remainder of
                                // getSixteen() differs from the current checkValue. stateCode is
                                // also replaced.
                                if ((getSixteen() + LicenseFeatureDetails.stepSize) * getSixteen()
                                        % modulus != checkValue) {
                                    int i1 = (11 - 60) * -67;
                                    LicenseFeatureDetails.stateCode = getSixteen();
                                    checkValue = 1;
                                }
                                try {
                                    // Leaves the block when checkValue is 0. Otherwise stateCode
                                    // and checkValue are both replaced by getSixteen().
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
                                                    // Uses getOne() where the other checks use stepSize.
                                                    // i is 0 only when stateCode + getOne() and
                                                    // stateCode are not both odd.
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
                                        // Each of these two checks rewrites stateCode and
                                        // checkValue when the even-product remainder differs from
                                        // checkValue. The second one sets stateCode to 98, and
                                        // 98*99 = 9702 is even.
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
                                                                // i was computed before the rewrites above, so it is
                                                                // compared with a checkValue that may have changed
                                                                // since. Both outcomes go on to the return.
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
                                                        // This is the only normal exit. For an int field
                                                        // that has never been assigned, the returned value
                                                        // is 0.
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
                                        l13: while (true) {
                                            l14: {
                                                try {
                                                    try {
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
                // As in setVersion, each chain ends by throwing the exception a helper raised,
                // moved through e1, e2 and e unchanged.
                throw e1;
            }
            throw e;
        } catch (Throwable thrown) {
            // Any exception is passed through rethrow$, and its result is thrown. Counts are never
            // returned after a failure.
            throw rethrow$(thrown);
        }
    }
}
