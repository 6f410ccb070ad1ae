package com.melbevan.fdt.hmi.core.translation;

import com.melbevan.etis.beans.CountryCode;
import com.melbevan.etis.beans.LanguageCode;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.usersettings.UserSettingsService;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.i18n.command.RequestAcronymTranslation;
import com.melbevan.otx.services.i18n.command.RequestAllTranslations;
import com.melbevan.otx.services.i18n.command.RequestDtcStatusByteDescription;
import com.melbevan.otx.services.i18n.command.RequestSignalHelpText;
import com.melbevan.otx.services.i18n.command.RequestTranslations;
import com.melbevan.otx.services.i18n.model.AcronymTranslation;
import com.melbevan.otx.services.i18n.model.AcronymTranslationKey;
import com.melbevan.otx.services.i18n.model.DtcTranslationKey;
import com.melbevan.otx.services.i18n.model.FeatureCodeTranslationKey;
import com.melbevan.otx.services.i18n.model.FtbTranslationKey;
import com.melbevan.otx.services.i18n.model.MessageTranslationKey;
import com.melbevan.otx.services.i18n.model.SignalHelpKey;
import com.melbevan.otx.services.i18n.model.SignalTranslationKey;
import com.melbevan.otx.services.i18n.model.StatusByteDescription;
import com.melbevan.otx.services.i18n.model.StatusByteDescriptionKey;
import com.melbevan.otx.services.i18n.model.TranslationKey;
import com.melbevan.otx.services.i18n.model.TranslationType;
import com.melbevan.otx.services.user.command.GetRegionalSettings;
import com.melbevan.otx.services.user.config.RegionalSettings;
import com.melbevan.service.vehicle.topology.node.SpecificationCategory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is being used to translate different labels into user defined language.
 */
public class Translator {

    private static final Logger LOG = LoggerFactory.getLogger(Translator.class);
    /**
     * These caches live for the whole process and nothing here clears them. After a language
     * change they keep serving text in the earlier language.
     */
    private static Map<String, String> translatedMsgs = new HashMap<>();
    private static Map<String, String> webTranslatedMsgs = new HashMap<>();
    private static Map<String, String> signalTitles = new HashMap<>();
    private static Map<String, String> acronymDescs = new HashMap<>();
    private static Map<String, String> failureByteDescs = new HashMap<>();
    private static Map<String, String> signalInfos = new HashMap<>();

    /**
     * setLanguageAndCountry replaces both codes from the user locale while this one has no
     * language set.
     */
    private static LanguageCode languageCode = new LanguageCode();
    private static CountryCode countryCode = new CountryCode();

    private static final String ERROR_TEXT = "Unable to request translation. ";

    /**
     * Constructor
     */
    protected Translator() {
        super();
    }

    /**
     * Get a map containing all the messages for the current language.
     */
    public static Map<String, String> getMessages() {
        // Returned unchanged when no invoker is available or the request fails. Nothing is cached
        // then, so the next call retries.
        Map<String, String> translations = Collections.emptyMap();
        if (webTranslatedMsgs.isEmpty()) {
            CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            if (commandInvoker != null) {
                try {
                    final RegionalSettings regionalSettings = commandInvoker.invoke(new GetRegionalSettings(
                            GetRegionalSettings.Mode.DEFAULT_TO_EN_US));
                    final Map<TranslationKey, String> translationKeys = commandInvoker.invoke(new
                            RequestAllTranslations(TranslationType.MESSAGES, regionalSettings.getLanguage(),
                            regionalSettings.getCountry()));

                    translations = new HashMap<>(translationKeys.size());
                    for (final Map.Entry<TranslationKey, String> entry : translationKeys.entrySet()) {
                        // Keys are reduced to their ids. If two keys share an id, the later entry
                        // wins.
                        translations.put(entry.getKey().getId(), entry.getValue());
                    }
                    // Cached only after the whole map is built, so a failure part-way leaves the
                    // cache empty.
                    webTranslatedMsgs = new HashMap<>(translations);
                } catch (Exception e) {
                    LOG.error(ERROR_TEXT + e.getMessage(), e);
                }
            }
        } else {
            // Callers get a copy and can change it without touching the cache.
            translations = new HashMap<>(webTranslatedMsgs);
        }
        return translations;
    }

    /**
     * Get message for given key.
     * If the value is not in the map, request it using command.
     */
    public static String getMessage(String key) {
        String translatedMsg = translatedMsgs.get(key);
        if (translatedMsg == null) {
            CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            if (commandInvoker != null) {
                try {
                    MessageTranslationKey translationKey = new MessageTranslationKey(key);
                    translatedMsg = commandInvoker.invoke(new RequestTranslations(translationKey)).values().iterator()
                            .next();
                } catch (CommandInvokerException e) {
                    LOG.error("Unable to request translation.", e);
                }
            }
        }
        // A result that still looks like a key, e.g. "MSG_TITLE", is returned to the caller but
        // not cached.
        if (translatedMsg != null && !translatedMsg.matches("(.*)._(.*)")) {
            // Cache the translated message only if it does not match the key pattern
            translatedMsgs.put(key, translatedMsg);
        }
        return translatedMsg;
    }

    /**
     * Get message for given key formatted with the supplied parameters.
     */
    public static String getMessage(String key, Object... obj) {
        String translatedMsg = translatedMsgs.get(key);
        // A varargs call with zero arguments still passes a non-null empty array. So the cache is
        // bypassed unless the array itself is null. Without an invoker, the cached pattern comes
        // back unformatted.
        if (translatedMsg == null || obj != null) {
            CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

            if (commandInvoker != null) {
                try {
                    MessageTranslationKey translationKey = new MessageTranslationKey(key);
                    translatedMsg = commandInvoker.invoke(new RequestTranslations(translationKey)).values().iterator()
                            .next();
                    // The raw pattern is cached, not the formatted text, so later calls can format
                    // it with other arguments.
                    translatedMsgs.put(key, translatedMsg);
                    // Follows MessageFormat rules: "{0} of {1}" with 3 and 5 gives "3 of 5".
                    // Single quotes escape braces.
                    MessageFormat mf = new MessageFormat(translatedMsg);
                    translatedMsg = mf.format(obj);
                } catch (CommandInvokerException e) {
                    LOG.error(ERROR_TEXT, e);
                }
            }
        }
        return translatedMsg;
    }

    /**
     * Get signal title for given key.
     * If the value is not in the map, request it using command.
     */
    public static String getSignalTitle(String key) {
        String title = signalTitles.get(key);
        if (title == null) {
            CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            if (commandInvoker != null) {
                try {
                    TranslationKey translationKey = new SignalTranslationKey(key);
                    title = commandInvoker.invoke(new RequestTranslations(translationKey)).values().iterator().next();
                    signalTitles.put(key, title);
                } catch (CommandInvokerException e) {
                    LOG.error(ERROR_TEXT, e);
                }
            }
        }
        return title;
    }

    /**
     * Get acronym detail for given acronym.
     * If the value is not in the map, request it using command. Return the acronym itself if the value is null
     */
    public static String getAcronymDescription(String acronym, String specification) {
        // Cached by acronym and specification together.
        String description = acronymDescs.get(acronym + '\u0000' + specification);
        if (description == null) {
            // The acronym request carries the language and country, so they must be set first.
            setLanguageAndCountry();
            CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            if (commandInvoker != null) {
                try {
                    AcronymTranslation acronymTranslation = commandInvoker.invoke(
                            new RequestAcronymTranslation(new AcronymTranslationKey(acronym, specification), languageCode
                                    , countryCode));

                    if (acronymTranslation != null) {
                        // Fallback order: capitalised title, then plain title, then the acronym
                        // itself.
                        description = acronymTranslation.getCapitalisedTitle();
                        if (description == null || description.isEmpty()) {
                            description = acronymTranslation.getTitle();
                            if (description == null || description.isEmpty()) {
                                description = acronym;
                            }
                        }
                        acronymDescs.put(acronym + '\u0000' + specification, description);
                    } else {
                        // Returned without caching, so a later call asks again. A failed request
                        // returns null instead.
                        description = acronym;
                    }
                } catch (CommandInvokerException e) {
                    LOG.error(ERROR_TEXT, e);
                }
            }
        }
        return description;
    }

    /**
     * Get PFC description for given feature code.
     */
    public static String getPFCDescription(String featureCode, String outputStateAnalysis) {
        // Not cached; every call sends a request.
        String description = null;
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            try {
                FeatureCodeTranslationKey translationKey = new FeatureCodeTranslationKey(featureCode,
                        outputStateAnalysis);
                description = commandInvoker.invoke(new RequestTranslations(translationKey)).values().iterator().next();
            } catch (CommandInvokerException e) {
                LOG.error(ERROR_TEXT, e);
            }
        }
        return description;
    }

    /**
     * Get diagnostic trouble code description for given key and category.
     */
    public static String getDiagnosticTroubleCodeDescription(String key, SpecificationCategory
            specificationCategory) {
        // Not cached; every call sends a request.
        String description = null;
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            try {
                DtcTranslationKey translationKey = new DtcTranslationKey(key, specificationCategory);
                description = commandInvoker.invoke(new RequestTranslations(translationKey)).values().iterator().next();
            } catch (CommandInvokerException e) {
                LOG.error(ERROR_TEXT, e);
            }
        }
        return description;
    }

    /**
     * Get failure type byte description for given key and specification.
     */
    public static String getFailureTypeByteDescription(int key, String specification) {
        // Cached by specification and key together.
        String description = failureByteDescs.get(specification + '\u0000' + key);
        if (description == null) {
            CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            if (commandInvoker != null) {
                try {
                    // Case-insensitive match. Any unrecognised specification falls back to GGDS.
                    SpecificationCategory category = SpecificationCategory.GGDS;
                    if (specification.equalsIgnoreCase("JMC_GGDS_2")) {
                        category = SpecificationCategory.JMC_GGDS_2;
                    } else if (specification.equalsIgnoreCase("JMC_GGDS_3")) {
                        category = SpecificationCategory.JMC_GGDS_3;
                    } else if (specification.equalsIgnoreCase("JMC_GGDS_4")) {
                        category = SpecificationCategory.JMC_GGDS_4;
                    } else if (specification.equalsIgnoreCase("FORMAT_04")) {
                        category = SpecificationCategory.FORMAT_04;
                    }
                    FtbTranslationKey translationKey = new FtbTranslationKey(key, category);
                    description = commandInvoker.invoke(new RequestTranslations(translationKey)).values().iterator()
                            .next();
                    failureByteDescs.put(specification + '\u0000' + key, description);
                } catch (CommandInvokerException e) {
                    LOG.error(ERROR_TEXT, e);
                }
            }
        }
        return description;
    }

    /**
     * Get signal info for given signal.
     */
    public static String getSignalInfo(String signal) {
        String info = signalInfos.get(signal);
        if (info == null) {
            setLanguageAndCountry();
            CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            if (commandInvoker != null) {
                try {
                    info = commandInvoker.invoke(new RequestSignalHelpText(new SignalHelpKey(signal), languageCode,
                            countryCode));
                    signalInfos.put(signal, info);
                } catch (CommandInvokerException e) {
                    LOG.error(ERROR_TEXT, e);
                }
            }
        }
        return info;
    }

    /**
     * Set the Language and CountryCode from the user locale, if the language code is not set yet
     */
    private static void setLanguageAndCountry() {
        String language = languageCode.getLanguageCode();
        // Once a language is set, later locale changes are not picked up here. Only
        // getLanguageCode and getCountryCode refresh the codes.
        if (language == null || language.isEmpty()) {
            UserSettingsService userSettingsService = new UserSettingsService();
            Locale locale = userSettingsService.getLocale();
            languageCode = LanguageCode.get(locale.getLanguage());
            countryCode = CountryCode.get(locale.getCountry());
        }
    }

    /**
     * Get status byte description for given statusByte and category.
     */
    public static String getStatusByteDescription(Integer statusByte, String category) {
        setLanguageAndCountry();
        String description = null;
        // "GGDS-14229" maps to "GGDS" and "GDS-CAN" to "GDS". Any other category is sent as a
        // single space.
        String selectedCategory = " ";
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            try {
                if ("GGDS-14229".equalsIgnoreCase(category)) {
                    selectedCategory = "GGDS";
                } else if ("GDS-CAN".equalsIgnoreCase(category)) {
                    selectedCategory = "GDS";
                }

                StatusByteDescription statusByteDescription = commandInvoker.invoke(
                        new RequestDtcStatusByteDescription(new StatusByteDescriptionKey(statusByte,
                                selectedCategory), languageCode, countryCode));
                description = statusByteDescription.getContents();

            } catch (CommandInvokerException e) {
                LOG.error(ERROR_TEXT, e);
            }
        }
        return description;
    }

    public static String getAboutContent() {
        File aboutContentDirectory = Installation.getAboutContentDirectory();
        // The English file is read whatever the user locale is.
        String fileName = "about_en_US.html";
        File aboutFile = new File(aboutContentDirectory, fileName);

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(aboutFile), Charset
                .forName("UTF-8")))) {
            StringBuilder contentBuilder = new StringBuilder();
            String line;
            line = reader.readLine();
            while (line != null) {
                // Every line, including the last, ends with the platform separator, whatever line
                // endings the file had.
                contentBuilder.append(line).append(System.lineSeparator());
                line = reader.readLine();
            }
            return contentBuilder.toString();
        } catch (IOException e) {
            LOG.debug("getAboutContent failed", e);
        }
        // A missing or unreadable file gives an empty string, logged only at debug level.
        return "";
    }

    public static LanguageCode getLanguageCode() {
        // Also overwrites the stored code used by later acronym, signal-info and status-byte
        // requests.
        languageCode = LanguageCode.get(new UserSettingsService().getLocale().getLanguage());
        return languageCode;
    }

    public static CountryCode getCountryCode() {
        countryCode = CountryCode.get(new UserSettingsService().getLocale().getCountry());
        return countryCode;
    }

    /**
     * Read fresh from user settings each time; the stored codes are not updated.
     */
    public static Locale getLocale() {
        UserSettingsService userSettingsService = new UserSettingsService();
        return userSettingsService.getLocale();
    }
}
