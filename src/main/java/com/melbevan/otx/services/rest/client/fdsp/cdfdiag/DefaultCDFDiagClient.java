/*
 * Puts the four inputs into a map, sends it to the back end through a BackendClient and reads the
 * answer as ClutchDiagResults. A ClientException from the back end becomes an unchecked
 * CDFDiagException, so callers of the interface need not declare it.
 */
package com.melbevan.otx.services.rest.client.fdsp.cdfdiag;

import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.otx.services.rest.client.fdsp.cdfdiag.model.ClutchDiagResults;
import com.melbevan.otx.services.rest.client.fdsp.exception.CDFDiagException;
import com.melbevan.otx.services.soap.client.BackendClient;
import com.melbevan.otx.services.soap.client.exception.ClientException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Posts the DID data as JSON (hex text) to the back end's "cdfdiag/clutch-diagnosis" path and
 * reads the clutches it judges failed.
 */
public class DefaultCDFDiagClient implements CDFDiagClient {

    /**
     * Each instance creates its own BackendClient when it is built.
     */
    private final BackendClient backendClient = new BackendClient();

    @Override
    public ClutchDiagResults getClutchDiagResults(ByteCollection did, ByteCollection didValue,
            boolean headerIncluded, boolean payloadChecked) {
        // The LinkedHashMap keeps the keys in the order they are put.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("did", did.toString(true, null, null, null));
        body.put("didValue", didValue.toString(true, null, null, null));
        body.put("headerIncluded", headerIncluded);
        body.put("payloadChecked", payloadChecked);
        try {
            return backendClient.post("/cdfdiag/clutch-diagnosis", body, ClutchDiagResults.class);
        } catch (ClientException e) {
            // The ClientException is kept as the cause, so the back end's error stays visible.
            throw new CDFDiagException("Clutch diagnosis failed", e);
        }
    }
}
