/*
 * Wraps the sending of a batch of diagnostic commands to one vehicle, named by its VIN, as a
 * command. The list and VIN are held until execute hands them to the receiver.
 */
package com.melbevan.otx.api.complextool.command;

import com.melbevan.otx.api.complextool.ComplexToolService;
import com.melbevan.otx.api.complextool.DiagCommand;
import com.melbevan.otx.api.complextool.exceptions.DiagCommandsException;
import com.melbevan.otx.command.AbstractCommand;

import java.util.List;

/**
 * Sends diagnostic commands to a vehicle diagnosed remotely; answers the batch id.
 */
public class SendDiagCommands extends AbstractCommand<ComplexToolService, String, DiagCommandsException> {

    private final List<DiagCommand> diagCommands;

    private final String vin;

    public SendDiagCommands(List<DiagCommand> diagCommands, String vin) {
        this.diagCommands = diagCommands;
        this.vin = vin;
    }

    @Override
    public String execute(ComplexToolService receiver) throws DiagCommandsException {
        // The returned batch id is what GetDiagCommandsStatus and StartCommandsStatusMonitor take.
        return receiver.sendDiagCommands(diagCommands, vin);
    }
}
