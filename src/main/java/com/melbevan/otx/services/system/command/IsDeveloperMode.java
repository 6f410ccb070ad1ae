/*
 * Argument-free command that reports the service's developer-mode flag, boxed to Boolean to fit
 * the command's result type.
 */
package com.melbevan.otx.services.system.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.system.SystemInformation;

/**
 * Whether the program runs in developer mode.
 */
public class IsDeveloperMode extends AbstractCommand<SystemInformation, Boolean, RuntimeException> {

    @Override
    public Boolean execute(SystemInformation receiver) throws RuntimeException {
        return receiver.isDeveloperMode();
    }
}
