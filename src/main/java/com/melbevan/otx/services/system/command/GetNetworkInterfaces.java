/*
 * Argument-free command that returns the list of this PC's network interfaces from the system
 * service. A SystemException raised while listing them reaches the caller of execute unchanged.
 */
package com.melbevan.otx.services.system.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.system.SystemInformation;
import com.melbevan.otx.services.system.exception.SystemException;
import java.net.NetworkInterface;
import java.util.List;

/**
 * This PC's network interfaces.
 */
public class GetNetworkInterfaces extends AbstractCommand<SystemInformation, List<NetworkInterface>, SystemException> {

    @Override
    public List<NetworkInterface> execute(SystemInformation receiver) throws SystemException {
        return receiver.getNetworkInterfaces();
    }
}
