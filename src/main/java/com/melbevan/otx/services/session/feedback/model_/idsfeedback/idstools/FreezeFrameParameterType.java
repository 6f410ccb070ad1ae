/*
 * A named parameter with a GenericValueType value and a supported flag.
 */
package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;

/**
 * One parameter of a snapshot, freeze frame or extended data record in the session feedback.
 */
public class FreezeFrameParameterType implements JAXBSerialisable {

    private static final long serialVersionUID = 1L;

    private String parameterName;
    /**
     * Null until set; an unsupported parameter may still carry a value, because nothing clears it
     * when supported turns false.
     */
    private GenericValueType genericValue;
    /**
     * Defaults to true, so a parameter counts as supported unless setSupported(false) is called;
     * as a primitive it is never null.
     */
    private boolean supported = true;

    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    public GenericValueType getGenericValue() {
        return genericValue;
    }

    public void setGenericValue(GenericValueType genericValue) {
        this.genericValue = genericValue;
    }

    public boolean isSupported() {
        return supported;
    }

    public void setSupported(boolean supported) {
        this.supported = supported;
    }
}
