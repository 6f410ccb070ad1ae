/*
 * Command that passes one EnvironmentType to GlobalSettingsService.setEnvironment.
 * DefaultGlobalSettingsService keeps it in memory and also writes its name to the ENVIRONMENT
 * system property, which a new instance reads back as its starting value.
 */
package com.melbevan.otx.services.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.config.EnvironmentType;
import com.melbevan.otx.services.exception.GlobalSettingsServiceException;

/**
 * Switches the back-end environment; it takes effect at the next start.
 */
public class SetEnvironment extends AbstractCommand<GlobalSettingsService, Void, GlobalSettingsServiceException> {

    private final EnvironmentType environment;

    public SetEnvironment(EnvironmentType environment) {
        this.environment = environment;
    }

    @Override
    public Void execute(GlobalSettingsService receiver) throws GlobalSettingsServiceException {
        receiver.setEnvironment(environment);
        return null;
    }
}
