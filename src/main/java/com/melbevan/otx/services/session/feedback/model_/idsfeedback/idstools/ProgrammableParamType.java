/*
 * Wraps one ModifiedPidDataType so that ObjectFactory.createProgrammableParam can emit it as a
 * ProgrammableParam element; the inner data stays null until setModifiedPidData is called.
 */
package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;

/**
 * A programmable parameter change in the session feedback.
 */
public class ProgrammableParamType implements JAXBSerialisable {

    private static final long serialVersionUID = 1L;

    private ModifiedPidDataType modifiedPidData;

    public ModifiedPidDataType getModifiedPidData() {
        return modifiedPidData;
    }

    public void setModifiedPidData(ModifiedPidDataType modifiedPidData) {
        this.modifiedPidData = modifiedPidData;
    }
}
