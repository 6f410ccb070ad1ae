/*
 * Command that passes the four stored inputs to a CDFDiagClient and returns the whole
 * ClutchDiagResults, with a flag for each of the clutches B to F. It makes the same call as
 * GetCClutchDiagResult, which keeps only the C flag. A CDFDiagException from the receiver is
 * unchecked and reaches the caller undeclared.
 */
package com.melbevan.otx.services.rest.client.fdsp.command;

import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.rest.client.fdsp.cdfdiag.CDFDiagClient;
import com.melbevan.otx.services.rest.client.fdsp.cdfdiag.model.ClutchDiagResults;
import com.melbevan.otx.services.rest.client.fdsp.exception.CDFDiagException;

/**
 * Which of the transmission clutches B to F the diagnosis service judges failed from a DID's data.
 */
public class GetClutchDiagResults extends AbstractCommand<CDFDiagClient, ClutchDiagResults, CDFDiagException> {

    private final ByteCollection did;
    private final ByteCollection didValue;
    private final boolean headerIncluded;
    private final boolean payloadChecked;

    public GetClutchDiagResults(ByteCollection did, ByteCollection didValue, boolean headerIncluded,
            boolean payloadChecked) {
        this.did = did;
        this.didValue = didValue;
        this.headerIncluded = headerIncluded;
        this.payloadChecked = payloadChecked;
    }

    /**
     * Each run makes a fresh request; results from earlier runs are not kept.
     */
    @Override
    public ClutchDiagResults execute(CDFDiagClient receiver) {
        return receiver.getClutchDiagResults(did, didValue, headerIncluded, payloadChecked);
    }
}
