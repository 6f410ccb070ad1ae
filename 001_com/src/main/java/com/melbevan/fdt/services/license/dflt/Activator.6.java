package com.melbevan.fdt.services.license.dflt;
import com.melbevan.otx.osgi.utils.async.AsyncBundleActivator;
import com.melbevan.otx.osgi.utils.async.ServiceWaitCallback;

public class Activator extends AsyncBundleActivator {

    /**
     * Holds only static members: public, non-final counters and the routine that reads and
     * rewrites them. Any caller in the same class loader shares these values.
     */
    private static final class ServiceWaitCallbackImpl implements ServiceWaitCallback {

        public static int constantZero() {
            return 0;
        }

        /**
         * Feeds every parity test below. Several steps overwrite it with 11, 98, 46 or
         * getThirtyTwo(). n * (n + 1) is even for any n, so its value never changes a test's
         * outcome while CODE_ONE_ALT is 1 and CODE_TWO_ALT is 2.
         */
        public static int CODE_EIGHTY_SIX = 86;

        /**
         * Divisor of every parity test. If it is set to 0, the % throws ArithmeticException. The
         * enclosing catch stores that in one of the error slots, and the method rethrows it.
         */
        public static int CODE_TWO_ALT = 2;

        // Scrambled control flow: returns 2, or rethrows whatever one of the steps threw.
        public static int runStateMachine() {
            try {
                Exception finalError;
                outerFailure: {
                    Exception firstError;
                    firstFailure: {
                        Exception secondError;
                        secondFailure: {
                            try {
                                try {
                                    try {} catch (Exception caught) {
                                        firstError = caught;
                                        break firstFailure;
                                    }
                                } catch (Exception caught) {
                                    secondError = caught;
                                    break secondFailure;
                                }
                            } catch (Exception caught) {
                                finalError = caught;
                                break outerFailure;
                            }
                            mainLoop: while (true) {
                                Exception thirdError;
                                thirdFailure: {
                                    checkState: {
                                        try {
                                            try {
                                                while (true) {
                                                    int selector;
                                                    try {
                                                        // (3 + 9) % 2 is 0, so the switch below sees 1 and
                                                        // leaves checkState straight for resetBlock.
                                                        selector = (3 + 3 * 3) % 2;
                                                    } catch (Exception caught) {
                                                        thirdError = caught;
                                                        break thirdFailure;
                                                    }
                                                    try {
                                                        switch (selector + 1) {
                                                            case 0:
                                                                continue;
                                                            case 1:
                                                                break checkState;
                                                            default:
                                                                break;
                                                        }
                                                        break;
                                                    } catch (Exception caught) {
                                                        firstError = caught;
                                                        break firstFailure;
                                                    }
                                                }
                                            } catch (Exception caught) {
                                                secondError = caught;
                                                break;
                                            }
                                        } catch (Exception caught) {
                                            finalError = caught;
                                            break outerFailure;
                                        }
                                        innerLoop: while (true) {
                                            int product;
                                            try {
                                                try {
                                                    // 4 * 5 = 20, so parity further down is 0 and the
                                                    // switch on it breaks out of innerLoop.
                                                    product = 4 * (4 + 1);
                                                } catch (Exception caught) {
                                                    firstError = caught;
                                                    break firstFailure;
                                                }
                                            } catch (Exception caught) {
                                                secondError = caught;
                                                break mainLoop;
                                            }
                                            probeLoop: while (true) {
                                                // (3 + 9) % 2 + 1 is 1, so the check below leaves
                                                // probeLoop at once.
                                                int nine = 3 * 3;
                                                // With the initial values this is 87 * 86 = 7482,
                                                // and 7482 % 2 = 0. The block therefore runs only
                                                // once CODE_ZERO_ALT holds something other than 0.
                                                if ((ServiceWaitCallbackImpl.CODE_EIGHTY_SIX + CODE_ONE_ALT)
                                                        * ServiceWaitCallbackImpl.CODE_EIGHTY_SIX
                                                        % ServiceWaitCallbackImpl.CODE_TWO_ALT
                                                        != CODE_ZERO_ALT) {
                                                    int code = (111 - 52) * 61;
                                                    ServiceWaitCallbackImpl.CODE_EIGHTY_SIX = getThirtyTwo();
                                                    CODE_ZERO_ALT = 12;
                                                    while (true) {
                                                        // (12 % 2) + 1 == 1 is true, so this loop exits on
                                                        // its first pass.
                                                        if ((3 + 3 * 3) % 2 + 1 == 1 || 4 * (4 + 1) % 2 == 0) {
                                                            break;
                                                        }
                                                    }
                                                }
                                                int probe;
                                                try {
                                                    try {
                                                        if ((3 + nine) % 2 + 1 == 1) {
                                                            break;
                                                        }
                                                        int branch;
                                                        try {
                                                            branch = (3 + 3 * 3) % 2 + 1;
                                                        } catch (Exception caught) {
                                                            firstError = caught;
                                                            break firstFailure;
                                                        }
                                                        if (branch != 1) {
                                                            continue;
                                                        }
                                                        int value = getThirtyTwo();
                                                        // value * (value + 1) is even, so probe is 0 and the
                                                        // switch below leaves probeLoop.
                                                        probe = value * (value + CODE_ONE_ALT)
                                                                % ServiceWaitCallbackImpl.CODE_TWO_ALT;
                                                    } catch (Exception caught) {
                                                        thirdError = caught;
                                                        break thirdFailure;
                                                    }
                                                } catch (Exception caught) {
                                                    finalError = caught;
                                                    break outerFailure;
                                                }
                                                if ((ServiceWaitCallbackImpl.CODE_EIGHTY_SIX + CODE_ONE_ALT)
                                                        * ServiceWaitCallbackImpl.CODE_EIGHTY_SIX
                                                        % ServiceWaitCallbackImpl.CODE_TWO_ALT
                                                        != CODE_ZERO_ALT) {
                                                    int code = (80 + 92) * 109;
                                                    ServiceWaitCallbackImpl.CODE_EIGHTY_SIX = getThirtyTwo();
                                                    CODE_ZERO_ALT = getThirtyTwo();
                                                }
                                                try {
                                                    try {
                                                        try {
                                                            switch (probe) {
                                                                case 0:
                                                                    break probeLoop;
                                                                default:
                                                                    break;
                                                            }
                                                        } catch (Exception caught) {
                                                            firstError = caught;
                                                            break firstFailure;
                                                        }
                                                    } catch (Exception caught) {
                                                        thirdError = caught;
                                                        break thirdFailure;
                                                    }
                                                } catch (Exception caught) {
                                                    secondError = caught;
                                                    break mainLoop;
                                                }
                                                spinA: while (true) {
                                                    // The selector is (12 % 2) + 1 = 1, so the switch
                                                    // breaks on case 1. The nested default loop is not
                                                    // entered.
                                                    spinASwitch: switch ((3 + 3 * 3) % 2 + 1) {
                                                        case 0:
                                                            continue;
                                                        case 1:
                                                            break;
                                                        default:
                                                            while (true) {
                                                                switch ((3 + 3 * 3) % 2 + 1) {
                                                                    case 0:
                                                                        continue spinA;
                                                                    case 1:
                                                                        break spinASwitch;
                                                                    default:
                                                                        continue;
                                                                }
                                                            }
                                                    }
                                                    try {
                                                        try {
                                                            try {
                                                                try {
                                                                    int code = (-106 + 64) * 116;
                                                                    ServiceWaitCallbackImpl.CODE_EIGHTY_SIX = getThirtyTwo();
                                                                    CODE_ZERO_ALT = getThirtyTwo();
                                                                    break;
                                                                } catch (Exception caught) {
                                                                    firstError = caught;
                                                                    break firstFailure;
                                                                }
                                                            } catch (Exception caught) {
                                                                thirdError = caught;
                                                                break thirdFailure;
                                                            }
                                                        } catch (Exception caught) {
                                                            secondError = caught;
                                                            break mainLoop;
                                                        }
                                                    } catch (Exception caught) {
                                                        finalError = caught;
                                                        break outerFailure;
                                                    }
                                                }
                                                break;
                                            }
                                            int parity;
                                            try {
                                                try {
                                                    parity = product % 2;
                                                } catch (Exception caught) {
                                                    thirdError = caught;
                                                    break thirdFailure;
                                                }
                                            } catch (Exception caught) {
                                                finalError = caught;
                                                break outerFailure;
                                            }
                                            spinB: while (true) {
                                                spinBSwitch: switch ((3 + 3 * 3) % 2 + 1) {
                                                    case 0:
                                                        continue;
                                                    case 1:
                                                        break;
                                                    default:
                                                        while (true) {
                                                            switch ((3 + 3 * 3) % 2 + 1) {
                                                                case 0:
                                                                    continue spinB;
                                                                case 1:
                                                                    break spinBSwitch;
                                                                default:
                                                                    continue;
                                                            }
                                                        }
                                                }
                                                try {
                                                    try {
                                                        // 0 breaks out to resetBlock. 1 restarts mainLoop
                                                        // from the selector. Any other value repeats
                                                        // innerLoop.
                                                        switch (parity) {
                                                            case 0:
                                                                break innerLoop;
                                                            case 1:
                                                                continue mainLoop;
                                                            default:
                                                                continue innerLoop;
                                                        }
                                                    } catch (Exception caught) {
                                                        thirdError = caught;
                                                        break thirdFailure;
                                                    }
                                                } catch (Exception caught) {
                                                    finalError = caught;
                                                    break outerFailure;
                                                }
                                            }
                                        }
                                    }
                                    // This is reached on the normal path. When the first test
                                    // below is 0, it is left at once and the method returns 2,
                                    // having read the fields without writing any.
                                    resetBlock: {
                                        int mixed;
                                        int modulus;
                                        try {
                                            try {
                                                try {
                                                    try {
                                                        int current = ServiceWaitCallbackImpl.CODE_EIGHTY_SIX;
                                                        // n * (n + 1) % 2 is 0 for every int n, even when
                                                        // the product overflows. Wrapping keeps the low bit,
                                                        // and Java's % of a negative even number is 0. For
                                                        // example, 86 * 87 = 7482 gives 0, so this case is
                                                        // taken while CODE_ONE_ALT is 1 and CODE_TWO_ALT is
                                                        // 2.
                                                        switch (current
                                                                * (current + CODE_ONE_ALT)
                                                                % ServiceWaitCallbackImpl.CODE_TWO_ALT) {
                                                            case 0:
                                                                break resetBlock;
                                                            default:
                                                                break;
                                                        }
                                                    } catch (Exception caught) {
                                                        firstError = caught;
                                                        break firstFailure;
                                                    }
                                                } catch (Exception caught) {
                                                    thirdError = caught;
                                                    break thirdFailure;
                                                }
                                                int code = 1 + 2;
                                                int current = ServiceWaitCallbackImpl.CODE_EIGHTY_SIX;
                                                // mixed and modulus are captured here, before the
                                                // write to the field below. adjustBlock tests this
                                                // earlier snapshot, not the later value.
                                                mixed = current * (current + CODE_ONE_ALT);
                                                modulus = ServiceWaitCallbackImpl.CODE_TWO_ALT;
                                            } catch (Exception caught) {
                                                secondError = caught;
                                                break;
                                            }
                                        } catch (Exception caught) {
                                            finalError = caught;
                                            break outerFailure;
                                        }
                                        int current = ServiceWaitCallbackImpl.CODE_EIGHTY_SIX;
                                        // Re-reads the field rather than reusing mixed, so this
                                        // test sees any change made to it since.
                                        switch (current * (current + CODE_ONE_ALT)
                                                % ServiceWaitCallbackImpl.CODE_TWO_ALT) {
                                            case 0:
                                                break;
                                            default:
                                                {
                                                    int code = 1 + 2;
                                                    // 11 * 12 = 132, which is even, so a later parity
                                                    // test on this field still yields 0.
                                                    ServiceWaitCallbackImpl.CODE_EIGHTY_SIX = 11;
                                                    CODE_ZERO_ALT = 74;
                                                    break;
                                                }
                                        }
                                        adjustBlock: {
                                            try {
                                                try {
                                                    // A zero modulus throws ArithmeticException here.
                                                    // The catch routes it through secondError, which is
                                                    // rethrown after mainLoop.
                                                    switch (mixed % modulus) {
                                                        case 0:
                                                            break adjustBlock;
                                                        default:
                                                            break;
                                                    }
                                                } catch (Exception caught) {
                                                    secondError = caught;
                                                    break;
                                                }
                                                int code = 1 + 2;
                                                ServiceWaitCallbackImpl.CODE_EIGHTY_SIX = 98;
                                                CODE_ZERO_ALT = getThirtyTwo();
                                            } catch (Exception caught) {
                                                finalError = caught;
                                                break outerFailure;
                                            }
                                            // getThirtyTwo() is called twice, and each call's
                                            // result is used as returned. The block runs when the
                                            // resulting parity differs from CODE_ZERO_ALT, which
                                            // the previous step may just have rewritten.
                                            if ((getThirtyTwo() + CODE_ONE_ALT) * getThirtyTwo()
                                                    % ServiceWaitCallbackImpl.CODE_TWO_ALT != CODE_ZERO_ALT) {
                                                int code = 1 + 2;
                                                ServiceWaitCallbackImpl.CODE_EIGHTY_SIX = 98;
                                                CODE_ZERO_ALT = getThirtyTwo();
                                            }
                                        }
                                        try {
                                            try {
                                                try {
                                                    // 46 * 47 = 2162, which is even, so this keeps later
                                                    // parity tests at 0.
                                                    ServiceWaitCallbackImpl.CODE_EIGHTY_SIX = 46;
                                                    CODE_ZERO_ALT = getThirtyTwo();
                                                } catch (Exception caught) {
                                                    firstError = caught;
                                                    break firstFailure;
                                                }
                                            } catch (Exception caught) {
                                                thirdError = caught;
                                                break thirdFailure;
                                            }
                                        } catch (Exception caught) {
                                            secondError = caught;
                                            break;
                                        }
                                    }
                                    try {
                                        try {
                                            // The only normal exit. Every other path ends in one
                                            // of the throws below.
                                            return 2;
                                        } catch (Exception caught) {
                                            firstError = caught;
                                            break firstFailure;
                                        }
                                    } catch (Exception caught) {
                                        secondError = caught;
                                        break;
                                    }
                                }
                                try {
                                    // A thirdError path ends here. The throw is caught at once and
                                    // handed on as finalError.
                                    throw thirdError;
                                } catch (Exception caught) {
                                    finalError = caught;
                                    break outerFailure;
                                }
                            }
                        }
                        // Unlabelled breaks inside mainLoop's catches arrive here as well as break
                        // secondFailure. This throw goes straight to the outer catch, not through
                        // finalError.
                        throw secondError;
                    }
                    try {
                        throw firstError;
                    } catch (Exception caught) {
                        finalError = caught;
                    }
                }
                // Collects every failure routed through outerFailure, including those first stored
                // as firstError or thirdError.
                throw finalError;
            } catch (Throwable thrown) {
                // The outer catch takes Throwable, so Errors from getThirtyTwo() also pass through
                // here unchanged. The throw keyword only marks the call as never completing
                // normally, because the call itself throws.
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows any throwable without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast is unchecked and erased, so no ClassCastException can arise. The original
            // throwable escapes unwrapped, with checked exceptions left undeclared.
            throw (T) thrown;
        }

        /**
         * Added to the multiplicand in every parity test. The tests evaluate to 0 only while it is
         * 1, since n * (n + 1) is always even.
         */
        public static int CODE_ONE_ALT = 1;

        /**
         * Each parity result is compared against this. It is rewritten to 12, 74 or
         * getThirtyTwo(). While it is not 0, the guarded blocks that rewrite both fields run,
         * because the parity itself stays 0.
         */
        public static int CODE_ZERO_ALT = 0;

    }
}
