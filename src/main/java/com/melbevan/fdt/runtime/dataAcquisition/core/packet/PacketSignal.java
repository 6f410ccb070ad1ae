package com.melbevan.fdt.runtime.dataAcquisition.core.packet;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;

/**
 * A comms signal as it is carried in a packet (dynamically defined DID).
 */
public interface PacketSignal extends CommsSignal {

    /** @return the signal of the module's own DID that the packet carries */
    CommsSignal getSourceSignal();
}
