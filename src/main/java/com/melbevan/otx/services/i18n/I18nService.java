package com.melbevan.otx.services.i18n;

import com.melbevan.etis.beans.CountryCode;
import com.melbevan.etis.beans.LanguageCode;
import com.melbevan.otx.services.i18n.model.AcronymTranslation;
import com.melbevan.otx.services.i18n.model.AcronymTranslationKey;
import com.melbevan.otx.services.i18n.model.SignalHelpKey;
import com.melbevan.otx.services.i18n.model.StatusByteDescription;
import com.melbevan.otx.services.i18n.model.StatusByteDescriptionKey;
import com.melbevan.otx.services.i18n.model.TranslationKey;
import com.melbevan.otx.services.i18n.model.TranslationType;
import java.util.Map;

/**
 * Translation service: the receiver of the i18n commands.
 */
public interface I18nService {

    /**
     * @return each key with its text in the current language
     */
    Map<TranslationKey, String> requestTranslations(TranslationKey... keys);

    /**
     * @return every text of the table in the language
     */
    Map<TranslationKey, String> requestAllTranslations(TranslationType type, LanguageCode language, CountryCode country);

    /**
     * @return the acronym's description, or null when there is none
     */
    AcronymTranslation requestAcronymTranslation(AcronymTranslationKey key, LanguageCode language, CountryCode country);

    StatusByteDescription requestDtcStatusByteDescription(StatusByteDescriptionKey key, LanguageCode language,
            CountryCode country);

    String requestSignalHelpText(SignalHelpKey key, LanguageCode language, CountryCode country);
}
