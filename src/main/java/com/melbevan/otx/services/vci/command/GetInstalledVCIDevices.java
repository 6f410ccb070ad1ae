package com.melbevan.otx.services.vci.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.vci.VCIDevice;
import com.melbevan.otx.services.vci.VCIService;
import com.melbevan.otx.services.vci.exception.VCIException;

import java.util.List;

/**
 * Gets the VCI devices installed on this machine. Its caller handles a failure as a failed command,
 * so a {@link VCIException} is reported as a {@link CommandInvokerException}.
 */
public class GetInstalledVCIDevices extends AbstractCommand<VCIService, List<VCIDevice>, RuntimeException> {

    @Override
    public List<VCIDevice> execute(VCIService receiver) {
        try {
            return receiver.getInstalledVCIDevices();
        } catch (VCIException e) {
            throw new CommandInvokerException("Unable to list the installed VCI devices: " + e.getMessage());
        }
    }
}
