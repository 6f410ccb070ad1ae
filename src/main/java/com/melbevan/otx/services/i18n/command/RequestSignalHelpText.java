/*
 * Command asking the I18nService receiver for a signal's help text in a language and country. It
 * passes its fields through unchanged and adds no logic of its own.
 */
package com.melbevan.otx.services.i18n.command;

import com.melbevan.etis.beans.CountryCode;
import com.melbevan.etis.beans.LanguageCode;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.i18n.I18nService;
import com.melbevan.otx.services.i18n.model.SignalHelpKey;

/**
 * Requests the help text of a signal.
 */
public class RequestSignalHelpText extends AbstractCommand<I18nService, String, RuntimeException> {

    private final SignalHelpKey key;
    private final LanguageCode language;
    private final CountryCode country;

    public RequestSignalHelpText(SignalHelpKey key, LanguageCode language, CountryCode country) {
        this.key = key;
        this.language = language;
        this.country = country;
    }

    @Override
    public String execute(I18nService receiver) {
        // May return null; DefaultI18nService gives null whenever the signal-help table has no
        // entry for the signal.
        return receiver.requestSignalHelpText(key, language, country);
    }
}
