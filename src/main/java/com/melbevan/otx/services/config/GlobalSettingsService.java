package com.melbevan.otx.services.config;

/**
 * The program's global settings, such as the proxy and the back-end environment. Services that
 * depend on them wait for this service; the global settings commands run against it.
 */
public interface GlobalSettingsService extends com.melbevan.otx.services.command.GlobalSettingsService {
}
