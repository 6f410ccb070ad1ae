/*
 * Command asking the I18nService receiver for every text of one translation table in a language
 * and country. It passes its fields through unchanged and throws only runtime exceptions.
 */
package com.melbevan.otx.services.i18n.command;

import com.melbevan.etis.beans.CountryCode;
import com.melbevan.etis.beans.LanguageCode;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.i18n.I18nService;
import com.melbevan.otx.services.i18n.model.TranslationKey;
import com.melbevan.otx.services.i18n.model.TranslationType;
import java.util.Map;

/**
 * Requests every text of a translation table in a language.
 */
public class RequestAllTranslations extends AbstractCommand<I18nService, Map<TranslationKey, String>, RuntimeException> {

    private final TranslationType type;
    private final LanguageCode language;
    private final CountryCode country;

    public RequestAllTranslations(TranslationType type, LanguageCode language, CountryCode country) {
        this.type = type;
        this.language = language;
        this.country = country;
    }

    @Override
    public Map<TranslationKey, String> execute(I18nService receiver) {
        // DefaultI18nService builds each key as an anonymous TranslationKey. Because equality uses
        // only type and id, these keys match the named key classes with the same id.
        return receiver.requestAllTranslations(type, language, country);
    }
}
