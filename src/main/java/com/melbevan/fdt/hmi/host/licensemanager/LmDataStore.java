/*
 * Each read and each write loads the whole properties file from disk again; write then sets one
 * key and stores the entire file, so the other keys survive. Both methods are synchronized on the
 * class, so within one JVM a load-set-store never interleaves with another call. Read and write
 * failures are logged, not thrown.
 */
package com.melbevan.fdt.hmi.host.licensemanager;

import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;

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
 * The license manager's own small key/value store, kept in lmdata.properties beside the users'
 * folder (the parent of the USER_DATA_DIRECTORY setting, by default ".fdrs" in the home folder).
 */
final class LmDataStore {

    private static final Logger LOG = LoggerFactory.getLogger(LmDataStore.class);

    private LmDataStore() {
    }

    /**
     * @return the value stored under the key, or null
     */
    static synchronized String read(String key) {
        // Null both for an absent key and when the file is missing or unreadable.
        return load().getProperty(key);
    }

    static synchronized void write(String key, String value) {
        Properties properties = load();
        properties.setProperty(key, value);
        File file = file();
        // Creates the folder on the first write; if this fails, opening the stream throws and the
        // error is logged.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        } catch (IOException e) {
            LOG.error("Unable to write {}", file, e);
        }
    }

    private static Properties load() {
        Properties properties = new Properties();
        File file = file();
        // A missing file is not an error: every key then reads as null.
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                LOG.error("Unable to read {}", file, e);
            }
        }
        return properties;
    }

    private static File file() {
        File users = new File(SystemProperties.getProperty(SystemPropertyType.USER_DATA_DIRECTORY,
                new File(SystemProperties.getProperty(SystemPropertyType.USER_HOME), ".fdrs/users").getPath()));
        // Example: USER_HOME /home/a with no setting gives /home/a/.fdrs/users, so the file is
        // /home/a/.fdrs/lmdata.properties.
        return new File(users.getParentFile(), "lmdata.properties");
    }
}
