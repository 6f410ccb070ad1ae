package com.melbevan.fdt.hmi.core.usersettings;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.etis.beans.CountryCode;
import com.melbevan.etis.beans.LanguageCode;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vci.VciSettings;
import com.melbevan.fdt.hmi.core.widgets.TempPropertyManager;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.system.command.GetLanguages;
import com.melbevan.otx.services.system.command.GetValidLanguageCountryCombination;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.command.DownloadUserPreferences;
import com.melbevan.otx.services.user.command.GetUserPreferences;
import com.melbevan.otx.services.user.command.GetUserSettings;
import com.melbevan.otx.services.user.command.SaveUserPreferences;
import com.melbevan.otx.services.user.command.SaveUserSettings;
import com.melbevan.otx.services.user.config.ApplicationLogSettings;
import com.melbevan.otx.services.user.config.LogLevel;
import com.melbevan.otx.services.user.config.RegionalSettings;
import com.melbevan.otx.services.user.config.UnitTypesSettings;
import com.melbevan.otx.services.user.config.UserPreferences;
import com.melbevan.otx.services.user.config.UserSettings;
import com.melbevan.otx.services.user.exception.SettingUserPreferencesException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * For localization support of MDX UI
 * This class reads and writes user settings and preferences and maps locales to display text
 */
public class UserSettingsService {

    private static final Logger LOG = LoggerFactory.getLogger(UserSettingsService.class);
    /**
     * Filled lazily by createDisplayNames. Maps keys such as "fr_CA" to translated names and back.
     */
    private LanguageMap<String, String> displayNames = new LanguageMap<String, String>();
    private VciSettings vciSettings = new VciSettings();
    /**
     * Holds only the result of the most recent GetUserSettings call. Every method here reads it
     * fresh before use, so no value carries over between calls.
     */
    private UserSettings userSettings;

    /**
     * Constructor
     */
    public UserSettingsService() {
        this.userSettings = null;
    }

    /**
     * This method returns an array of Strings that contain valid Language_Country combinations in the correct locale.
     *
     * @return an array of valid language/country combinations.
     */
    public String[] getValidLanguageStrings() {

        // Only locales with a non-empty display name are returned, in the order MDX lists
        // languages and then countries.
        List<String> languageStrings = new ArrayList<String>();
        String[] languageStringArray = new String[0];
        createDisplayNames();
        // get languages and country codes from MDX
        try {

            // Each language in the loop below triggers its own GetValidLanguageCountryCombination
            // call.
            LanguageCode[] languages = CommandHelper.getCommandInvoker().invoke(new GetLanguages());
            for (LanguageCode language : languages) {

                // for each language, get country codes associated with language
                ArrayList<String> countryCodes = getCountriesForLanguage(language);

                // convert language/country code pairs to correct locale and add to list of strings
                for (int i = 0; i < countryCodes.size(); i++) {
                    // The key must match the form used in createDisplayNames, such as "fr_CA". The
                    // country part comes from CountryCode.toString().
                    String key = language.getLanguageCode() + "_" + countryCodes.get(i);
                    String countryDisplayName = displayNames.getTextFromLocale(key);
                    if (countryDisplayName != null && !countryDisplayName.isEmpty()) {
                        languageStrings.add(countryDisplayName);
                    }
                }
            }

            // Assigned only after the loop completes, so a RuntimeException part-way through
            // discards partial results and the empty array is returned.
            languageStringArray = languageStrings.toArray(new String[languageStrings.size()]);

        } catch (RuntimeException exception) {
            LOG.error("getLanguages failed", exception);
        }

        return languageStringArray;
    }

    /**
     * This method returns an ArrayList of Strings that contain Country codes for the supplied Language.
     *
     * @param language is a LanguageCode supplied by MDX
     * @return an ArrayList of Country code Strings will be correct locale.
     */

    public ArrayList<String> getCountriesForLanguage(LanguageCode language) {

        ArrayList<String> countryCodeList = new ArrayList<String>();

        // Determine Country codes for the supplied Language
        try {

            // Return valid language/country combinations
            Map<LanguageCode, CountryCode[]> languageCountryCombination = CommandHelper.getCommandInvoker().invoke(new GetValidLanguageCountryCombination());

            // A language missing from the map yields null here. The NullPointerException on the
            // next line is caught below, and an empty list is returned.
            CountryCode[] countryCodeArray = languageCountryCombination.get(language);

            for (int j = 0; j < countryCodeArray.length; j++) {
                countryCodeList.add(countryCodeArray[j].toString());
            }
        } catch (RuntimeException exception) {
            LOG.error("getValidLanguageCountryCombination failed", exception);
        }
        // Never null. The list is empty when MDX has no combination for the language or the lookup
        // fails.
        return countryCodeList;
    }

    /**
     * This method determines the correct MDX language setting for the supplied text.
     *
     * @param displayString is the text to be used to set the language to.
     * @return the correct MDX language setting: for example: "en_US" is English.
     */
    public String getLanguageCode(String displayString) {

        // Returns null when displayString matches no translated name. The match uses the text
        // translated when the map was first filled.
        createDisplayNames();
        return displayNames.getLocaleFromText(displayString);
    }

    /**
     * Fills displayNames only once, because later calls see a non-empty map. Translated names are
     * therefore never refreshed for this instance.
     */
    private void createDisplayNames() {

        // Map jvm locale strings to display text
        if (displayNames.isEmpty()) {
            displayNames.add("en_US", Translator.getMessage("settings.language.english"));
            displayNames.add("ar_AE", Translator.getMessage("settings.language.arabic"));
            displayNames.add("zh_CN", Translator.getMessage("settings.language.chineseSimplified"));
            displayNames.add("zh_TW", Translator.getMessage("settings.language.chineseTraditional"));
            displayNames.add("cs_CZ", Translator.getMessage("settings.language.czech"));
            displayNames.add("da_DK", Translator.getMessage("settings.language.danish"));
            displayNames.add("nl_NL", Translator.getMessage("settings.language.dutch"));
            displayNames.add("en_US", Translator.getMessage("settings.language.english"));
            displayNames.add("fi_FI", Translator.getMessage("settings.language.finnish"));
            displayNames.add("fr_FR", Translator.getMessage("settings.language.french"));
            displayNames.add("fr_CA", Translator.getMessage("settings.language.frenchCanadian"));
            displayNames.add("de_DE", Translator.getMessage("settings.language.german"));
            displayNames.add("el_GR", Translator.getMessage("settings.language.greek"));
            displayNames.add("hu_HU", Translator.getMessage("settings.language.hungarian"));
            displayNames.add("it_IT", Translator.getMessage("settings.language.italian"));
            displayNames.add("ko_KR", Translator.getMessage("settings.language.korean"));
            displayNames.add("no_NO", Translator.getMessage("settings.language.norwegian"));
            displayNames.add("pl_PL", Translator.getMessage("settings.language.polish"));
            displayNames.add("pt_PT", Translator.getMessage("settings.language.portugese"));
            displayNames.add("pt_BR", Translator.getMessage("settings.language.portugueseBrasil"));
            displayNames.add("ro_RO", Translator.getMessage("settings.language.romanian"));
            displayNames.add("ru_RU", Translator.getMessage("settings.language.russian"));
            displayNames.add("es_ES", Translator.getMessage("settings.language.spanish"));
            displayNames.add("es_MX", Translator.getMessage("settings.language.spanishMexican"));
            displayNames.add("sv_SE", Translator.getMessage("settings.language.swedish"));
            displayNames.add("th_TH", Translator.getMessage("settings.language.thai"));
            displayNames.add("tr_TR", Translator.getMessage("settings.language.turkish"));
            displayNames.add("vi_VN", Translator.getMessage("settings.language.vietnamese"));
        }
    }

    /**
     * This method returns what language/country strings are currently set in MDX.
     *
     * @param defaultLangSet the value returned if the settings cannot be read
     * @return the strings are in the correct MDX format: for example: "en_US" is US English
     */
    public String getLanguageSet(String defaultLangSet) {

        // Returned unchanged if the settings read throws.
        String languageSet = defaultLangSet; // defaults to the supplied value if not found

        try {

            userSettings = CommandHelper.getCommandInvoker().invoke(new GetUserSettings());
            // determine Language and Country settings

            RegionalSettings regionalSettings = userSettings.getRegionalSettings();
            LanguageCode language = regionalSettings.getLanguage();
            CountryCode country = regionalSettings.getCountry();

            // The result takes the form language, underscore, two-character country code, for
            // example "en_US".
            languageSet = language.toString();
            languageSet = languageSet + "_";
            languageSet = languageSet + country.getTwoCharacterCode();

        } catch (CommandInvokerException | UserServiceException exception) {

            LOG.error("getLanguageSet failed", exception);
        }

        return languageSet;
    }

    /**
     * This method returns the LanguageCode currently set in MDX.
     *
     * @return the LanguageCode currently set in MDX
     */
    public LanguageCode getLanguageCode() {

        // Stays null if the read fails, so callers must handle null.
        LanguageCode language = null;

        try {

            userSettings = CommandHelper.getCommandInvoker().invoke(new GetUserSettings());
            // determine Language and Country settings

            RegionalSettings regionalSettings = userSettings.getRegionalSettings();
            language = regionalSettings.getLanguage();

        } catch (CommandInvokerException | UserServiceException exception) {

            LOG.error("getLanguageCode failed", exception);
        }

        return language;
    }

    /**
     * This method returns the CountryCode currently set in MDX.
     *
     * @return the CountryCode currently set in MDX
     */
    public CountryCode getCountryCode() {

        // Stays null if the read fails, so callers must handle null.
        CountryCode country = null;

        try {

            userSettings = CommandHelper.getCommandInvoker().invoke(new GetUserSettings());
            // determine Language and Country settings

            RegionalSettings regionalSettings = userSettings.getRegionalSettings();
            country = regionalSettings.getCountry();

        } catch (CommandInvokerException | UserServiceException exception) {

            LOG.error("getCountryCode failed", exception);
        }

        return country;
    }

    /**
     * This method sets what language/country strings are currently set in MDX.
     *
     * @param languageSet is a langauge_country string that will be converted to MDX format
     *                    for setting.
     */
    public void setLanguageSet(String languageSet) {

        // Splits at the first underscore, so "pt_BR" gives "pt" and "BR". Input without an
        // underscore throws StringIndexOutOfBoundsException here, before any settings are read.
        String languageString = languageSet.substring(0, languageSet.indexOf('_'));
        String countryString = languageSet.substring(languageSet.indexOf('_') + 1);
        LanguageCode language = new LanguageCode(languageString);
        CountryCode country = new CountryCode(countryString);

        try {

            // Fresh settings are read and written back whole, so only language and country change.
            userSettings = CommandHelper.getCommandInvoker().invoke(new GetUserSettings());
            // determine Language and Country settings

            RegionalSettings regionalSettings = userSettings.getRegionalSettings();
            regionalSettings.setLanguage(language);
            regionalSettings.setCountry(country);

            // save changes
            CommandHelper.getCommandInvoker().invoke(new SaveUserSettings(userSettings));
            // Runs only if the save did not throw, so the last-used language matches what was
            // saved.
            setLastUsedLanguage(languageSet);
        } catch (CommandInvokerException | UserServiceException exception) {
            LOG.error("setLanguageSet failed", exception);
        }
    }


    /**
     * This method returns the unit types settings currently set in MDX.
     * @return the Unit Types Settings currently set in MDX
     */
    public UnitTypesSettings getUnitTypesSettings() {
        // Null if reading preferences throws UserServiceException.
        UnitTypesSettings unitTypesSettings = null;

        try {
            UserPreferences userPreferences = CommandHelper.getCommandInvoker().invoke(new GetUserPreferences());
            unitTypesSettings = userPreferences.getUnitTypesSettings();

        } catch (UserServiceException exception) {
            LOG.error("getUnitTypesSettings failed", exception);
        }

        return unitTypesSettings;
    }

    /**
     * sets the provided unit types settings in MDX.
     * @param unitTypesSettings the Unit Types Settings to be set in MDX
     */
    public void setUnitTypesSettings(UnitTypesSettings unitTypesSettings) {
        try {
            // Read-modify-write, so all other preferences keep their stored values.
            UserPreferences userPreferences = CommandHelper.getCommandInvoker().invoke(new GetUserPreferences());
            userPreferences.setUnitTypesSettings(unitTypesSettings);
            // Logged before saving, so the debug log shows what was sent even if the save fails.
            logUserPreferences(userPreferences);
            CommandHelper.getCommandInvoker().invoke(new SaveUserPreferences(userPreferences, false));
        } catch (UserServiceException exception) {
            LOG.error("setUnitTypeSettings failed", exception);
        }
    }

    /**
     * This method returns a Locale object from the MDX language strings.
     *
     * @return a Locale
     */
    public Locale getLocale() {
        // determine current locale and set accordingly
        String code = getLanguageSet("en_us");
        // The fallback "en_us" is lowercase, and Locale normalizes the country to "US". For
        // example, "de_DE" becomes new Locale("de", "DE").
        String language = code.substring(0, code.indexOf('_'));
        String country = code.substring(code.indexOf('_') + 1);

        return new Locale(language, country);
    }

    /**
     * This method returns the logging level currently set in MDX.  The level returned is a MDX
     * LogLevel.
     *
     * @return logging level
     */
    public LogLevel getLogLevel() {

        // Null if the read fails.
        LogLevel level = null;

        try {
            userSettings = CommandHelper.getCommandInvoker().invoke(new GetUserSettings());

            level = userSettings.getSoftwareSettings().getLoggingLevel();

        } catch (CommandInvokerException | UserServiceException exception) {

            LOG.error("getLogLevel failed", exception);
        }
        return level;
    }

    /**
     * Get the log type currently set in MDX;
     * the log type is "True" if application logging is enabled and "False" otherwise
     *
     * @return
     */
    public String getLogType() {

        // Null on failure. Otherwise it is exactly "True" or "False".
        String logToFile = null;

        try {

            userSettings = CommandHelper.getCommandInvoker().invoke(new GetUserSettings());
            logToFile = userSettings.getApplicationLogSettings().isEnabled() ? "True" : "False";
        } catch (CommandInvokerException | UserServiceException exception) {

            LOG.error("getLogLevel failed", exception);
        }

        return logToFile;
    }

    /**
     * Get the maximum number of log files to retain.
     *
     * @return
     */
    public int getLogTypeMaxFiles() {

        // 5 is returned if the settings cannot be read.
        int maxFiles = 5;
        try {

            userSettings = CommandHelper.getCommandInvoker().invoke(new GetUserSettings());
            maxFiles = userSettings.getApplicationLogSettings().getMaxFilesPerApplication();
        } catch (CommandInvokerException | UserServiceException exception) {

            LOG.error("getLogLevel failed", exception);
        }

        return maxFiles;
    }

    /**
     * Returns the maximum history size, or 10 if the settings cannot be read.
     */
    public int getLogTypeMaxHistory() {

        int maxHistory = 10;
        try {

            userSettings = CommandHelper.getCommandInvoker().invoke(new GetUserSettings());
            maxHistory = userSettings.getApplicationLogSettings().getMaxHistorySize();
        } catch (CommandInvokerException | UserServiceException exception) {

            LOG.error("getLogLevel failed", exception);
        }
        return maxHistory;
    }

    public String getLogTypeMaxFileSize() {
        // Null if the read fails. The size is kept as a string and returned as stored.
        String maxFileSize = null;
        try {

            userSettings = CommandHelper.getCommandInvoker().invoke(new GetUserSettings());
            maxFileSize = userSettings.getApplicationLogSettings().getMaxFileSize();
        } catch (CommandInvokerException | UserServiceException exception) {

            LOG.error("getLogLevel failed", exception);
        }
        return maxFileSize;
    }

    /**
     * This method sets the logType for writing MDX logs
     *
     * @param logToFile "True" to enable log to file
     */
    public void setLogType(String logToFile) {

        try {

            // Fresh settings are read and saved whole, so only the enabled flag changes.
            userSettings = CommandHelper.getCommandInvoker().invoke(new GetUserSettings());
            ApplicationLogSettings applicationLogSettings = userSettings.getApplicationLogSettings();

            // Only the exact string "True" enables logging. Any other value disables it, and null
            // throws NullPointerException.
            if (logToFile.equals("True")) {
                applicationLogSettings.setEnabled(true);
            } else {
                applicationLogSettings.setEnabled(false);
            }
            userSettings.setApplicationLogSettings(applicationLogSettings);
            CommandHelper.getCommandInvoker().invoke(new SaveUserSettings(userSettings));

        } catch (CommandInvokerException | UserServiceException exception) {

            LOG.error("setLogType failed", exception);
        }
    }

    /**
     * Parses maxFiles as an int and saves it as the per-application file limit.
     */
    public void setLogTypeMaxFilesPerApp(String maxFiles) {

        try {

            userSettings = CommandHelper.getCommandInvoker().invoke(new GetUserSettings());
            ApplicationLogSettings applicationLogSettings = userSettings.getApplicationLogSettings();

            // A NumberFormatException from parseInt is not caught and reaches the caller, and
            // nothing is saved.
            applicationLogSettings.setMaxFilesPerApplication(Integer.parseInt(maxFiles));

            userSettings.setApplicationLogSettings(applicationLogSettings);
            CommandHelper.getCommandInvoker().invoke(new SaveUserSettings(userSettings));

        } catch (CommandInvokerException | UserServiceException exception) {

            LOG.error("setLogType failed", exception);
        }
    }

    /**
     * Parses maxHistory as an int and saves it as the history size.
     */
    public void setLogTypeMaxHistory(String maxHistory) {

        try {

            userSettings = CommandHelper.getCommandInvoker().invoke(new GetUserSettings());
            ApplicationLogSettings applicationLogSettings = userSettings.getApplicationLogSettings();

            // A NumberFormatException from parseInt is not caught and reaches the caller, and
            // nothing is saved.
            applicationLogSettings.setMaxHistorySize(Integer.parseInt(maxHistory));

            userSettings.setApplicationLogSettings(applicationLogSettings);
            CommandHelper.getCommandInvoker().invoke(new SaveUserSettings(userSettings));

        } catch (CommandInvokerException | UserServiceException exception) {

            LOG.error("setLogType failed", exception);
        }
    }

    public void setLogTypeMaxFileSize(String maxFileSize) {

        try {

            userSettings = CommandHelper.getCommandInvoker().invoke(new GetUserSettings());
            ApplicationLogSettings applicationLogSettings = userSettings.getApplicationLogSettings();

            // The size string is stored as given, with no format check here.
            applicationLogSettings.setMaxFileSize(maxFileSize);

            userSettings.setApplicationLogSettings(applicationLogSettings);
            CommandHelper.getCommandInvoker().invoke(new SaveUserSettings(userSettings));

        } catch (CommandInvokerException | UserServiceException exception) {

            LOG.error("setLogType failed", exception);
        }
    }

    /**
     * Sets the MDX log level.
     *
     * @param logLevel
     */
    public void setLogLevel(LogLevel logLevel) {

        try {
            userSettings = CommandHelper.getCommandInvoker().invoke(new GetUserSettings());

            // Only the logging level changes. All other settings are written back as read.
            userSettings.getSoftwareSettings().setLoggingLevel(logLevel);

            CommandHelper.getCommandInvoker().invoke(new SaveUserSettings(userSettings));

        } catch (CommandInvokerException | UserServiceException exception) {

            LOG.error("setLogLevel failed", exception);
        }
    }

    /**
     * This method returns boolean, indicating logging the message data sent and received
     * by HMI and OTX.  This is to capture the raw data for debugging
     *
     * @return
     */
    public boolean getLogIOData() {

        // Stays false if the read fails.
        boolean logIOData = false;

        try {
            userSettings = CommandHelper.getCommandInvoker().invoke(new GetUserSettings());

            logIOData = userSettings.getSoftwareSettings().isLogIOData();

        } catch (CommandInvokerException | UserServiceException exception) {

            LOG.error("getLogIOData failed", exception);
        }

        return logIOData;
    }

    /**
     * This method sets logging of message data sent and received
     * by HMI and OTX.  This is to capture the raw data for debugging
     *
     * @param logIOData
     */
    public void setLogIOData(boolean logIOData) {

        try {
            userSettings = CommandHelper.getCommandInvoker().invoke(new GetUserSettings());

            // Only this flag changes. All other settings are written back as read.
            userSettings.getSoftwareSettings().setLogIOData(logIOData);

            CommandHelper.getCommandInvoker().invoke(new SaveUserSettings(userSettings));

        } catch (CommandInvokerException | UserServiceException exception) {

            LOG.error("setLogIOData failed", exception);
        }
    }


    /**
     * This method returns the value of the global changed language.  This is a transient variable
     * that simply shows whether the language has been changed in the User Settings tab by another tab.
     *
     * @return a language_country string
     */
    public String getGlobalChangedLanguage() {
        // Returns an empty string when no value has been set. The key must match the one in
        // setGlobalChangedLanguage.
        return TempPropertyManager.getProperty("UserSettingsService.globalChangedLanguage", "");
    }

    /**
     * This method sets the global changed language.  This is a transient variable
     * that simply shows whether the language has been changed in the User Settings tab by another tab.
     * @param language
     */
    public void setGlobalChangedLanguage(String language) {
        // Uses the same key as getGlobalChangedLanguage, so both must change together.
        TempPropertyManager.setProperty("UserSettingsService.globalChangedLanguage", language);
    }

    public String getLastUsedLanguage() {
        // Returns an empty string when no value has been set. The key must match the one in
        // setLastUsedLanguage.
        return TempPropertyManager.getProperty("UserSettingsService.lastUsedLanguage", "");
    }

    public void setLastUsedLanguage(String language) {
        TempPropertyManager.setProperty("UserSettingsService.lastUsedLanguage", language);
    }

    /**
     * Takes a key such as "fr_CA". An unknown or null key falls back to the English display text.
     */
    public String getDisplayLanguage(String language) {

        createDisplayNames();
        String displayText = displayNames.getTextFromLocale(language);
        // If a match is not found, then set display text to default setting, US English
        if (displayText == null) {
            displayText = Translator.getMessage("settings.language.english");
        }

        return displayText;
    }

    /**
     * Returns true if legal information has been accepted
     *
     * @return true if legal information has been accepted
     */
    public boolean isLegalInformationAccepted() {
        try {
            userSettings = CommandHelper.getCommandInvoker().invoke(new GetUserSettings());
            return userSettings.isLegalInformationAccepted();
        } catch (CommandInvokerException | UserServiceException exception) {
            LOG.error("isLegalInformationAccepted failed", exception);
        }
        // A failed read is treated as not accepted.
        return false;
    }

    /**
     * Sets LegalInformation to be accepted
     *
     */
    public void setLegalInformationAccepted() {
        try {
            userSettings = CommandHelper.getCommandInvoker().invoke(new GetUserSettings());
            // The accepted flag is saved together with the rest of the freshly read settings.
            userSettings.setLegalInformationAccepted();
            CommandHelper.getCommandInvoker().invoke(new SaveUserSettings(userSettings));
        } catch (CommandInvokerException | UserServiceException exception) {

            LOG.error("isLegalInformationAccepted failed", exception);
        }
    }


    /**
     * This method returns the value of the global changed Unit Types Settings in a JSON string.  This is a transient variable
     * that simply shows whether the unittypessettings have been changed in the User Settings tab by another tab.
     * @return a unit types settings json string
     */
    public String getGlobalChangedUnitTypesSettings() {
        // Returns an empty string when unset, and parseUnitTypesSettings treats that as no change.
        return TempPropertyManager.getProperty("UserSettingsService.globalChangedUnitTypesSettings", "");
    }

    /**
     * This method sets the global changed Unit Types Settings .  This is a transient variable
     * that simply shows whether the unittypessettings have been changed in the User Settings tab by another tab.
     * @param unitTypes the unittypessettings that have changed
     */
    public void setGlobalChangedUnitTypesSettings(UnitTypesSettings unitTypes) {
        try {
            // Stored as Jackson JSON so parseUnitTypesSettings can read it back. If serialization
            // fails, the previous value stays.
            TempPropertyManager.setProperty("UserSettingsService.globalChangedUnitTypesSettings", new ObjectMapper().writeValueAsString(unitTypes));
        } catch (JsonProcessingException exception) {
            LOG.error("UnitTypesSettings JSON processing Exception occured ", exception);
        }
    }

    public String getLastUsedUnitTypesSettings() {
        return TempPropertyManager.getProperty("UserSettingsService.lastUsedUnitTypesSettings", "");
    }

    /**
     * Parse unit types settings from json
     *
     * @param jsonString the unit types settings json string.
     * @return a unit types setting object.
     */
    public UnitTypesSettings parseUnitTypesSettings(final String jsonString) {
        // The current MDX settings are always fetched first and are returned for null, blank or
        // unreadable JSON. That fallback is itself null if the read fails.
        UnitTypesSettings unitTypesSettings = getUnitTypesSettings();
        try {
            if (jsonString != null && !jsonString.trim().isEmpty()) {
                unitTypesSettings = new ObjectMapper().readValue(jsonString, UnitTypesSettings.class);
            }
        } catch (IOException exception) {
            LOG.error("Exception Occured while reading unitTypesSettings value ", exception);
        }
        return unitTypesSettings;
    }

    public void setLastUsedUnitTypesSettings(UnitTypesSettings unittypessettings) {
        try {
            // Stored as Jackson JSON under its own key. If serialization fails, the previous value
            // stays.
            TempPropertyManager.setProperty("UserSettingsService.lastUsedUnitTypesSettings", new ObjectMapper().writeValueAsString(unittypessettings));
        } catch (JsonProcessingException exception) {
            LOG.error("UnitTypesSettings JSON processing Exception occured ", exception);
        }
    }

    /**
     * Downloads the user preferences by invoking the DownloadUserPreferences command.
     *
     * @param latestDataFromService true if the downloaded preferences should be saved, false if they should
     *                              only be compared against the VCI settings.
     * @return true if the preferences were downloaded and saved, false otherwise.
     */
    public boolean downloadAndSaveUserPreferences(final boolean latestDataFromService) {

        // True only when saving was requested, something was downloaded, and the save did not
        // throw.
        boolean result = false;
        try {
            final UserPreferences userPreferences = CommandHelper.getCommandInvoker().invoke(new
                    DownloadUserPreferences());
            if (latestDataFromService) {
                if (userPreferences != null) {
                    logUserPreferences(userPreferences);
                    CommandHelper.getCommandInvoker().invoke(new SaveUserPreferences(userPreferences, false));
                    result = true;
                }
            } else {
                // In compare mode nothing is saved, and the result stays false.
                if (userPreferences != null) {
                    vciSettings.comparePreferences(userPreferences);
                }
            }
        } catch (SettingUserPreferencesException exception) {
            // Save failures get their own log message, separate from download failures.
            LOG.error("Failed to save user preferences. ", exception);
        } catch (UserServiceException exception) {
            LOG.error("Failed to download user preferences. ", exception);
        }

        return result;
    }

    /**
     * Logs the user preferences
     *
     * @param userPreferences to be logged
     */
    public void logUserPreferences(final UserPreferences userPreferences) {

        try {

            // The JSON is built even when debug logging is off.
            final String json = new ObjectMapper().writeValueAsString(userPreferences);
            LOG.debug("User preferences: ");
            LOG.debug(json);

        } catch (JsonProcessingException exception) {
            LOG.error("Failed to log user preferences! ", exception);
        }
    }

}
