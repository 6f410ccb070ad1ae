/*
 * Command that asks the diagnosis service about all the clutches and keeps only the C clutch's
 * flag. Each run makes a new call to the service. CDFDiagException is unchecked, so execute does
 * not declare it, although it still reaches the caller.
 */
package com.melbevan.otx.services.rest.client.fdsp.command;

import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.rest.client.fdsp.cdfdiag.CDFDiagClient;
import com.melbevan.otx.services.rest.client.fdsp.exception.CDFDiagException;

/**
 * Whether the diagnosis service judges the transmission's C clutch failed from a DID's data.
 */
public class GetCClutchDiagResult extends AbstractCommand<CDFDiagClient, Boolean, CDFDiagException> {

    private final ByteCollection did;
    private final ByteCollection didValue;
    private final boolean headerIncluded;
    private final boolean payloadChecked;

    public GetCClutchDiagResult(ByteCollection did, ByteCollection didValue, boolean headerIncluded,
            boolean payloadChecked) {
        this.did = did;
        this.didValue = didValue;
        this.headerIncluded = headerIncluded;
        this.payloadChecked = payloadChecked;
    }

    @Override
    public Boolean execute(CDFDiagClient receiver) {
        // The primitive flag is boxed, so the Boolean returned is never null.
        return receiver.getClutchDiagResults(did, didValue, headerIncluded, payloadChecked).isTransCClutchFailed();
    }
}
