/*
 * Command asking the I18nService receiver to describe one DTC status byte for a category, language
 * and country. It passes its fields through unchanged.
 */
package com.melbevan.otx.services.i18n.command;

import com.melbevan.etis.beans.CountryCode;
import com.melbevan.etis.beans.LanguageCode;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.i18n.I18nService;
import com.melbevan.otx.services.i18n.model.StatusByteDescription;
import com.melbevan.otx.services.i18n.model.StatusByteDescriptionKey;

/**
 * Requests the description of a DTC status byte.
 */
public class RequestDtcStatusByteDescription extends AbstractCommand<I18nService, StatusByteDescription, RuntimeException> {

    private final StatusByteDescriptionKey key;
    private final LanguageCode language;
    private final CountryCode country;

    public RequestDtcStatusByteDescription(StatusByteDescriptionKey key, LanguageCode language, CountryCode country) {
        this.key = key;
        this.language = language;
        this.country = country;
    }

    @Override
    public StatusByteDescription execute(I18nService receiver) {
        // DefaultI18nService looks up the trimmed category, a dot and the byte, so " P " with 3
        // gives "P.3". Without a text it returns "<statusByte><bit>03</bit></statusByte>" rather
        // than null.
        return receiver.requestDtcStatusByteDescription(key, language, country);
    }
}
