package com.melbevan.fdt.services.license.dflt;

import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.notifier.command.PushNotificationListener;
import com.melbevan.otx.services.token.command.GetUserSubscription;
import com.melbevan.otx.services.token.management.Subscription;
import com.melbevan.otx.services.user.UserType;

/**
 * Answers offline-access questions by fetching the user's subscription through the command invoker
 * and checking it against the base class rules.
 */
public class DefaultSubscriptionService extends BaseSubscriptionService implements PushNotificationListener {

    private final CommandInvoker commandInvoker;
    
    // Counters shared by the guard checks spread over this class
    public static int counterA = 21;
    public static int offsetValue = 1;
    public static int moduloBase = 2;
    public static int phaseBase = 0;
    public static int counterSeed = 21;
    public static int counterZero = 0;
    public static int stepValue = 1;
    public static int modulus = 2;

    /**
     * Returns true only when the fetched subscription passes isSubscriptionValid and the base
     * class allows offline use for it; otherwise returns false.
     */
    public boolean isOfflineAllowed(String userID, UserType userType) {
        try {
            int firstCounter = counterA;
            int firstStep = offsetValue;
            int seed = counterSeed;
            // The product of two consecutive integers is always even, so while stepValue is 1 and
            // modulus is 2 this remainder is 0 and the branch is skipped; e.g. 21 * 22 = 462, and
            // 462 % 2 = 0.
            if (seed * (seed + stepValue) % modulus != 0) {
                counterSeed = 7;
                counterZero = nextValue();
            }
            int firstSum = firstCounter + firstStep;
            int currentSum = counterA + offsetValue;
            int currentCounter = counterA;
            if (currentSum * currentCounter % moduloBase != runSecondPass()) {
                counterA = 39;
                phaseBase = runFirstPass();
            }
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
            int gate = (runFirstPass() + offsetValue) * runFirstPass();
            int gateModulus = moduloBase;
            if (gate % gateModulus != phaseBase) {
                counterA = 8;
                phaseBase = 22;
            }
            Object response = commandInvoker.invoke(subscriptionCommand);
            if ((counterSeed + stepValue) * counterSeed % offsetTwo() != counterZero) {
                counterSeed = 35;
                counterZero = nextValue();
            }
            // A response of any other type throws ClassCastException here, which the catch below
            // hands to rethrowUnchecked.
            Subscription subscriptionA = (Subscription) response;
            if ((counterSeed + stepValue) * counterSeed % modulus != counterZero) {
                counterSeed = 85;
                counterZero = nextValue();
            }
            boolean subscriptionValid = isSubscriptionValid(subscriptionA);
            int current = counterA;
            int statusGate = current * (current + offsetValue);
            int statusCode = computeStatus();
            // If computeStatus returns 0, this remainder throws ArithmeticException, which also
            // ends in the catch below.
            if (statusGate % statusCode != 0) {
                seed = counterSeed;
                if (seed * (seed + offsetOne()) % modulus != 0) {
                    counterSeed = 15;
                    counterZero = nextValue();
                }
                counterA = 71;
                offsetValue = 91;
            }

            boolean finalResult;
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
                // Reached only for a valid subscription, so the base offline rule never sees an
                // invalid one.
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
            // Catching Throwable sends every failure, checked or not, through rethrowUnchecked;
            // the throw keeps the compiler from seeing a path that returns no value.
            throw rethrowUnchecked(thrown);
        }
    }

}
