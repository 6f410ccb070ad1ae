/*
 * Tells whether some application holds the application baton, not whether any runs; in the default
 * service a started application counts only once it has acquired the baton.
 */
package com.melbevan.otx.services.application.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.application.ApplicationService;

/**
 * Checks whether any application holds the application baton.
 */
public class CheckAnyApplicationActive extends AbstractCommand<ApplicationService, Boolean, RuntimeException> {

    @Override
    public Boolean execute(ApplicationService receiver) {
        return receiver.checkAnyApplicationActive();
    }
}
