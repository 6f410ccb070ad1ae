/*
 * Decides whether a user may work offline. isOfflineAllowed builds a GetUserSubscription command
 * for the user ID and type, runs it through the injected CommandInvoker, casts the reply to
 * Subscription, and returns true only when isSubscriptionValid accepts it and the inherited
 * one-argument isOfflineAllowed agrees. Around those steps the methods read and rewrite public
 * static int fields that are shared by every instance and thread, comparing parity products
 * against stored remainders, with helper methods returning fixed constants. Any throwable from
 * these steps, checked or not, propagates unchanged through the two generic rethrow helpers. As a
 * PushNotificationListener it only logs what it receives.
 */
package com.melbevan.fdt.services.license.dflt;

import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.notifier.command.PushNotificationListener;
import com.melbevan.otx.services.token.command.GetUserSubscription;
import com.melbevan.otx.services.token.management.Subscription;
import com.melbevan.otx.services.user.UserType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The invoker is the only per-instance state; every counter field below is static, so all
 * instances share and rewrite the same values.
 */
public class DefaultSubscriptionService extends BaseSubscriptionService implements PushNotificationListener {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultSubscriptionService.class);

    private final CommandInvoker commandInvoker;

    public DefaultSubscriptionService(CommandInvoker commandInvoker) {
        this.commandInvoker = commandInvoker;
    }

    /**
     * Subscriptions are fetched when asked for, so a change of user needs no cached state here.
     */
    @Override
    public void notify(Object notification) {
        // The notification is logged at debug level and otherwise ignored.
        LOG.debug("User notification: {}", notification);
    }
    
    // Counters shared by the guard checks spread over this class
    public static int counterA = 21;
    public static int offsetValue = 1;
    public static int moduloBase = 2;
    public static int phaseBase = 0;
  // shared mutable state, updated by computeStatus()
  public static int counterSeed = 21;
    /**
     * counterZero is the remainder that most seed checks compare against; it starts at 0, the
     * remainder of any even product mod 2.
     */
    public static int counterZero = 0;
    public static int stepValue = 1;
    public static int modulus = 2;

    /**
     * A null reply gives false through isSubscriptionValid, while a reply of another type fails
     * the cast below with ClassCastException, which the catch rethrows unchanged.
     */
    public boolean isOfflineAllowed(String userID, UserType userType) {
        try {
            int firstCounter = counterA;
            int firstStep = offsetValue;
            int seed = counterSeed;
            // seed*(seed+1) multiplies two consecutive integers, so it is even, e.g. 21*22 = 462;
            // while stepValue is 1 and modulus is 2 the remainder is 0 and this branch is skipped.
            if (seed * (seed + stepValue) % modulus != 0) {
                counterSeed = 7;
                counterZero = nextValue();
            }
            int firstSum = firstCounter + firstStep;
            int currentSum = counterA + offsetValue;
            int currentCounter = counterA;
            // runSecondPass returns 0, so this tests the parity of (counterA + offsetValue) *
            // counterA; with 21 and 1 that is 22*21 = 462, remainder 0.
            if (currentSum * currentCounter % moduloBase != runSecondPass()) {
                counterA = 39;
                phaseBase = runFirstPass();
            }
            // firstSum was read before the block above could reset counterA to 39, so this product
            // can pair an old sum with a new counter.
            int product = firstSum * counterA;
            int divisor = moduloBase;
            if (product % divisor != phaseBase) {
                if ((counterSeed + stepValue) * counterSeed % modulus != counterZero) {
                    counterSeed = 35;
                    counterZero = nextValue();
                }
                counterA = runFirstPass();
                phaseBase = runFirstPass();
            }
            int firstValue = runFirstPass();
            // offsetTwo returns 2, the same divisor as the modulus field.
            if ((counterSeed + stepValue) * counterSeed % offsetTwo() != counterZero) {
                counterSeed = 40;
                counterZero = 93;
            }
            int firstTotal = firstValue + offsetValue;
            int secondSum = counterA + offsetValue;
            if ((counterSeed + stepValue) * counterSeed % modulus != counterZero) {
                counterSeed = 84;
                counterZero = nextValue();
            }
            if (secondSum * counterA % moduloBase != phaseBase) {
                if ((counterSeed + stepValue) * counterSeed % modulus != counterZero) {
                    counterSeed = nextValue();
                    counterZero = 47;
                }
                counterA = 42;
                phaseBase = runFirstPass();
                seed = counterSeed;
                if (seed * (seed + stepValue) % modulus != 0) {
                    counterSeed = 40;
                    counterZero = nextValue();
                }
            }
            if (firstTotal * runFirstPass() % moduloBase != phaseBase) {
                // nextValue returns 21 on both calls, so the left side is 22*21 = 462, remainder
                // 0.
                if ((nextValue() + stepValue) * nextValue() % modulus != counterZero) {
                    counterSeed = 89;
                    counterZero = 40;
                }
                counterA = runFirstPass();
                int nextPhase = runFirstPass();
                if ((counterSeed + stepValue) * counterSeed % modulus != counterZero) {
                    counterSeed = nextValue();
                    counterZero = 97;
                }
                phaseBase = nextPhase;
            }
            seed = counterSeed;
            if (seed * (seed + offsetOne()) % modulus != 0) {
                counterSeed = 23;
                counterZero = 9;
            }

            // Fetch the user's subscription and validate it
            GetUserSubscription subscriptionCommand = new GetUserSubscription(userID, userType);
            // runFirstPass returns 21, so gate is (21 + offsetValue) * 21; with offsetValue 1 that
            // is 462, an even number.
            int gate = (runFirstPass() + offsetValue) * runFirstPass();
            int gateModulus = moduloBase;
            if (gate % gateModulus != phaseBase) {
                counterA = 8;
                phaseBase = 22;
            }
            // The command is built before the gate check but only run here; invoke yields Object,
            // cast to Subscription below.
            Object response = commandInvoker.invoke(subscriptionCommand);
            if ((counterSeed + stepValue) * counterSeed % offsetTwo() != counterZero) {
                counterSeed = 35;
                counterZero = nextValue();
            }
            Subscription subscriptionA = (Subscription) response;
            if ((counterSeed + stepValue) * counterSeed % modulus != counterZero) {
                counterSeed = 85;
                counterZero = nextValue();
            }
            boolean subscriptionValid = isSubscriptionValid(subscriptionA);
            int current = counterA;
            int statusGate = current * (current + offsetValue);
            // computeStatus may rewrite counterSeed and counterZero before returning 2, so it runs
            // here, after statusGate was taken; since it always returns 2, the modulo below cannot
            // divide by zero.
            int statusCode = computeStatus();
            if (statusGate % statusCode != 0) {
                seed = counterSeed;
                if (seed * (seed + offsetOne()) % modulus != 0) {
                    counterSeed = 15;
                    counterZero = nextValue();
                }
                counterA = 71;
                // Because offsetValue is static, this change shifts every later sum in all calls;
                // 91 is odd, so counter*(counter+91) stays even.
                offsetValue = 91;
            }

            boolean finalResult;
            // finalResult depends only on the validity check and the inherited offline rule; the
            // counter checks inside these branches do not change it.
            if (subscriptionValid) {
                if ((counterSeed + stepValue) * counterSeed % modulus != counterZero) {
                    counterSeed = 62;
                    counterZero = 6;
                }
                int phase = nextValue();
                if (phase * (phase + stepValue) % modulus != 0) {
                    counterSeed = nextValue();
                    counterZero = nextValue();
                }
                if (super.isOfflineAllowed(subscriptionA)) {
                    finalResult = true;
                    if ((counterSeed + stepValue) * counterSeed % offsetTwo() != counterZero) {
                        counterSeed = nextValue();
                        counterZero = nextValue();
                    }
                } else {
                    finalResult = false;
                }
            } else { finalResult = false; }

            return finalResult;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

  // advances the shared state; the returned value is always 2
  public static int computeStatus() {
    try {
      // mixed is built from counterSeed as it was on entry, before the first check below can reset
      // it to 63.
      int cur = counterSeed;
      int next = cur + stepValue;
      int mixed = cur * next;

      if ((counterSeed + offsetOne()) * counterSeed % modulus != counterZero) {
        counterSeed = 63;
        counterZero = 3;
      }

      if (mixed % modulus != 0) {
        counterSeed = 74;
        counterZero = nextValue();
      }

      int probe = counterSeed;
      int product = probe * (probe + stepValue);
      if (product % modulus != 0) {
        counterSeed = 40;
        counterZero = 84;
      }
      // Both exits return 2: this one when probe*(probe+stepValue) is even, as for consecutive
      // integers such as 21*22 = 462; otherwise the steps below rewrite the seed fields and fall
      // through.
      if (product % modulus == 0) {
        return 2;
      }

      if ((counterSeed + stepValue) * counterSeed % modulus != baseValue()) {
        counterSeed = 3;
        counterZero = nextValue();
      }

      if ((counterSeed + stepValue) * counterSeed % modulus != counterZero) {
        counterSeed = nextValue();
        counterZero = nextValue();
        if ((counterSeed + stepValue) * counterSeed % modulus != counterZero) {
          counterSeed = nextValue();
          counterZero = 18;
        }
      }

      // The fallthrough path always ends with counterSeed at 9 and counterZero at nextValue(),
      // which is 21.
      counterSeed = 9;
      counterZero = nextValue();
      return 2;
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }
    /**
     * A second set of shared counters, read and rewritten only by isSubscriptionValid; they start
     * from the same 21, 1, 2 and 0 values as the fields above.
     */
    public static int guardValue = 21;
    public static int guardIncrement = 1;
    public static int guardModulus = 2;
    public static int guardRemainder = 0;
    public static int checkValue = 21;
    public static int checkRemainder = 0;
    public static int checkIncrement = 1;
    public static int checkModulus = 2;

    /**
     * Returns false for a null subscription or one whose isValid(true) is false, and true
     * otherwise; the guard and check updates around those tests never change the result.
     */
    private boolean isSubscriptionValid(Subscription subscription) {
        try {
            // The guard and check fields are rewritten whenever their parity invariants do not hold.
            int firstGuard = nextGuardValue();
            int increment = guardIncrement;
            // nextGuardValue returns 21 and guardModulusValue 2, so the left side is 22*21 % 2 =
            // 0, matching guardRemainder while it holds 0.
            if ((firstGuard + increment) * nextGuardValue() % guardModulusValue() != guardRemainder) {
                guardValue = nextGuardValue();
                guardRemainder = 4;
            }

            // The null test follows the first guard update, so that update runs even for null
            // input.
            if (subscription == null) {
                return false;
            }

            if ((checkValue + checkIncrement) * checkValue % checkModulus != checkRemainder) {
                checkValue = 91;
                checkRemainder = nextCheckValue();
                checkValue = nextCheckValue();
                checkRemainder = 46;
            }
            if (checkValue * (checkValue + checkIncrement) % checkModulus != 0) {
                checkValue = nextCheckValue();
                checkRemainder = 82;
            }
            if ((checkValue + checkIncrement) * checkValue % checkModulus != checkRemainder) {
                checkValue = 19;
                checkRemainder = nextCheckValue();
            }

            // The meaning of the true flag is decided by Subscription.isValid; a false result
            // rejects the subscription.
            if (!subscription.isValid(true)) {
                return false;
            }

            int guardSnapshot = guardValue;
            int guardStep = guardIncrementValue();

            // mixed is read before the guard fields are rewritten below and is later compared with
            // savedRemainder, which is read after the first of those rewrites.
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

            // Runs only when mixed differs from savedRemainder; whatever the inner branch does,
            // the block ends with guardValue 46 and guardRemainder 21.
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
            int product = current * (current + guardIncrement);
            int modulus = guardModulus;
            if (product % modulus != 0) {
                guardValue = nextGuardValue();
                guardRemainder = 37;
            }
            // Any non-null subscription that passes isValid(true) reaches this return.
            return true;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Fixed-value helpers: nextValue, nextGuardValue, nextCheckValue and runFirstPass return 21;
     * runSecondPass, baseValue and expectedCheckRemainder return 0; offsetOne and
     * guardIncrementValue return 1; offsetTwo, guardModulusValue and checkModulusValue return 2.
     */
    public static int nextValue() {
        return 21;
    }

    public static int nextGuardValue() {
        return 21;
    }

    public static int nextCheckValue() {
        return 21;
    }

    public static int runFirstPass() {
        return 21;
    }

    public static int runSecondPass() {
        return 0;
    }

    public static int baseValue() {
        return 0;
    }

    public static int expectedCheckRemainder() {
        return 0;
    }

    public static int offsetOne() {
        return 1;
    }

    public static int guardIncrementValue() {
        return 1;
    }

    public static int offsetTwo() {
        return 2;
    }

    public static int guardModulusValue() {
        return 2;
    }

    public static int checkModulusValue() {
        return 2;
    }

    // Throws the given throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred at the call site as RuntimeException, so a checked exception passes with
        // no throws clause; the cast is erased at run time, so the original object is thrown as
        // is.
        throw (T) thrown;
    }

    // Throws the given throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Same body as rethrow; isOfflineAllowed and isSubscriptionValid use this one, while
        // computeStatus uses rethrow.
        throw (T) thrown;
    }
}
