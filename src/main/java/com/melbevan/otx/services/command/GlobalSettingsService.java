/*
 * Receiver of the four global settings commands, with one getter and setter pair each for proxy
 * and environment; config.GlobalSettingsService extends it, and DefaultGlobalSettingsService
 * implements that without throwing the declared exception.
 */
package com.melbevan.otx.services.command;

import com.melbevan.otx.services.config.EnvironmentType;
import com.melbevan.otx.services.config.ProxySettings;
import com.melbevan.otx.services.exception.GlobalSettingsServiceException;

/**
 * Global settings service: the receiver of the global settings commands.
 */
public interface GlobalSettingsService {

    ProxySettings getProxySettings() throws GlobalSettingsServiceException;

    void setProxySettings(ProxySettings proxySettings) throws GlobalSettingsServiceException;

    EnvironmentType getEnvironment() throws GlobalSettingsServiceException;

    void setEnvironment(EnvironmentType environment) throws GlobalSettingsServiceException;
}
