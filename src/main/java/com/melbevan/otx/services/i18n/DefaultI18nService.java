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
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The platform's {@link I18nService}: reads the translation tables, i18n/TABLE[_language[_COUNTRY]].properties on the class path, a more specific table overriding a more general one. A text missing from the tables is given as its key.
 */
public class DefaultI18nService implements I18nService {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultI18nService.class);

    /** Folder of the translation tables on the class path. */
    static final String BASE = "i18n/";
    static final String ACRONYMS = "acronyms";
    static final String STATUS_BYTES = "statusbytes";
    static final String SIGNAL_HELP = "signalhelp";

    private final Map<String, Properties> tables = new ConcurrentHashMap<String, Properties>();

    /**
     * Each key's text in the default locale; a key without a text gives its id.
     */
    @Override
    public Map<TranslationKey, String> requestTranslations(TranslationKey... keys) {
        Locale locale = Locale.getDefault();
        Map<TranslationKey, String> result = new LinkedHashMap<TranslationKey, String>();
        for (TranslationKey key : keys) {
            Properties table = getTable(key.getType().name().toLowerCase(Locale.ENGLISH), locale.getLanguage(),
                    locale.getCountry());
            result.put(key, table.getProperty(key.getId(), key.getId()));
        }
        return result;
    }

    @Override
    public Map<TranslationKey, String> requestAllTranslations(TranslationType type, LanguageCode language,
            CountryCode country) {
        Properties table = getTable(type.name().toLowerCase(Locale.ENGLISH), code(language), code(country));
        Map<TranslationKey, String> result = new LinkedHashMap<TranslationKey, String>();
        for (String id : table.stringPropertyNames()) {
            result.put(new TranslationKey(type, id) {
                private static final long serialVersionUID = 1L;
            }, table.getProperty(id));
        }
        return result;
    }

    /**
     * @return the acronym's title, or null when the table has none
     */
    @Override
    public AcronymTranslation requestAcronymTranslation(AcronymTranslationKey key, LanguageCode language,
            CountryCode country) {
        String title = getTable(ACRONYMS, code(language), code(country)).getProperty(key.getAcronym());
        if (title == null) {
            return null;
        }
        String capitalised = title.isEmpty() ? title : title.substring(0, 1).toUpperCase(Locale.ROOT) + title.substring(1);
        return new AcronymTranslation(title, capitalised);
    }

    /**
     * Looked up as "category.statusByte"; without a text, the status byte in hex, in the table's form
     * (a statusByte element, as StatusByteTransform.xsl reads it).
     */
    @Override
    public StatusByteDescription requestDtcStatusByteDescription(StatusByteDescriptionKey key, LanguageCode language,
            CountryCode country) {
        String id = key.getCategory().trim() + "." + key.getStatusByte();
        String text = getTable(STATUS_BYTES, code(language), code(country)).getProperty(id);
        return new StatusByteDescription(text != null ? text
                : String.format("<statusByte><bit>%02X</bit></statusByte>", key.getStatusByte()));
    }

    /**
     * @return the signal's help text, or null when the table has none
     */
    @Override
    public String requestSignalHelpText(SignalHelpKey key, LanguageCode language, CountryCode country) {
        return getTable(SIGNAL_HELP, code(language), code(country)).getProperty(key.getSignal());
    }

    private static String code(Object code) {
        return code == null ? "" : code.toString();
    }

    /**
     * The table of the name for the language and country: "name_ll_CC.properties" over "name_ll.properties"
     * over "name.properties", each read once. Missing tables are empty.
     */
    private Properties getTable(String name, String language, String country) {
        return tables.computeIfAbsent(name + "_" + language + "_" + country, k -> {
            Properties table = new Properties();
            for (String file : new String[] {name, name + "_" + language, name + "_" + language + "_" + country}) {
                try (InputStream in = DefaultI18nService.class.getClassLoader().getResourceAsStream(BASE + file + ".properties")) {
                    if (in != null) {
                        table.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                    }
                } catch (IOException e) {
                    LOG.error("Unable to read translation table {}", file, e);
                }
            }
            return table;
        });
    }
}
