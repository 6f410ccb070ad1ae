package com.melbevan.fdt.hmi.core.widgets;

import com.melbevan.fdt.hmi.core.application.Installation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the tuning properties kept in default.properties in the configuration directory. A key that
 * is absent, or a file that is missing, yields the default value the caller passes.
 */
public class PropertyManager
{
    private static final Logger LOG = LoggerFactory.getLogger(PropertyManager.class);

    private static final String DEFAULT_PROPERTIES_FILE = "default.properties";
    private static Properties defaultProps = null;
    private static final Object LOCK = new Object();

    private PropertyManager() {
    }

    /**
     * Loaded lazily, once.
     */
    private static Properties getProperties() {
        synchronized (LOCK) {
            if (defaultProps == null) {
                defaultProps = new Properties();
                File configurationDirectory = Installation.getConfigurationDirectory();
                File file = configurationDirectory == null ? null : new File(configurationDirectory, DEFAULT_PROPERTIES_FILE);
                if (file != null && file.isFile()) {
                    try (InputStream inputStream = new FileInputStream(file)) {
                        defaultProps.load(inputStream);
                    } catch (IOException e) {
                        LOG.error("Problem loading default.properties file.", e);
                    }
                }
            }
        }
        return defaultProps;
    }

    public static String getProperty(String key, String defaultValue) {
        return getProperties().getProperty(key, defaultValue);
    }

    /**
     * @return the integer value of key, or defaultValue when it is absent or not a number
     */
    public static int getIntProperty(String key, int defaultValue) {
        String value = getProperties().getProperty(key);
        if (value != null) {
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                LOG.warn("Property {} is not an integer: {}", key, value);
            }
        }
        return defaultValue;
    }

    /**
     * Reads a colour written as "red,green,blue".
     *
     * @return a new colour of the display; the caller disposes it
     */
    public static Color getColorProperty(Display display, String key, RGB defaultValue) {
        RGB rgb = defaultValue;
        String value = getProperties().getProperty(key);
        if (value != null) {
            String[] parts = value.split(",");
            try {
                rgb = new RGB(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                        Integer.parseInt(parts[2].trim()));
            } catch (RuntimeException e) {
                LOG.warn("Property {} is not a colour: {}", key, value);
            }
        }
        return new Color(display, rgb);
    }
}
