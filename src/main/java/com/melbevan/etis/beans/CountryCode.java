package com.melbevan.etis.beans;

import java.io.Serializable;
import java.util.Locale;

/**
 * An ISO 3166 country code, such as "US".
 */
public class CountryCode implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final CountryCode US = new CountryCode("US");

    private String countryCode;

    public CountryCode() {
        this("");
    }

    public CountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * @return the CountryCode of the code, e.g. "US"
     */
    public static CountryCode get(String countryCode) {
        return new CountryCode(countryCode);
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * @return the ISO 3166 alpha-2 code in upper case, e.g. "US"
     */
    public String getTwoCharacterCode() {
        return countryCode.toUpperCase(Locale.ENGLISH);
    }

    /**
     * @return the ISO 3166 alpha-3 code, e.g. "USA", or the code itself when it has none
     */
    public String getThreeCharacterCode() {
        try {
            return new Locale("", countryCode).getISO3Country();
        } catch (java.util.MissingResourceException e) {
            return getTwoCharacterCode();
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CountryCode && countryCode.equalsIgnoreCase(((CountryCode) obj).countryCode);
    }

    @Override
    public int hashCode() {
        return countryCode.toLowerCase(Locale.ENGLISH).hashCode();
    }

    @Override
    public String toString() {
        return countryCode;
    }
}
