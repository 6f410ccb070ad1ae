package com.melbevan.fdt.runtime.dataAcquisition.core.packet;

import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.runtime.services.common.exceptions.VciDeviceException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.exception.DiagnosticProtocolException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.factory.ServiceResolutionException;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.DynamicDid;
import com.melbevan.fdt.runtime.dataAcquisition.core.Core;

import java.util.List;

/**
 * Defines packets, dynamically defined DIDs, on one ECU, from the pool of dynamic identifiers its
 * MDX lists.
 */
public interface PacketFactory {

    long getEcuID();

    Core getParent();

    PacketLayout createPacketLayout() throws ServiceResolutionException, IllegalArgumentException;

    /**
     * Defines the layout into the dynamic identifier on the ECU, taking it from the pool.
     */
    DynamicDid define(int dataIdentifier, PacketLayout layout)
        throws DiagnosticServerException, VciDeviceException, DiagnosticProtocolException;

    /**
     * @return the dynamic identifiers not in use
     */
    List<Integer> getAvailableIDs();

    /**
     * @return the periodic transmission modes the ECU supports
     */
    List<Byte> getSupportedRates() throws MdxResolutionException;

    /**
     * Clears every packet of the ECU and returns all identifiers to the pool.
     */
    void clear() throws ServiceResolutionException, DiagnosticServerException, DiagnosticProtocolException, VciDeviceException;

    /**
     * Clears the given packets and returns their identifiers to the pool.
     */
    void clear(DynamicDid... dids) throws ServiceResolutionException, DiagnosticServerException, VciDeviceException, DiagnosticProtocolException;
}
