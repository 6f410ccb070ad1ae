/*
 * Argument-free command that returns the system service's help and announcements location
 * unchanged, with no checks of its own.
 */
package com.melbevan.otx.services.system.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.system.SystemInformation;

/**
 * The location of the help and announcements pages.
 */
public class GetFdrsHelpUrl extends AbstractCommand<SystemInformation, String, RuntimeException> {

    @Override
    public String execute(SystemInformation receiver) throws RuntimeException {
        return receiver.getFdrsHelpUrl();
    }
}
