package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a self test in the session feedback: its DTCs and how the connected vehicle data
 * request ended.
 */
public class SelfTestResultType implements JAXBSerialisable {

    private static final long serialVersionUID = 1L;

    private final List<Dtc> dtc = new ArrayList<Dtc>();
    private CVDataResultType cvDataResult;

    /**
     * @return the live list of DTCs
     */
    public List<Dtc> getDtc() {
        return dtc;
    }

    public CVDataResultType getCvDataResult() {
        return cvDataResult;
    }

    public void setCvDataResult(CVDataResultType cvDataResult) {
        this.cvDataResult = cvDataResult;
    }
}
