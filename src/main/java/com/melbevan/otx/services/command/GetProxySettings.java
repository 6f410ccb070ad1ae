/*
 * Command with no state that returns GlobalSettingsService.getProxySettings; with
 * DefaultGlobalSettingsService, the result is null until proxy settings have been set.
 */
package com.melbevan.otx.services.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.config.ProxySettings;
import com.melbevan.otx.services.exception.GlobalSettingsServiceException;

/**
 * Gets the proxy settings.
 */
public class GetProxySettings extends AbstractCommand<GlobalSettingsService, ProxySettings, GlobalSettingsServiceException> {

    @Override
    public ProxySettings execute(GlobalSettingsService receiver) throws GlobalSettingsServiceException {
        return receiver.getProxySettings();
    }
}
