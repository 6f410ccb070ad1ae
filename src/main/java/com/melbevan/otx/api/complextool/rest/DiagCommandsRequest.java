package com.melbevan.otx.api.complextool.rest;

import com.melbevan.otx.api.complextool.DiagCommand;
import java.util.List;

/**
 * A batch of diagnostic commands for the vehicle of the VIN, as posted to the remote diagnostics service.
 */
public class DiagCommandsRequest {

    private final String batchRequestId;
    private final String vin;
    private final List<DiagCommand> diagCommands;

    public DiagCommandsRequest(String batchRequestId, String vin, List<DiagCommand> diagCommands) {
        this.batchRequestId = batchRequestId;
        this.vin = vin;
        this.diagCommands = diagCommands;
    }

    public String getBatchRequestId() {
        return batchRequestId;
    }

    public String getVin() {
        return vin;
    }

    public List<DiagCommand> getDiagCommands() {
        return diagCommands;
    }
}
