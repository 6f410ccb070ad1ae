/*
 * Groups one Mode 9 read: a VIN string, a Mode9ModuleDataType for the main module, an
 * IPTElementsType of tracking counters and a Mode9AdditionalModulesType for the other modules. All
 * four fields start null. Each of the two container types holds its own list, so a caller sets the
 * container first and then adds entries to its list.
 */
package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;

/**
 * Mode 9 result in the session feedback: VIN, the main module's data, its tracking counters and
 * the other modules.
 */
public class Mode9DataType implements JAXBSerialisable {

    private static final long serialVersionUID = 1L;

    private String mode9VIN;
    private Mode9ModuleDataType mode9ModuleData;
    private IPTElementsType iptElements;
    /**
     * A null here is a different object state from a set container whose list has no entries.
     */
    private Mode9AdditionalModulesType mode9AdditionalModules;

    public String getMode9VIN() {
        return mode9VIN;
    }

    public void setMode9VIN(String mode9VIN) {
        this.mode9VIN = mode9VIN;
    }

    public Mode9ModuleDataType getMode9ModuleData() {
        return mode9ModuleData;
    }

    public void setMode9ModuleData(Mode9ModuleDataType mode9ModuleData) {
        this.mode9ModuleData = mode9ModuleData;
    }

    public IPTElementsType getIPTElements() {
        return iptElements;
    }

    public void setIPTElements(IPTElementsType iptElements) {
        this.iptElements = iptElements;
    }

    public Mode9AdditionalModulesType getMode9AdditionalModules() {
        return mode9AdditionalModules;
    }

    public void setMode9AdditionalModules(Mode9AdditionalModulesType mode9AdditionalModules) {
        this.mode9AdditionalModules = mode9AdditionalModules;
    }
}
