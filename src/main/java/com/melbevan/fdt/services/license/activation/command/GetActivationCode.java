/*
 * Command that returns the activation code supplied by a LicenseActivation after running
 * arithmetic checks on four public static counters. The untyped execute adjusts the counters,
 * casts its argument and passes it to the typed execute. The typed execute adjusts the counters
 * again, then asks the activation for its code. The counter checks never affect the returned
 * value.
 */
package com.melbevan.fdt.services.license.activation.command;

import com.melbevan.fdt.services.license.activation.LicenseActivation;
import com.melbevan.otx.command.AbstractCommand;

public class GetActivationCode extends AbstractCommand {

    public String execute(LicenseActivation licenseActivation) {

        // Adjust the shared counters; the code itself comes from the activation
        if (state * (state + step) % modulus != 0) {
            int sixtySix = getSixtySix();
            if ((state + step) * state % modulus != expected) {
                state = getSixtySix();
                expected = getSixtySix();
            }
            state = sixtySix;
            step = 20;
            if (state * (state + step) % modulus != 0) {
                state = getSixtySix();
                step = 64;
            }
        }

        if (state * (state + step) % modulus != 0) {
            state = 71;
            if (state * (state + step) % modulus != 0) {
                state = 73;
                expected = 29;
            }
            step = getSixtySix();
        }

        return licenseActivation.getActivationCode();
    }

    /**
     * Static, so every instance and both execute methods read and write the same counters.
     */
    public static int state = 35;

    public static int step = 1;

    public static int modulus = 2;

    public static int expected = 0;

    @Override
    public Object execute(Object arg0) throws Exception {

        // Adjust the shared counters, then delegate to the typed variant
        int sixtySix = getSixtySix();
        // 66 * 67 = 4422 is even, so while modulus is 2 this block is skipped.
        if (sixtySix * (sixtySix + getOne()) % modulus != 0) {
            state = 16;
            expected = getSixtySix();
            if ((state + getOne()) * state % modulus != expected) {
                state = 41;
                expected = 64;
            }

            if ((state + step) * state % modulus != expected) {
                if (state * (state + step) % getTwo() != 0) {
                    state = getSixtySix();
                    expected = 21;
                }
                if ((getSixtySix() + getOne()) * getSixtySix() % getTwo() != expected) {
                    state = getSixtySix();
                    expected = getSixtySix();
                }
                state = 24;
                expected = getSixtySix();
            }
        }

        // Throws ClassCastException if the argument is not a LicenseActivation.
        return execute((LicenseActivation) arg0);
    }

    public static int getOne() {
        return 1;
    }

    public static int getSixtySix() {
        return 66;
    }

    public static int getTwo() {
        return 2;
    }

}
