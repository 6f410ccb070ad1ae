/*
 * Argument-free command that returns the SDSC server's answer from the system service; its
 * ServiceStatuses hold the per-service statuses. A SystemException from the query passes straight
 * through.
 */
package com.melbevan.otx.services.system.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.system.SDSCResponse;
import com.melbevan.otx.services.system.SystemInformation;
import com.melbevan.otx.services.system.exception.SystemException;

/**
 * The status of the back-end services.
 */
public class GetSDSCServiceStatus extends AbstractCommand<SystemInformation, SDSCResponse, SystemException> {

    @Override
    public SDSCResponse execute(SystemInformation receiver) throws SystemException {
        return receiver.getSDSCServiceStatus();
    }
}
