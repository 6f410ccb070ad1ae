/*
 * Wraps a single Mode6CANDataType so that ObjectFactory.createMode6 can emit it as a Mode6
 * element; the wrapped data is null until setMode6CANData is called.
 */
package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;

/**
 * Mode 6 entry of the session feedback, holding one test result.
 */
public class Mode6ParameterType implements JAXBSerialisable {

    private static final long serialVersionUID = 1L;

    private Mode6CANDataType mode6CANData;

    public Mode6CANDataType getMode6CANData() {
        return mode6CANData;
    }

    public void setMode6CANData(Mode6CANDataType mode6CANData) {
        this.mode6CANData = mode6CANData;
    }
}
