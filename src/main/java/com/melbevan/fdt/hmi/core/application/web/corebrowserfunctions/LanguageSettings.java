/*
 * Pairs a language code with a country code, both set once by the constructor and returned
 * unchanged by the getters, with no checks, so nulls pass through.
 */
package com.melbevan.fdt.hmi.core.application.web.corebrowserfunctions;

class LanguageSettings
{
    private String languageCode;
    private String countryCode;

    public String getLangCodeString()
    {
        return languageCode;
    }
    
    public String getCountryCodeString()
    {
        return countryCode;
    }
    
    public LanguageSettings(String languageCode, String countryCode)
    {
        this.languageCode = languageCode;
        this.countryCode = countryCode;
    }

}
