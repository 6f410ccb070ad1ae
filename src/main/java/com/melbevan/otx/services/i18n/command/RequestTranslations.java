/*
 * Command asking the I18nService receiver for the texts of the given keys.
 */
package com.melbevan.otx.services.i18n.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.i18n.I18nService;
import com.melbevan.otx.services.i18n.model.TranslationKey;
import java.util.Map;

/**
 * Requests the texts of translation keys in the current language.
 */
public class RequestTranslations extends AbstractCommand<I18nService, Map<TranslationKey, String>, RuntimeException> {

    private final TranslationKey[] keys;

    public RequestTranslations(TranslationKey... keys) {
        // The varargs array is stored as passed, not copied.
        this.keys = keys;
    }

    @Override
    public Map<TranslationKey, String> execute(I18nService receiver) {
        // Uses the default locale; DefaultI18nService returns a key's id when the key has no text.
        return receiver.requestTranslations(keys);
    }
}
