package com.melbevan.otx.api.complextool.rest;

import com.melbevan.otx.api.complextool.DiagCommand;
import java.util.List;

/**
 * A batch of diagnostic commands, as posted to the remote diagnostics service.
 */
public class DiagCommandsRequest {

    private final String batchRequestId;
    private final List<DiagCommand> diagCommands;

    public DiagCommandsRequest(String batchRequestId, List<DiagCommand> diagCommands) {
        this.batchRequestId = batchRequestId;
        this.diagCommands = diagCommands;
    }

    public String getBatchRequestId() {
        return batchRequestId;
    }

    public List<DiagCommand> getDiagCommands() {
        return diagCommands;
    }
}
