package com.melbevan.otx.services.rest.client.fdsp.cdfdiag;

import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.otx.services.rest.client.fdsp.cdfdiag.model.ClutchDiagResults;
import com.melbevan.otx.services.rest.client.fdsp.exception.CDFDiagException;

/**
 * Client of the back end's clutch diagnosis service: the receiver of the clutch diagnosis commands.
 */
public interface CDFDiagClient {

    /**
     * Sends a DID read from the transmission or engine module to the diagnosis service.
     *
     * @param did the DID's number, e.g. EE34
     * @param didValue the module's answer to the DID read
     * @param headerIncluded whether didValue starts with the 7 bytes of the answer's header
     * @param payloadChecked whether the tool has checked the payload's length and hex form
     * @return which clutches the service judges failed
     * @throws CDFDiagException when the service cannot be reached or refuses the data
     */
    ClutchDiagResults getClutchDiagResults(ByteCollection did, ByteCollection didValue, boolean headerIncluded,
            boolean payloadChecked);
}
