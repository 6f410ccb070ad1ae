/*
 * Loads and saves proxy settings by running commands through the shared command invoker. The last
 * settings loaded successfully are cached in a field. Every read fetches them again before
 * returning the cached value. Failures are logged and not thrown.
 */
package com.melbevan.fdt.hmi.core.network;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.command.GetProxySettings;
import com.melbevan.otx.services.command.SetProxySettings;
import com.melbevan.otx.services.config.ProxySettings;
import com.melbevan.otx.services.exception.GlobalSettingsServiceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkSettings {
    private static final transient Logger LOG = LoggerFactory.getLogger(NetworkSettings.class);

    /**
     * Null until the first successful load; a failed load leaves the earlier value in place.
     */
    private ProxySettings proxySettings;

    /**
     * If the reload fails, this returns the value cached by an earlier call, or null if nothing
     * has loaded yet.
     */
    public ProxySettings getProxySettings() {
        retrieveUserPreferences();
        return proxySettings;
    }

    public void setProxySettings(ProxySettings proxySettings) {
        // A null argument saves the settings currently stored again; if that reload fails, the
        // cached value, which may be null, is passed on.
        if (proxySettings == null) {
            retrieveUserPreferences();
            // fall back to the currently stored settings
            proxySettings = this.proxySettings;
        }
        try {
            CommandHelper.getCommandInvoker().invoke(new SetProxySettings(proxySettings));
        } catch (CommandInvokerException | GlobalSettingsServiceException e) {
            LOG.error("Could not save proxy settings.", e);
        }
    }

    /**
     * Loads the proxy settings into the cached field, and leaves the field as it was when the
     * command fails.
     */
    private void retrieveUserPreferences() {
        try {
            CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            proxySettings = commandInvoker.invoke(new GetProxySettings());
        } catch (CommandInvokerException | GlobalSettingsServiceException e) {
            LOG.error("Could not get proxy settings.", e);
        }
    }
}
