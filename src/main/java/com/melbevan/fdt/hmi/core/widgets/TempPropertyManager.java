/*
 * Keeps one shared Properties set backed by temp.properties in the configuration directory.
 * getProperties creates and fills it on first use under a lock, getProperty reads from it with a
 * fallback, and setProperty changes it in memory and then rewrites the whole file. Without a
 * configuration directory, loading and saving only log an error, and values set in memory still
 * work for the rest of the run.
 */
package com.melbevan.fdt.hmi.core.widgets;

import com.melbevan.fdt.hmi.core.application.Installation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This will read and save properties kept in temp.properties in the
 * configuration directory.
 *
 * Will not be visible or editable.
 *
 */
public class TempPropertyManager
{
    private static final Logger LOG = LoggerFactory.getLogger(TempPropertyManager.class);

    private static final String TEMP_PROPERTIES_FILE = "temp.properties";
    private static Properties defaultProps = null;
    private static Object lock = new Object();


    protected static Properties getProperties() {
        synchronized (lock) {
            // Only the first caller creates and loads the set; later callers get the same object,
            // so no reload ever happens.
            if (defaultProps == null) {
                defaultProps = new Properties();
                loadProperties();
            }
        }
        return defaultProps;
    }


    public static String getProperty(String key, String defaultValue) {
        String rv = null;
        // A null key skips the lookup and yields defaultValue.
        if(null != key)
            rv = getProperties().getProperty(key);
        return (rv == null ? defaultValue : rv);
    }


    /**
     * Tries to load the temp.properties file.
     */
    public static void loadProperties() {

        File file = getConfigurationFile(TEMP_PROPERTIES_FILE);
        if (file == null) {
            LOG.error("Problem loading default.properties file: no configuration directory.");
            return;
        }
        try (@SuppressWarnings("resource")
                InputStream inputStream = new FileInputStream(file)) {
            // load adds to the entries already in memory; a missing file ends up here as an
            // IOException and leaves the set empty.
            defaultProps.load(inputStream);

        } catch (IOException e) {
            LOG.error("Problem loading default.properties file.", e);
        }
    }


    private static void saveProperties() {
        File file = getConfigurationFile(TEMP_PROPERTIES_FILE);
        if (file == null) {
            LOG.error("Problem saving default.properties file: no configuration directory.");
            return;
        }
        try (@SuppressWarnings("resource")
            OutputStream outputStream = new FileOutputStream(file)) {
                // FileOutputStream truncates the file, so every save writes all entries again.
                defaultProps.store(outputStream, "---Dynamic properties file---");
        } catch (IOException e) {
            LOG.error("Problem saving default.properties file.", e);
        }

    }


    public static void setProperty(String key, String value) {
        // Each call writes the file, so setting several keys means one full rewrite per key.
        getProperties().setProperty(key, value);
        saveProperties();
    }


    /**
     * Get a configuration file in the configuration directory.
     *
     * @param fileName
     *            The name of the configuration file
     * @return the File descriptor, or null if there is no configuration directory
     */
    protected static File getConfigurationFile(String fileName) {
        File file = null;

        File configurationDirectory = Installation.getConfigurationDirectory();
        if (configurationDirectory != null) {
            // Only the path is built here; whether the file exists is not checked.
            file = new File(configurationDirectory, fileName);
        }

        return file;
    }
}
