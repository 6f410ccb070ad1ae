/*
 * Argument-free command that returns the system service's installation directory string, passing
 * it on unchanged.
 */
package com.melbevan.otx.services.system.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.system.SystemInformation;

/**
 * The installation directory.
 */
public class RequestInstallationDirectory extends AbstractCommand<SystemInformation, String, RuntimeException> {

    @Override
    public String execute(SystemInformation receiver) throws RuntimeException {
        return receiver.getInstallationDirectory();
    }
}
