package com.melbevan.otx.services.config;

import com.melbevan.otx.services.notifier.Notifier;
import com.melbevan.otx.services.notifier.PushNotificationType;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;

/**
 * Global settings held for the running program. A new proxy is pushed to the PROXY listeners,
 * such as the license manager, which reach the network through it.
 */
public class DefaultGlobalSettingsService implements GlobalSettingsService {

    private final Notifier notifier;

    private volatile ProxySettings proxySettings;

    private volatile EnvironmentType environment =
            EnvironmentType.valueOf(SystemProperties.getProperty(SystemPropertyType.ENVIRONMENT, "PROD"));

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

    /**
     * @return the environment last set, at first the ENVIRONMENT setting (PROD when unset)
     */
    @Override
    public EnvironmentType getEnvironment() {
        return environment;
    }

    @Override
    public void setEnvironment(EnvironmentType environment) {
        this.environment = environment;
        SystemProperties.setProperty(SystemPropertyType.ENVIRONMENT, environment.name());
    }
}
