/*
 * Argument-free command that asks the system service to delete the OSGi bundle cache. A
 * SystemException from the service reaches the caller, and success returns null.
 */
package com.melbevan.otx.services.system.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.system.SystemInformation;
import com.melbevan.otx.services.system.exception.SystemException;

/**
 * Deletes the OSGi framework's bundle cache.
 */
public class DeleteOsgiCache extends AbstractCommand<SystemInformation, Void, SystemException> {

    @Override
    public Void execute(SystemInformation receiver) throws SystemException {
        receiver.deleteOsgiCache();
        return null;
    }
}
