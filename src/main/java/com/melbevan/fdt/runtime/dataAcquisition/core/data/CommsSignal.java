package com.melbevan.fdt.runtime.dataAcquisition.core.data;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.common.exceptions.CommsException;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.etis.runtime.mdx.SubField;

/**
 * A signal read from an ECU over vehicle communication, carried in the record of a DID.
 */
public interface CommsSignal extends Signal {

    /**
     * @return the DID whose record carries the signal
     */
    Did getDid();

    /**
     * @return the sub-field of the DID record that holds the signal
     */
    SubField getSubField();

    /** @return the request address of the module that sends the signal */
    long getNodeId();

    /**
     * @return the mask of the signal's bits within its DID record
     */
    ByteCollection computeMask() throws CommsException;
}
