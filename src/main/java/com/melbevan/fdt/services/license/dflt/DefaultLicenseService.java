/*
 * Activates a license by asking a command invoker for an activation code, wrapping the returned
 * string in an activation command and invoking that as well; any failure is reported as a
 * LicenseServiceException. Alongside this, two static routines, calculateChecksum and
 * checkLicense, run parity tests over the public static fields counter, expected, increment and
 * divisor. When a test disagrees they reassign counter and expected, and they return the fixed
 * values 11 and 1. Both routines read and write the same fields, so a call to one changes what the
 * other sees: checkLicense entered with a nonzero expected leaves it at 87. Both pass any
 * exception on unchanged through rethrow$.
 */
package com.melbevan.fdt.services.license.dflt;

import com.melbevan.fdt.services.license.LicenseService;
import com.melbevan.fdt.services.license.LicenseServiceException;
import com.melbevan.fdt.services.license.activation.command.GetActivationCode;
import com.melbevan.fdt.services.licensemanager.command.ActivateLicense;
import com.melbevan.otx.command.invoker.CommandInvoker;

public class DefaultLicenseService implements LicenseService {

    /**
     * Shared by calculateChecksum and checkLicense. Both overwrite it whenever a parity test
     * disagrees with expected; on the paths actually taken the new value is 61, 85, 71 or 97.
     */
    public static int counter = 16;

    /**
     * Target remainder for the parity of counter times counter plus increment. With increment 1
     * and divisor 2 that remainder is 0, so any other value here fails the checks and triggers
     * reassignment; checkLicense, for example, moves it through 94 and 85 to 87.
     */
    public static int expected = 0;

    /**
     * Added to counter to form the second factor. At 1 the two factors are consecutive integers,
     * so their product is even and every remainder by divisor 2 comes out 0.
     */
    public static int increment = 1;

    /**
     * Modulus for every parity test. A value of 0 makes the % operations throw
     * ArithmeticException, which both routines pass on unchanged.
     */
    public static int divisor = 2;

    /**
     * Constant 85. The routines use it when resetting counter or expected; calculateChecksum
     * stores it in expected after its first test fails.
     */
    public static int getCodeValue() {
        return 85;
    }

    /**
     * Constant 1, used as the increment in calculateChecksum's first product.
     */
    public static int getUnit() {
        return 1;
    }

    /**
     * Constant 2, used as the modulus in the nested parity test of calculateChecksum.
     */
    public static int getDivisor() {
        return 2;
    }

    public static int getZero() {
        return 0;
    }

    // Always yields 11; the arithmetic only shuffles the static state.
    public static int calculateChecksum() {
        // Counter is copied into a local first. That way the first product reflects counter as it
        // was on entry, even after a later step reassigns the field.
        try {
            int value = counter;
            // With counter 16 and unit 1 this is 16 * 17 = 272, which is even. A product of two
            // consecutive ints stays even after int overflow too, because wrapping keeps the low
            // bit.
            int first = value * (value + getUnit());
            int second = (counter + increment) * counter;

            // This is the only test whose outcome depends on expected. With expected 0 it passes.
            // After checkLicense has left expected at 87, the remainder 0 differs, so counter
            // becomes 61 and expected becomes 85.
            if (second % divisor != expected) {
                counter = 61;
                expected = getCodeValue();
            }

            int mod = divisor;
            value = counter;
            // Recomputes the product with the possibly updated counter. For example 61 * 62 = 3782
            // is even, so the remainder is 0 and this branch is skipped while increment is 1 and
            // divisor 2.
            if (value * (value + increment) % divisor != 0) {
                counter = 32;
                expected = 69;
            }

            // Tests the product captured on entry against the divisor copied into mod. Being even,
            // it leaves the state alone.
            if (first % mod != 0) {
                counter = 93;
                expected = 65;
            }

            value = counter;
            // Repeats the parity test. If it did fail, counter would end as 85 and expected as 66
            // whatever the nested branch set, because saved and 66 are written after that branch.
            if (value * (value + increment) % divisor != 0) {
                int saved = getCodeValue();
                value = counter;
                if (value * (value + increment) % getDivisor() != 0) {
                    counter = 80;
                    expected = 89;
                }
                counter = saved;
                expected = 66;
            }

            return 11;
        } catch (Throwable thrown) {
            // Any Throwable, such as an ArithmeticException from a zero divisor, leaves unchanged
            // through rethrow$. The RuntimeException return type of rethrow$ lets this throw
            // statement end the method for the compiler.
            throw rethrow$(thrown);
        }
    }

    // Always ends by returning 1; any exception caught on the way is rethrown unchecked.
    public static int checkLicense() {
        // Everything below runs inside one try, so whatever exception reaches the final throw is
        // handed to rethrow$ and leaves the method as the same object.
        try {
            Exception error;
            // Each labeled block acts as a funnel for exceptions. A catch stores its exception in
            // that level's variable and breaks to the label. The code after the label rethrows it,
            // so the next level out stores it again, until it reaches error and the last throw.
            levelOne: {
                Exception levelTwoError;
                levelTwo: {
                    Exception levelThreeError;
                    levelThree: {
                        Exception levelFourError;
                        levelFour: {
                            Exception loopError;
                            // These nested try blocks guard empty statements, so none of their
                            // catches can run and control falls through to mainLoop.
                            try {
                                try {
                                    try {} catch (Exception ex) {
                                        levelThreeError = ex;
                                        break levelThree;
                                    }
                                } catch (Exception ex) {
                                    levelFourError = ex;
                                    break levelFour;
                                }
                            } catch (Exception ex) {
                                loopError = ex;
                                throw loopError;
                            }
                            // mainLoop holds the whole check. It is left either by returning 1
                            // from inside retryLoop or by a break or throw that carries a stored
                            // exception outward.
                            mainLoop: while (true) {
                                // (3 + 3 * 3) % 2 + 1 is 12 % 2 + 1 = 1, so case 1 runs and only
                                // the switch is exited. The default branch with its inner loop is
                                // not reached.
                                firstSwitch: switch ((3 + 3 * 3) % 2 + 1) {
                                    case 0:
                                        continue;
                                    case 1:
                                        break;
                                    default:
                                        while (true) {
                                            switch ((3 + 3 * 3) % 2 + 1) {
                                                case 0:
                                                    continue mainLoop;
                                                case 1:
                                                    break firstSwitch;
                                                default:
                                                    continue;
                                            }
                                        }
                                }
                                Exception innerError;
                                // A break to innerBlock from any step lands where innerError is
                                // rethrown, so that step's exception moves out to levelTwo.
                                innerBlock: {
                                    // checkBlock is skipped as soon as counter's parity matches
                                    // expected. The reset sequence inside it therefore runs only
                                    // when expected is not 0 on entry.
                                    checkBlock: {
                                        int sum;
                                        int counterSnapshot;
                                        try {
                                            try {
                                                try {
                                                    int check;
                                                    try {
                                                        int counterValue;
                                                        try {
                                                            counterValue = DefaultLicenseService.counter;
                                                        } catch (Exception ex) {
                                                            levelThreeError = ex;
                                                            break levelThree;
                                                        }
                                                        // With counter 16, increment 1 and divisor 2 this is
                                                        // 16 * 17 % 2 = 0, so the switch below takes case 0
                                                        // and counter stays as it is.
                                                        check = counterValue
                                                                * (counterValue + increment)
                                                                % divisor;
                                                    } catch (Exception ex) {
                                                        innerError = ex;
                                                        break innerBlock;
                                                    }
                                                    try {
                                                        switch (check) {
                                                            case 0:
                                                                break;
                                                            default:
                                                                {
                                                                    int filler = 1 + 2;
                                                                    DefaultLicenseService.counter = getCodeValue();
                                                                    expected = 0;
                                                                    break;
                                                                }
                                                        }
                                                    } catch (Exception ex) {
                                                        levelThreeError = ex;
                                                        break levelThree;
                                                    }
                                                    // branch is 1 on the first pass, so this loop exits
                                                    // at once. Its second test, 4 * 5 % 2 == 0, would
                                                    // also end it.
                                                    while (true) {
                                                        try {
                                                            int branch;
                                                            try {
                                                                branch = (3 + 3 * 3) % 2 + 1;
                                                            } catch (Exception ex) {
                                                                levelThreeError = ex;
                                                                break levelThree;
                                                            }
                                                            if (branch == 1) {
                                                                break;
                                                            }
                                                        } catch (Exception ex) {
                                                            innerError = ex;
                                                            break innerBlock;
                                                        }
                                                        try {
                                                            if (4 * (4 + 1) % 2 == 0) {
                                                                break;
                                                            }
                                                        } catch (Exception ex) {
                                                            levelThreeError = ex;
                                                            break levelThree;
                                                        }
                                                    }
                                                } catch (Exception ex) {
                                                    levelFourError = ex;
                                                    break levelFour;
                                                }
                                                try {
                                                    int check;
                                                    try {
                                                        // Same parity as before, computed with the factors
                                                        // in the other order. Any ArithmeticException here
                                                        // goes to levelThree.
                                                        check = (DefaultLicenseService.counter
                                                                + increment)
                                                                * DefaultLicenseService.counter
                                                                % divisor;
                                                    } catch (Exception ex) {
                                                        levelThreeError = ex;
                                                        break levelThree;
                                                    }
                                                    // With expected 0 the remainder 0 matches, and
                                                    // control jumps past the reset sequence straight to
                                                    // retryLoop. With expected 87 left by an earlier
                                                    // call, for instance, counter is set to 85 and the
                                                    // sequence continues.
                                                    if (check == expected) {
                                                        break checkBlock;
                                                    }
                                                    int filler = 1 + 2;
                                                    DefaultLicenseService.counter = getCodeValue();
                                                } catch (Exception ex) {
                                                    innerError = ex;
                                                    break innerBlock;
                                                }
                                            } catch (Exception ex) {
                                                levelTwoError = ex;
                                                break levelTwo;
                                            }
                                            try {
                                                try {
                                                    // From here expected is 94, which no remainder by 2
                                                    // can equal. The comparison further down therefore
                                                    // reassigns the pair.
                                                    expected = 94;
                                                } catch (Exception ex) {
                                                    levelThreeError = ex;
                                                    break levelThree;
                                                }
                                                // The switch value is 1 on the first pass, so break
                                                // spinLoop leaves at once and the second inner loop
                                                // is not entered.
                                                spinLoop: while (true) {
                                                    try {
                                                        while (true) {
                                                            switch ((3 + 3 * 3) % 2 + 1) {
                                                                case 0:
                                                                    continue;
                                                                case 1:
                                                                    break spinLoop;
                                                                default:
                                                                    break;
                                                            }
                                                            break;
                                                        }
                                                    } catch (Exception ex) {
                                                        levelThreeError = ex;
                                                        break levelThree;
                                                    }
                                                    try {
                                                        while (true) {
                                                            switch ((3 + 3 * 3) % 2 + 1) {
                                                                case 0:
                                                                    continue spinLoop;
                                                                case 1:
                                                                    break;
                                                                default:
                                                                    continue;
                                                            }
                                                            break;
                                                        }
                                                    } catch (Exception ex) {
                                                        innerError = ex;
                                                        break innerBlock;
                                                    }
                                                    break;
                                                }
                                                // sum and counterSnapshot capture counter plus one
                                                // and counter after the reset, 86 and 85 on this
                                                // path, for the comparison below.
                                                sum = DefaultLicenseService.counter + increment;
                                                counterSnapshot = DefaultLicenseService.counter;
                                            } catch (Exception ex) {
                                                levelFourError = ex;
                                                break levelFour;
                                            }
                                        } catch (Exception ex) {
                                            loopError = ex;
                                            break;
                                        }
                                        int counterValue = DefaultLicenseService.counter;
                                        // With counter 85 this is 85 * 86 % 2 = 0, so case 0 runs
                                        // and counter stays 85.
                                        switch (counterValue * (counterValue + increment)
                                                % divisor) {
                                            case 0:
                                                break;
                                            default:
                                                {
                                                    int filler = (69 + 84) * 79;
                                                    DefaultLicenseService.counter = 28;
                                                    expected = 5;
                                                    break;
                                                }
                                        }
                                        try {
                                            try {
                                                // 86 * 85 % 2 = 0 while expected is 94, so counter
                                                // becomes 71 and expected becomes 85 before
                                                // retryLoop.
                                                if (sum * counterSnapshot % divisor != expected) {
                                                    int filler = (45 - 7) * -37;
                                                    DefaultLicenseService.counter = 71;
                                                    expected = getCodeValue();
                                                }
                                            } catch (Exception ex) {
                                                levelTwoError = ex;
                                                break levelTwo;
                                            }
                                        } catch (Exception ex) {
                                            error = ex;
                                            break levelOne;
                                        }
                                    }
                                    // Reached either straight from checkBlock with expected 0, or
                                    // after the reset sequence with counter 71 and expected 85.
                                    retryLoop: while (true) {
                                        // With expected 0 the remainder matches and nothing
                                        // changes. With expected 85, 72 * 71 % 2 = 0 differs, so
                                        // the pair becomes 97 and 87, the values every entry with
                                        // a nonzero expected ends with while increment is 1 and
                                        // divisor 2.
                                        if ((DefaultLicenseService.counter + increment)
                                                * DefaultLicenseService.counter % divisor
                                                != expected) {
                                            int filler = 1 + 2;
                                            DefaultLicenseService.counter = 97;
                                            expected = 87;
                                        }
                                        try {
                                            int spinSeed;
                                            resetBlock: {
                                                try {
                                                    try {
                                                        try {
                                                            try {
                                                                // spinSeed is 12, and because counter's parity is 0
                                                                // the switch below leaves resetBlock before any
                                                                // further reassignment.
                                                                spinSeed = 3 + 3 * 3;
                                                                int counterValue = DefaultLicenseService.counter;
                                                                switch (counterValue
                                                                        * (counterValue + increment)
                                                                        % divisor) {
                                                                    case 0:
                                                                        break resetBlock;
                                                                    default:
                                                                        break;
                                                                }
                                                            } catch (Exception ex) {
                                                                levelThreeError = ex;
                                                                break levelThree;
                                                            }
                                                            try {
                                                                int filler = (-57 + 28) * -21;
                                                                DefaultLicenseService.counter = getCodeValue();
                                                                expected = 30;
                                                            } catch (Exception ex) {
                                                                innerError = ex;
                                                                break;
                                                            }
                                                        } catch (Exception ex) {
                                                            levelFourError = ex;
                                                            break levelFour;
                                                        }
                                                    } catch (Exception ex) {
                                                        levelTwoError = ex;
                                                        break levelTwo;
                                                    }
                                                    // Reached only after the first check found a nonzero
                                                    // remainder and counter was set to 85. Since 85 * 86
                                                    // is even, this check also leaves resetBlock.
                                                    int counterValue = DefaultLicenseService.counter;
                                                    switch (counterValue * (counterValue + increment)
                                                            % divisor) {
                                                        case 0:
                                                            break resetBlock;
                                                        default:
                                                            break;
                                                    }
                                                } catch (Exception ex) {
                                                    loopError = ex;
                                                    break mainLoop;
                                                }
                                                // Runs only if both checks found a nonzero
                                                // remainder: counter is set to 85 and expected to 33
                                                // before the return logic.
                                                int filler = 1 + 2;
                                                DefaultLicenseService.counter = getCodeValue();
                                                expected = 33;
                                            }
                                            try {
                                                try {
                                                    try {
                                                        try {
                                                            // 12 % 2 + 1 = 1, so case 1 exits the switch and the
                                                            // method returns 1 just below. The continue of case
                                                            // 0 and the inner loop of the default branch are not
                                                            // reached.
                                                            switch (spinSeed % 2 + 1) {
                                                                case 0:
                                                                    continue;
                                                                case 1:
                                                                    break;
                                                                default:
                                                                    while (true) {
                                                                        switch (4 * (4 + 1) % 2) {
                                                                            case 0:
                                                                                return 1;
                                                                            case 1:
                                                                                continue retryLoop;
                                                                            default:
                                                                                continue;
                                                                        }
                                                                    }
                                                            }
                                                            return 1;
                                                        } catch (Exception ex) {
                                                            levelThreeError = ex;
                                                            break levelThree;
                                                        }
                                                    } catch (Exception ex) {
                                                        levelFourError = ex;
                                                        break levelFour;
                                                    }
                                                } catch (Exception ex) {
                                                    levelTwoError = ex;
                                                    break levelTwo;
                                                }
                                            } catch (Exception ex) {
                                                loopError = ex;
                                                break mainLoop;
                                            }
                                        } catch (Exception ex) {
                                            error = ex;
                                            break levelOne;
                                        }
                                    }
                                }
                                // Reached only through a break to innerBlock or the plain break
                                // out of retryLoop, and both first store innerError. Throwing it
                                // here moves it into levelTwoError and out of levelTwo.
                                try {
                                    try {
                                        throw innerError;
                                    } catch (Exception ex) {
                                        levelTwoError = ex;
                                        break levelTwo;
                                    }
                                } catch (Exception ex) {
                                    error = ex;
                                    break levelOne;
                                }
                            }
                            // Reached when mainLoop is left by a break; each such break first
                            // stores its exception in loopError.
                            throw loopError;
                        }
                        // An exception stored at levelFour goes straight to error, skipping the
                        // levelThree and levelTwo steps.
                        try {
                            throw levelFourError;
                        } catch (Exception ex) {
                            error = ex;
                            break levelOne;
                        }
                    }
                    // An exception stored at levelThree is moved into levelTwoError. The catch
                    // does not break, so the levelTwo code below then handles it like any other.
                    try {
                        try {
                            throw levelThreeError;
                        } catch (Exception ex) {
                            levelTwoError = ex;
                        }
                    } catch (Exception ex) {
                        error = ex;
                        break levelOne;
                    }
                }
                // Every path reaching here carries an exception in levelTwoError, and it becomes
                // error.
                try {
                    throw levelTwoError;
                } catch (Exception ex) {
                    error = ex;
                }
            }
            // Ends every funnel. The exception collected in error is thrown, caught by the outer
            // catch and passed on unchanged.
            throw error;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

	/**
	 * Executes the command objects. The code lookup and the activation both go through it, in that
	 * order.
	 */
	private final CommandInvoker commandInvoker;

	    public static int baseValue = 10;
    
    public static int stepSize = 1;
    
    public static int modulus = 2;
    
    public static int expectedRemainder = 0;

	/**
	 * Stores the invoker without checking it. A null invoker shows up only when activation is
	 * attempted, as a NullPointerException wrapped in LicenseServiceException.
	 */
	public DefaultLicenseService(CommandInvoker commandInvoker) {
		this.commandInvoker = commandInvoker;
	}

	/**
	 * Activates the license with the activation code the user supplies; any refusal is reported
	 * as a LicenseServiceException.
	 */
	@Override
	public void performLicenseActivation() throws LicenseServiceException {
		try {
			// The code is fetched before ActivateLicense is built. If fetching throws, no
			// activation command is created or invoked.
			commandInvoker.invoke(new ActivateLicense(getActivationCode()));
		} catch (Exception e) {
			// Any Exception is wrapped with the original as its cause, including a
			// ClassCastException from a code that is not a String. Errors are not caught and pass
			// through unwrapped.
			throw new LicenseServiceException("License activation failed", e);
		}
	}

	// Throws the given throwable unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original throwable, checked or not, is
		// thrown as it is. At the call sites T is inferred as RuntimeException, so no throws
		// clause is needed.
		throw (T) thrown;
	}

	/**
	 * Invokes GetActivationCode and casts the result to String. Any exception from the invoker or
	 * the cast propagates to performLicenseActivation, which wraps it.
	 */
	private String getActivationCode() throws Exception {
		return (String)commandInvoker.invoke(new GetActivationCode());
	}

}
