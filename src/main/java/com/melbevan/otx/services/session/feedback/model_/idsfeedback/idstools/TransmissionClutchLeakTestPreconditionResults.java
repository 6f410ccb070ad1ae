package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;

import java.util.ArrayList;
import java.util.List;

/**
 * The precondition DID results of a transmission clutch circuit leak test.
 */
public class TransmissionClutchLeakTestPreconditionResults implements JAXBSerialisable {

    private static final long serialVersionUID = 1L;

    private final List<DidNameListType> didNameList = new ArrayList<>();

    public List<DidNameListType> getDidNameList() {
        return didNameList;
    }
}
