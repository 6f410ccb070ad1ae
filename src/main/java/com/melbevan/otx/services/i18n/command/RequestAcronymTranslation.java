/*
 * Command carrying an acronym key, language and country to the I18nService receiver's acronym
 * lookup. It adds no logic of its own, and throws only runtime exceptions.
 */
package com.melbevan.otx.services.i18n.command;

import com.melbevan.etis.beans.CountryCode;
import com.melbevan.etis.beans.LanguageCode;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.i18n.I18nService;
import com.melbevan.otx.services.i18n.model.AcronymTranslation;
import com.melbevan.otx.services.i18n.model.AcronymTranslationKey;

/**
 * Requests the description of a module acronym.
 */
public class RequestAcronymTranslation extends AbstractCommand<I18nService, AcronymTranslation, RuntimeException> {

    private final AcronymTranslationKey key;
    private final LanguageCode language;
    private final CountryCode country;

    public RequestAcronymTranslation(AcronymTranslationKey key, LanguageCode language, CountryCode country) {
        this.key = key;
        this.language = language;
        this.country = country;
    }

    @Override
    public AcronymTranslation execute(I18nService receiver) {
        // May return null when the table has no title. In DefaultI18nService, only the key's
        // acronym is looked up, and a null language or country counts as an empty code.
        return receiver.requestAcronymTranslation(key, language, country);
    }
}
