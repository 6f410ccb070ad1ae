package com.melbevan.fdt.runtime.dataAcquisition.core;

import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.fdt.runtime.dataAcquisition.core.packet.PacketFactory;

/**
 * The data-acquisition runtime for a set of ECUs reached through one device.
 */
public interface Core {

    /**
     * @return the factory of packets (dynamically defined DIDs) on the given ECU
     */
    PacketFactory getPacketFactory(long ecu) throws MdxResolutionException;
}
