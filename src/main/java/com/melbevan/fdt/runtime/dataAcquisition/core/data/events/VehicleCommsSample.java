package com.melbevan.fdt.runtime.dataAcquisition.core.data.events;

import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.etis.runtime.vci.j2534.mux.msg.MuxMessage;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;

import java.util.List;

/**
 * DID records received together from an ECU, with the signals they carry.
 */
public interface VehicleCommsSample extends DaqEvent {

    /**
     * @return the signals this sample carries values of
     */
    List<CommsSignal> getSignals();

    /**
     * @return the record of the signal's DID, or null when this sample does not hold it
     */
    ByteCollection getRawValue(CommsSignal signal);

    /** @return the request address of the module that sent the sample */
    long getAddress();

    /** @return the message the sample was decoded from, or null when it was not received as one */
    MuxMessage getRawMessage();
}
