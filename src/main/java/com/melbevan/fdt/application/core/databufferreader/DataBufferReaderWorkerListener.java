package com.melbevan.fdt.application.core.databufferreader;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.otx.services.vci.exception.VCIException;

/**
 * Takes the events a DataBufferReaderWorker reads from a comms stream.
 */
public interface DataBufferReaderWorkerListener {

    void updateData(DaqEvent daqEvent) throws VCIException;

    /** Takes the first numEvents events of the buffer. */
    void updateData(DaqEvent[] daqEventsBuffer, int numEvents) throws VCIException;

    /** Called at most every 16 ms, to refresh values nothing reads from the vehicle. */
    void updateWriteOnlyData();

    /** The stream was emptied after a pause. */
    void onCommsDataBufferCleared();

    /** The worker stopped on an error it did not expect. */
    void handleRuntimeException(Exception e);
}
