package com.melbevan.otx.services.system;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The program's settings. A JVM system property of the same key wins; else the settings file named
 * by the system property {@code fdrs.settings}; else the defaults of {@code /fdrs.properties} on the
 * class path.
 */
public final class SystemProperties {

    private static final Logger LOG = LoggerFactory.getLogger(SystemProperties.class);

    /** JVM system property naming a settings file that overrides the shipped defaults. */
    public static final String SETTINGS_FILE_PROPERTY = "fdrs.settings";

    private static final Properties SETTINGS = load();

    private SystemProperties() {
    }

    public static String getProperty(SystemPropertyType type) {
        return getProperty(type, null);
    }

    public static String getProperty(SystemPropertyType type, String defaultValue) {
        String value = System.getProperty(type.getKey());
        if (value == null) {
            value = SETTINGS.getProperty(type.getKey());
        }
        return value == null ? defaultValue : value;
    }

    public static boolean getBoolean(SystemPropertyType type) {
        return Boolean.parseBoolean(getProperty(type));
    }

    /**
     * Sets the value for the rest of this run, as a JVM system property.
     */
    public static void setProperty(SystemPropertyType type, String value) {
        System.setProperty(type.getKey(), value);
    }

    private static Properties load() {
        Properties properties = new Properties();
        try (InputStream in = SystemProperties.class.getResourceAsStream("/fdrs.properties")) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            LOG.error("Unable to read the default settings", e);
        }
        String file = System.getProperty(SETTINGS_FILE_PROPERTY);
        if (file != null) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                LOG.error("Unable to read the settings file {}", file, e);
            }
        }
        return properties;
    }
}
