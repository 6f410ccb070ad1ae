/*
 * Command that passes proxy settings to GlobalSettingsService.setProxySettings.
 * DefaultGlobalSettingsService stores them and pushes them as a PROXY notification, so listeners
 * receive the new settings at the moment of the set, including null.
 */
package com.melbevan.otx.services.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.config.ProxySettings;
import com.melbevan.otx.services.exception.GlobalSettingsServiceException;

/**
 * Saves the proxy settings.
 */
public class SetProxySettings extends AbstractCommand<GlobalSettingsService, Void, GlobalSettingsServiceException> {

    private final ProxySettings proxySettings;

    public SetProxySettings(ProxySettings proxySettings) {
        this.proxySettings = proxySettings;
    }

    @Override
    public Void execute(GlobalSettingsService receiver) throws GlobalSettingsServiceException {
        receiver.setProxySettings(proxySettings);
        return null;
    }
}
