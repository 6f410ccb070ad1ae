package com.melbevan.fdt.services.license.dflt;

import com.melbevan.fdt.services.license.LicenseService;

public class DefaultLicenseService implements LicenseService {

    public static int counter = 16;
    public static int expected = 0;
    public static int increment = 1;
    public static int divisor = 2;

    public static int getCodeValue() {
        return 85;
    }

    public static int getUnit() {
        return 1;
    }

    public static int getDivisor() {
        return 2;
    }

    public static int getZero() {
        return 0;
    }

    // Always yields 11; the arithmetic only shuffles the static state.
    public static int calculateChecksum() {
        try {
            int value = counter;
            // value times value+1 is a product of consecutive ints, so it stays even even after
            // int overflow. With divisor 2 this never fires: 16*17=272.
            int first = value * (value + getUnit());
            int second = (counter + increment) * counter;

            // These branches can only fire if increment or divisor were reassigned, since all four
            // static fields are public and mutable.
            if (second % divisor != expected) {
                counter = 61;
                expected = getCodeValue();
            }

            int mod = divisor;
            value = counter;
            if (value * (value + increment) % divisor != 0) {
                counter = 32;
                expected = 69;
            }

            if (first % mod != 0) {
                counter = 93;
                expected = 65;
            }

            value = counter;
            if (value * (value + increment) % divisor != 0) {
                int saved = getCodeValue();
                value = counter;
                // The divisor here is fixed at 2, so this inner test is always false.
                if (value * (value + increment) % getDivisor() != 0) {
                    counter = 80;
                    expected = 89;
                }
                counter = saved;
                expected = 66;
            }

            return 11;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

}
