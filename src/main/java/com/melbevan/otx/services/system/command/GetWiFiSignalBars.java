/*
 * Argument-free command that returns the service's Wi-Fi bar count, boxed from int to Integer to
 * fit the command's object result type.
 */
package com.melbevan.otx.services.system.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.system.SystemInformation;

/**
 * The Wi-Fi signal strength in bars, 0 to 5.
 */
public class GetWiFiSignalBars extends AbstractCommand<SystemInformation, Integer, RuntimeException> {

    @Override
    public Integer execute(SystemInformation receiver) throws RuntimeException {
        return receiver.getWiFiSignalBars();
    }
}
