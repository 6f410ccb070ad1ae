package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;

import java.util.ArrayList;
import java.util.List;

/**
 * The extended data records of a DTC in the session feedback.
 */
public class ExtendedDataListType implements JAXBSerialisable {

    private static final long serialVersionUID = 1L;

    private final List<FreezeFrameParameterType> extendedData = new ArrayList<FreezeFrameParameterType>();

    /**
     * @return the live list of records
     */
    public List<FreezeFrameParameterType> getExtendedData() {
        return extendedData;
    }
}
