package com.melbevan.fdt.hmi.core.translation;

import com.melbevan.etis.beans.CountryCode;
import com.melbevan.etis.beans.LanguageCode;
import com.melbevan.service.vehicle.topology.node.SpecificationCategory;

import java.util.Map;

/**
 * Every method forwards to the static Translator. Instances hold no state, so all instances and
 * direct Translator callers share the same caches.
 */
@Deprecated
/**
 * @deprecated This class is being replaced by the Translator class. You should use that class instead.
 */
public class TranslationService {
    /**
     * Constructor
     */
    @Deprecated
    public TranslationService() {
        super();
    }

    /**
     * Get a map containing all the messages for the current language.
     */
    @Deprecated
    public Map<String, String> getMessages(String platform) {
        return Translator.getMessages();
    }

    /**
     * Get message for given key.
     */
    @Deprecated
    public String getMessage(String key) {
        // Gets Translator's caching and key-pattern rule: a key-like result is returned but not
        // cached.
        return Translator.getMessage(key);
    }

    /**
     * Get message for given key formatted with the supplied parameters.
     */
    @Deprecated
    public String getMessage(String key, Object... obj) {
        // Translator re-requests the pattern on every call with arguments, so this never formats
        // from the cache alone.
        return Translator.getMessage(key, obj);
    }

    /**
     * Get signal title for given key.
     */
    @Deprecated
    public String getSignalTitle(String key) {
        return Translator.getSignalTitle(key);
    }

    /**
     * Get acronym description for given acronym.
     */
    @Deprecated
    public String getAcronymDescription(String acronym, String specification) {
        return Translator.getAcronymDescription(acronym, specification);
    }

    /**
     * Get PFC description for given feature code.
     */
    @Deprecated
    public String getPFCDescription(String featureCode, String outputStateAnalysis) {
        return Translator.getPFCDescription(featureCode, outputStateAnalysis);
    }

    /**
     * Get diagnostic trouble code description for given key and category.
     */
    @Deprecated
    public String getDiagnosticTroubleCodeDescription(String key, SpecificationCategory category) {
        return Translator.getDiagnosticTroubleCodeDescription(key, category);
    }

    /**
     * Get failure type byte description for given key and category.
     */
    @Deprecated
    public String getFailureTypeByteDescription(int key, String category) {
        return Translator.getFailureTypeByteDescription(key, category);
    }

    /**
     * Get signal info for given signal.
     */
    @Deprecated
    public String getSignalInfo(String signal) {
        return Translator.getSignalInfo(signal);
    }

    /**
     * Get status byte description for given statusByte and category.
     */
    @Deprecated
    public String getStatusByteDescription(Integer statusByte, String category) {
        return Translator.getStatusByteDescription(statusByte, category);
    }

    @Deprecated
    public String getAboutContent() {
        // Gives an empty string, not null, when the file cannot be read.
        return Translator.getAboutContent();
    }

    @Deprecated
    public LanguageCode getLanguageCode() {
        // Re-reads the user locale on every call and overwrites the language Translator uses for
        // later requests.
        return Translator.getLanguageCode();
    }

    @Deprecated
    public CountryCode getCountryCode() {
        // Like getLanguageCode, this overwrites the country Translator uses for later requests.
        return Translator.getCountryCode();
    }
}
