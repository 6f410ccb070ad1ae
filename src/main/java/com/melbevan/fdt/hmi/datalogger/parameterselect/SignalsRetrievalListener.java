package com.melbevan.fdt.hmi.datalogger.parameterselect;

/**
 * Notified at the actual start and the end of HmiSignal retrieval.
 */
public interface SignalsRetrievalListener {

    /**
     * * This listener interfaces called on actual start and End of the HmiSignals
     * Retrieval.
     * 
     * @param signalRetrievalEvent
     *            Custom retrieval event
     */
    void signalRetrieval(SignalRetrievalEvent signalRetrievalEvent);

}
