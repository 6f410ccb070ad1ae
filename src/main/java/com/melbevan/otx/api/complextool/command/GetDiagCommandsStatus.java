/*
 * Wraps one status read of a remote diagnostics batch as a command. The batch id is fixed at
 * construction and handed to the receiver when the command runs.
 */
package com.melbevan.otx.api.complextool.command;

import com.melbevan.otx.api.complextool.ComplexToolService;
import com.melbevan.otx.api.complextool.DiagCommandStatus;
import com.melbevan.otx.api.complextool.exceptions.DiagCommandsException;
import com.melbevan.otx.command.AbstractCommand;

import java.util.List;

/**
 * The status and response of each command of a batch sent for remote diagnostics.
 */
public class GetDiagCommandsStatus extends AbstractCommand<ComplexToolService, List<DiagCommandStatus>, DiagCommandsException> {

    private final String batchId;

    public GetDiagCommandsStatus(String batchId) {
        this.batchId = batchId;
    }

    @Override
    public List<DiagCommandStatus> execute(ComplexToolService receiver) throws DiagCommandsException {
        // The id is the one SendDiagCommands answered. The receiver's exception passes up
        // unchanged.
        return receiver.getDiagCommandsStatus(batchId);
    }
}
