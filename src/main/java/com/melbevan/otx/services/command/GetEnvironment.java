/*
 * Command with no state that returns GlobalSettingsService.getEnvironment; the default service
 * gives the ENVIRONMENT setting, or PROD when unset, until setEnvironment changes it.
 */
package com.melbevan.otx.services.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.config.EnvironmentType;
import com.melbevan.otx.services.exception.GlobalSettingsServiceException;

/**
 * The back-end environment the program talks to.
 */
public class GetEnvironment extends AbstractCommand<GlobalSettingsService, EnvironmentType, GlobalSettingsServiceException> {

    @Override
    public EnvironmentType execute(GlobalSettingsService receiver) throws GlobalSettingsServiceException {
        return receiver.getEnvironment();
    }
}
