/*
 * Parses a license's base-feature vendor string of comma-separated KEY=VALUE pairs into a map and
 * serves integer lookups from it. The constructor does all the parsing. If the details, base
 * feature or vendor string is null, the map stays empty and every lookup returns its default. Keys
 * are upper-cased with Locale.US both when stored and when looked up, so lookups ignore case.
 */
package com.melbevan.fdt.hmi.host.licensemanager;

import com.melbevan.fdt.services.licensemanager.LicenseDetails;
import com.melbevan.fdt.services.licensemanager.LicenseFeatureDetails;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VendorDataParser {

    private static final Logger LOG = LoggerFactory.getLogger(VendorDataParser.class);

    private Map<String, String> vendorDataMap = new HashMap<>();

    public static int stateA = 13;
    public static int stateB = 1;
    public static int modulus = 2;
    public static int stateC = 0;

    public VendorDataParser(final LicenseDetails details) {
        if (details != null) {
            final LicenseFeatureDetails base = details.getBaseFeature();
            if (base != null) {
                final String vendorString = base.getVendorString();
                vendorStringToKeyValuePairs(vendorString);
            }
        }
    }

    private void vendorStringToKeyValuePairs(final String vendorString) {
        if (vendorString != null) {

            // ABC=86,DEF=31415,GHJ=45abcdef
            final String[] keyValuePairs = vendorString.split(",");

            for (final String keyValuePair : keyValuePairs) {
                // ABC=86
                final String[] kvPair = keyValuePair.split("=", -1);
                // The -1 limit keeps trailing empty parts, so "ABC=" stores an empty value, while
                // "A=B=C" splits into three parts and is skipped. A repeated key overwrites the
                // earlier value.
                if (kvPair.length == 2) {
                    vendorDataMap.put(kvPair[0].trim().toUpperCase(Locale.US), kvPair[1].trim());
                }
            }
        }
    }

    public static int getSeedA() {
        return 37;
    }

    public int getIntegerEntry(final String keyLabel, final int defaultValue) {
        int retVal = defaultValue;

        // keyLabel must not be null. For example, a stored "31415" returns 31415, while "45abcdef"
        // or an empty value fails to parse, is logged, and defaultValue is returned.
        final String vendorData = vendorDataMap.get(keyLabel.toUpperCase(Locale.US));

        if (vendorData != null) {
            try {
                retVal = Integer.parseInt(vendorData);
            } catch (final NumberFormatException e) {
                LOG.error("Vendor data entry is not a valid integer!", e);
            }
        }

        return retVal;
    }

    public static int getSeedC() {
        return 2;
    }

    public static int getSeedB() {
        return 1;
    }
}
