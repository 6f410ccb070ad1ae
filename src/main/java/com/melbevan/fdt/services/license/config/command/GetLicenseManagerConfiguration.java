/*
 * Command that returns the license manager configuration by asking the given configurator for it.
 * The untyped execute casts its argument to LicenseManagerConfigurator and delegates to the typed
 * execute, rethrowing any exception unchanged. Both methods first test and may rewrite the public
 * static state, modulus, target and step fields, which all instances share. The returned value
 * never depends on these fields.
 */
package com.melbevan.fdt.services.license.config.command;

import com.melbevan.fdt.services.license.config.LicenseManagerConfigurator;
import com.melbevan.fdt.services.licensemanager.LicenseManagerConfiguration;
import com.melbevan.otx.command.AbstractCommand;

public class GetLicenseManagerConfiguration extends AbstractCommand {
	/**
	 * While modulus is 2, n*(n+1) % 2 is 0 for any int n, even on overflow, because one of two
	 * consecutive integers is even.
	 */
	public static int state = 51;
    public static int modulus = 2;
    public static int target = 0;
    public static int step = 1;

	/**
	 * Retrieve the license manager configuration.
	 */
	public LicenseManagerConfiguration execute(LicenseManagerConfigurator configurator) {
		// The static state updates below have no influence on the returned configuration.
		int initialCheck = (state + step) * state % modulus;
		// With the starting values, (51+1)*51 = 2652 and 2652 % 2 = 0, which equals target, so
		// none of the branches below runs.
		int initialTarget = target;
		if (initialCheck != target) {
			state = constantTwentyOne();
			target = constantTwentyOne();
		}
		if ((state + constantOne()) * state % modulus != target) {
			state = 77;
			target = constantTwentyOne();
		}
		if (initialCheck != initialTarget) {
			state = 2;
			target = constantTwentyOne();
		}
		if (state * (state + constantOne()) % modulus != 0) {
			state = 22;
			modulus = constantTwentyOne();
		}
		return configurator.getLicenseManagerConfiguration();
	}

	public static int constantOne() {
		return 1;
	}

	public static int constantTwentyOne() {
		return 21;
	}

	public static int constantTwo() {
		return 2;
	}

	public Object execute(Object object) throws Exception {
		// The static state updates below have no influence on the returned configuration.
		int initialState = state;
		if ((constantTwentyOne() + step) * constantTwentyOne() % modulus != target) {
			state = 30;
			target = 6;
		}
		int initialCheck = initialState * (initialState + step);
		int initialModulus = modulus;
		if (state * (state + step) % modulus != 0) {
			state = constantTwentyOne();
			target = 18;
			if (state * (state + step) % modulus != 0) {
				state = constantTwentyOne();
				target = constantTwentyOne();
			}
		}
		if (initialCheck % initialModulus != 0) {
			state = 67;
			if ((state + constantOne()) * state % modulus != target) {
				state = 68;
				target = 17;
			}
			target = constantTwentyOne();
			if ((constantTwentyOne() + step) * constantTwentyOne() % constantTwo() != target) {
				state = constantTwentyOne();
				target = constantTwentyOne();
			}
		}
		if (state * (state + step) % modulus != 0) {
			state = constantTwentyOne();
			target = constantTwentyOne();
		}
		try {
			// A null argument passes the cast, then causes a NullPointerException when the
			// configurator is called. An argument of another type throws ClassCastException.
			return this.execute((LicenseManagerConfigurator)object);
		} catch (Exception throwable) {
			throw throwable;
		} 
	}

}
