/*
 * Groups the three parts of one leak test record: the precondition DID lists, the IO control DID
 * list and the measured results. Each part is a separate bean held by reference and may be null,
 * since nothing here creates or links them.
 */
package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;

/**
 * A transmission clutch circuit leak test's vehicle history record: preconditions, IO controls and results.
 */
public class TransmissionClutchCircuitLeakTestResultType implements JAXBSerialisable {

    private static final long serialVersionUID = 1L;

    /**
     * Preconditions are a list of DID name lists, whereas the IO controls below hold a single DID
     * name list.
     */
    private TransmissionClutchLeakTestPreconditionResults transmissionClutchCircuitLeakTestPreconditions;
    private TransmissionClutchCircuitLeakTestIoControlResults transmissionClutchCircuitLeakTestIoControls;
    /**
     * Holds the full results bean: the pressures and thresholds, plus the PASS or FAIL in its
     * result field.
     */
    private TransmissionClutchLeakTestResults transmissionClutchCircuitLeakTestSuccess;

    public TransmissionClutchLeakTestPreconditionResults getTransmissionClutchCircuitLeakTestPreconditions() {
        return transmissionClutchCircuitLeakTestPreconditions;
    }

    public void setTransmissionClutchCircuitLeakTestPreconditions(TransmissionClutchLeakTestPreconditionResults transmissionClutchCircuitLeakTestPreconditions) {
        this.transmissionClutchCircuitLeakTestPreconditions = transmissionClutchCircuitLeakTestPreconditions;
    }

    public TransmissionClutchCircuitLeakTestIoControlResults getTransmissionClutchCircuitLeakTestIoControls() {
        return transmissionClutchCircuitLeakTestIoControls;
    }

    public void setTransmissionClutchCircuitLeakTestIoControls(TransmissionClutchCircuitLeakTestIoControlResults transmissionClutchCircuitLeakTestIoControls) {
        this.transmissionClutchCircuitLeakTestIoControls = transmissionClutchCircuitLeakTestIoControls;
    }

    public TransmissionClutchLeakTestResults getTransmissionClutchCircuitLeakTestSuccess() {
        return transmissionClutchCircuitLeakTestSuccess;
    }

    public void setTransmissionClutchCircuitLeakTestSuccess(TransmissionClutchLeakTestResults transmissionClutchCircuitLeakTestSuccess) {
        this.transmissionClutchCircuitLeakTestSuccess = transmissionClutchCircuitLeakTestSuccess;
    }
}
