package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of DID results in a tool's vehicle history record.
 */
public class DidNameListType implements JAXBSerialisable {

    private static final long serialVersionUID = 1L;

    private final List<DidNameAndResultType> didNameAndResult = new ArrayList<>();

    public List<DidNameAndResultType> getDidNameAndResult() {
        return didNameAndResult;
    }
}
