package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The DIDs the turbo variable vane test read, in the session feedback.
 */
public class TurboVaneChargerDidResultsType implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<TurboVaneChargerDidResultType> turboVaneChargerDidResult;

    /** @return the live list of DID results; add to it to record one */
    public List<TurboVaneChargerDidResultType> getTurboVaneChargerDidResult() {
        if (turboVaneChargerDidResult == null) {
            turboVaneChargerDidResult = new ArrayList<>();
        }
        return turboVaneChargerDidResult;
    }
}
