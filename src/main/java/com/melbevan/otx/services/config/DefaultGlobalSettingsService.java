package com.melbevan.otx.services.config;

import com.melbevan.otx.services.notifier.Notifier;
import com.melbevan.otx.services.notifier.PushNotificationType;

/**
 * Global settings held for the running program. A new proxy is pushed to the PROXY listeners,
 * such as the license manager, which reach the network through it.
 */
public class DefaultGlobalSettingsService implements GlobalSettingsService {

    private final Notifier notifier;

    private volatile ProxySettings proxySettings;

    public DefaultGlobalSettingsService(Notifier notifier) {
        this.notifier = notifier;
    }

    /**
     * @return the proxy settings last set, or null while none has been set
     */
    @Override
    public ProxySettings getProxySettings() {
        return proxySettings;
    }

    @Override
    public void setProxySettings(ProxySettings proxySettings) {
        this.proxySettings = proxySettings;
        notifier.pushNotification(PushNotificationType.PROXY, proxySettings);
    }
}
