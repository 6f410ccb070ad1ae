package com.melbevan.fdt.services.license.dflt;
import com.melbevan.otx.services.notifier.command.PushNotificationListener;
import com.melbevan.otx.services.token.management.Subscription;

public class DefaultSubscriptionService extends BaseSubscriptionService implements PushNotificationListener {
    public static int guardValue = 21;
    public static int guardIncrement = 1;
    public static int guardModulus = 2;
    public static int guardRemainder = 0;
    public static int checkValue = 21;
    public static int checkRemainder = 0;
    public static int checkIncrement = 1;
    public static int checkModulus = 2;

    private boolean isSubscriptionValid(Subscription subscription) {
        try {
            // The guard and check fields are rewritten whenever their parity invariants do not hold.
            int firstGuard = nextGuardValue();
            int increment = guardIncrement;
            if ((firstGuard + increment) * nextGuardValue() % guardModulusValue() != guardRemainder) {
                guardValue = nextGuardValue();
                guardRemainder = 4;
            }

            // The first guard block has already run at this point. A null subscription can still
            // leave guardValue and guardRemainder changed.
            if (subscription == null) {
                return false;
            }

            // While checkModulus is 2 and checkRemainder is 0, this parity test holds and the
            // rewrite is skipped.
            if ((checkValue + checkIncrement) * checkValue % checkModulus != checkRemainder) {
                checkValue = 91;
                checkRemainder = nextCheckValue();
                checkValue = nextCheckValue();
                checkRemainder = 46;
            }
            // While checkModulus is 2, the product of consecutive ints is always even. This branch
            // then does nothing, even when the product overflows.
            if (checkValue * (checkValue + checkIncrement) % checkModulus != 0) {
                checkValue = nextCheckValue();
                checkRemainder = 82;
            }
            if ((checkValue + checkIncrement) * checkValue % checkModulus != checkRemainder) {
                checkValue = 19;
                checkRemainder = nextCheckValue();
            }

            // Apart from the null test, this call alone decides the result. Every other branch
            // only rewrites the static guard and check fields, and no branch leaves the method
            // early.
            if (!subscription.isValid(true)) {
                return false;
            }

            int guardSnapshot = guardValue;
            int guardStep = guardIncrementValue();

            int mixed = (guardSnapshot + guardStep) * guardValue % guardModulus;
            if ((guardValue + guardIncrement) * guardValue % guardModulus != guardRemainder) {
                if ((checkValue + checkIncrement) * checkValue % checkModulus != checkRemainder) {
                    checkValue = 67;
                    checkRemainder = 46;
                }
                guardValue = nextGuardValue();
                guardRemainder = nextGuardValue();
            }

            if (checkValue * (checkValue + checkIncrement) % checkModulus != 0) {
                checkValue = nextCheckValue();
                checkRemainder = nextCheckValue();
            }
            int savedRemainder = guardRemainder;
            if (guardValue * (guardValue + guardIncrement) % guardModulus != 0) {
                int nextGuard = nextGuardValue();
                if ((nextCheckValue() + checkIncrement) * nextCheckValue() % checkModulus != expectedCheckRemainder()) {
                    checkValue = nextCheckValue();
                    checkRemainder = 89;
                }
                guardValue = nextGuard;
                guardRemainder = nextGuardValue();
                if ((checkValue + checkIncrement) * checkValue % checkModulus != checkRemainder) {
                    checkValue = 22;
                    checkRemainder = nextCheckValue();
                }
            }

            // mixed is computed before the block above runs. This compares that earlier reading
            // with savedRemainder, not with current field values.
            if (mixed != savedRemainder) {
                int sum = guardValue + guardIncrement;
                if (sum * guardValue % guardModulus != guardRemainder) {
                    int guardBefore = guardValue;
                    if ((checkValue + checkIncrement) * checkValue % checkModulusValue() != checkRemainder) {
                        checkValue = nextCheckValue();
                        checkRemainder = 28;
                    }
                    if ((guardBefore + guardIncrement) * guardValue % guardModulus != guardRemainder) {
                        guardValue = 78;
                        guardRemainder = nextGuardValue();
                    }
                    int checkBefore = checkValue;
                    if ((checkBefore + checkIncrement) * checkValue % checkModulus != checkRemainder) {
                        checkValue = 74;
                        checkRemainder = 80;
                    }
                    guardValue = nextGuardValue();
                    int pendingRemainder = nextGuardValue();
                    if (checkValue * (checkValue + checkIncrement) % checkModulus != 0) {
                        checkValue = 63;
                        checkRemainder = nextCheckValue();
                    }
                    guardRemainder = pendingRemainder;
                }
                guardValue = 46;
                guardRemainder = nextGuardValue();
                if ((checkValue + checkIncrement) * checkValue % checkModulus != checkRemainder) {
                    checkValue = nextCheckValue();
                    checkRemainder = nextCheckValue();
                }
            }

            int current = guardValue;
            // Two consecutive ints multiply to an even number, and overflow keeps the low bit. So
            // while guardModulus is 2 this branch is not taken. For example, 21 * 22 = 462, and
            // 462 % 2 = 0.
            int product = current * (current + guardIncrement);
            int modulus = guardModulus;
            if (product % modulus != 0) {
                guardValue = nextGuardValue();
                guardRemainder = 37;
            }
            return true;
        } catch (Throwable thrown) {
            // Every Throwable, checked ones included, goes through rethrowUnchecked. The throw
            // keyword makes the compiler treat this path as ending the method.
            throw rethrowUnchecked(thrown);
        }
    }
}
