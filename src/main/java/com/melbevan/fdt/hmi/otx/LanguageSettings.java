package com.melbevan.fdt.hmi.otx;

/**
 * Helper class to store and return language settings
 *
 */
class LanguageSettings {

    /**
     * Language code
     */
	private String languageCode;

	/**
     * Country code
     */
	private String countryCode;

    /**
     * Jackson takes the JSON keys "langCodeString" and "countryCodeString" from these getter
     * names. There are no setters, so the values are fixed at construction.
     */
    public String getLangCodeString() {
        return languageCode;
    }

    public String getCountryCodeString() {
        return countryCode;
    }

    /**
     * Public constructor
     * @param languageCode language code
     * @param countryCode country code
     */
    public LanguageSettings(String languageCode, String countryCode) {
    	this.languageCode = languageCode;
    	this.countryCode = countryCode;
    }
}
