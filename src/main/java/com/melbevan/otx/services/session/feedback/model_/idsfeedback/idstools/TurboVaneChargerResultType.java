/*
 * Joins the two halves of a turbo vane result: the list of DIDs read, each marked with whether it
 * answered, and the timed measurement with its pass or fail. Both parts are set by reference and
 * stay null until set; the DID holder creates its own list lazily when it is first read.
 */
package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;

/**
 * Turbo variable vane measurement result in the session feedback: the DIDs read and the measurement.
 */
public class TurboVaneChargerResultType implements JAXBSerialisable {

    private static final long serialVersionUID = 1L;

    private TurboVaneChargerDidResultsType turboVaneChargerDidResults;
    private TurboVaneChargerTestResultType turboVaneChargerTestResult;

    public TurboVaneChargerDidResultsType getTurboVaneChargerDidResults() {
        return turboVaneChargerDidResults;
    }

    public void setTurboVaneChargerDidResults(TurboVaneChargerDidResultsType turboVaneChargerDidResults) {
        this.turboVaneChargerDidResults = turboVaneChargerDidResults;
    }

    public TurboVaneChargerTestResultType getTurboVaneChargerTestResult() {
        return turboVaneChargerTestResult;
    }

    public void setTurboVaneChargerTestResult(TurboVaneChargerTestResultType turboVaneChargerTestResult) {
        this.turboVaneChargerTestResult = turboVaneChargerTestResult;
    }
}
