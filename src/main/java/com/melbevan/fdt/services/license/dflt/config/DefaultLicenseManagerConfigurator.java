/*
 * Keeps the license manager configuration in a JSON file and writes it back there. The file path
 * is fixed once per instance, from a system property, when the object is built. A read returns a
 * freshly built default configuration when no regular file exists at that path. Read and write
 * failures both become LicenseManagerConfigurationException, carrying the path.
 */
package com.melbevan.fdt.services.license.dflt.config;

import com.melbevan.fdt.services.license.config.LicenseManagerConfigurationException;
import com.melbevan.fdt.services.license.config.LicenseManagerConfigurator;
import com.melbevan.fdt.services.licensemanager.LicenseManagerConfiguration;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.utils.io.SerializerDeserializer;

import java.io.File;
import java.io.IOException;

/**
 * Keeps the license manager configuration in a JSON file, {@value #CONFIG_FILE_PROPERTY} or else
 * license-manager.json in the working directory. Without the file, the license server address is
 * the {@value #SERVER_URL_PROPERTY} setting, by default on this machine.
 */
public class DefaultLicenseManagerConfigurator implements LicenseManagerConfigurator {

    static final String CONFIG_FILE_PROPERTY = "license.manager.config";

    static final String SERVER_URL_PROPERTY = "license.server.url";

    private final SerializerDeserializer serializer;

    /**
     * The property is read only once, when the instance is created, so later changes to it do not
     * affect this instance. A relative path resolves against the working directory.
     */
    private final File file = new File(System.getProperty(CONFIG_FILE_PROPERTY, "license-manager.json"));

    public DefaultLicenseManagerConfigurator(CommandInvoker invoker, SerializerDeserializer serializer) {
        this.serializer = serializer;
    }

    @Override
    public synchronized LicenseManagerConfiguration getLicenseManagerConfiguration() {
        // isFile is false both for a missing path and for a directory, so either gives the default
        // configuration. Nothing is written to disk in that case.
        if (!file.isFile()) {
            LicenseManagerConfiguration configuration = new LicenseManagerConfiguration();
            configuration.setLicenseServerUrl(System.getProperty(SERVER_URL_PROPERTY, "http://localhost:7070/license"));
            return configuration;
        }
        try {
            return serializer.readValue(file, LicenseManagerConfiguration.class);
        } catch (IOException e) {
            throw new LicenseManagerConfigurationException("Cannot read " + file, e);
        }
    }

    @Override
    public synchronized void setLicenseManagerConfiguration(LicenseManagerConfiguration configuration) {
        try {
            serializer.writeValue(file, configuration);
        } catch (IOException e) {
            throw new LicenseManagerConfigurationException("Cannot write " + file, e);
        }
    }
}
