/*
 * Argument-free command that returns the system service's offered languages as the array it
 * receives, without copying or sorting it.
 */
package com.melbevan.otx.services.system.command;

import com.melbevan.etis.beans.LanguageCode;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.system.SystemInformation;

/**
 * The languages the program offers.
 */
public class GetLanguages extends AbstractCommand<SystemInformation, LanguageCode[], RuntimeException> {

    @Override
    public LanguageCode[] execute(SystemInformation receiver) throws RuntimeException {
        return receiver.getLanguages();
    }
}
