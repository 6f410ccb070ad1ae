/*
 * Records one parameter change as three string values, gvmsValue, modifiedValue and vehicleValue,
 * together with the module name, the module configure item, a raw PID address and an
 * XMLGregorianCalendar timestamp. ProgrammableParamType wraps one of these, and
 * ObjectFactory.createProgrammableParam turns that wrapper into the ProgrammableParam element. No
 * field is checked or compared here, so whether modifiedValue differs from vehicleValue is left to
 * the code that fills it.
 */
package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * One programmable parameter as read from and written to the vehicle, in the session feedback.
 */
public class ModifiedPidDataType implements JAXBSerialisable {

    private static final long serialVersionUID = 1L;

    private String gvmsValue;
    private String modifiedValue;
    private String vehicleValue;
    private String moduleConfigureItem;
    private String moduleName;
    /**
     * Held by reference: the array passed to setPidAddress and the one getPidAddress returns are
     * the same object.
     */
    private byte[] pidAddress;
    private XMLGregorianCalendar timestamp;

    public String getGVMSValue() {
        return gvmsValue;
    }

    public void setGVMSValue(String gvmsValue) {
        this.gvmsValue = gvmsValue;
    }

    public String getModifiedValue() {
        return modifiedValue;
    }

    public void setModifiedValue(String modifiedValue) {
        this.modifiedValue = modifiedValue;
    }

    public String getVehicleValue() {
        return vehicleValue;
    }

    public void setVehicleValue(String vehicleValue) {
        this.vehicleValue = vehicleValue;
    }

    public String getModuleConfigureItem() {
        return moduleConfigureItem;
    }

    public void setModuleConfigureItem(String moduleConfigureItem) {
        this.moduleConfigureItem = moduleConfigureItem;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public byte[] getPidAddress() {
        return pidAddress;
    }

    public void setPidAddress(byte[] pidAddress) {
        this.pidAddress = pidAddress;
    }

    public XMLGregorianCalendar getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(XMLGregorianCalendar timestamp) {
        this.timestamp = timestamp;
    }
}
