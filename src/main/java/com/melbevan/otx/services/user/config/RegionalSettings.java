/*
 * Mutable bean pairing a LanguageCode and a CountryCode. Both start null and each setter only
 * replaces its own field, so an instance can be partly filled.
 */
package com.melbevan.otx.services.user.config;

import com.melbevan.etis.beans.CountryCode;
import com.melbevan.etis.beans.LanguageCode;

/**
 * The user's language and country.
 */
public class RegionalSettings {

    private LanguageCode language;
    private CountryCode country;

    public LanguageCode getLanguage() {
        return language;
    }

    public void setLanguage(LanguageCode language) {
        this.language = language;
    }

    public CountryCode getCountry() {
        return country;
    }

    public void setCountry(CountryCode country) {
        this.country = country;
    }
}
