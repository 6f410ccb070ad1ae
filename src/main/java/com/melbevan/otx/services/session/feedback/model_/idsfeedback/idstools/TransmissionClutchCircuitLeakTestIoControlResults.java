package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;

/**
 * The IO control results of a transmission clutch circuit leak test.
 */
public class TransmissionClutchCircuitLeakTestIoControlResults implements JAXBSerialisable {

    private static final long serialVersionUID = 1L;

    private DidNameListType didNameList;

    public DidNameListType getDidNameList() {
        return didNameList;
    }

    public void setDidNameList(DidNameListType didNameList) {
        this.didNameList = didNameList;
    }
}
