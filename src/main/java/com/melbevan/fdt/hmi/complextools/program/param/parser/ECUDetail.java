/*
 * JAXB binding for one ECUDetail row in the namespace given by its XmlType, describing a
 * configurable item with its data block, byte, bit, module value and descriptive texts. Every
 * bound field is a String, so values are copied as text and any numeric parsing is left to
 * consumers. Because of XmlAccessType.NONE, only annotated fields are read from XML, and any of
 * them stays null when its element is absent.
 */
package com.melbevan.fdt.hmi.complextools.program.param.parser;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "ECUDetail")
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(namespace = "urn:ford/pd/eese/vsem/ecu/v1.0")
public class ECUDetail {

    @XmlElement(name = "WERSMinorFeatureCode")
    private String featureCode;

    @XmlElement(name = "WERSMFCDescription")
    private String description;

    /**
     * The config item is the key that write requests are matched on, compared with exact,
     * case-sensitive string equality in WritePidDataImpl.
     */
    @XmlElement(name = "ModuleConfigurableItem")
    private String configItem;

    /**
     * Block, byte and bit stay raw text here, and ECUDetailsDisplay also holds them as strings, so
     * no range or format check happens at binding time.
     */
    @XmlElement(name = "DataBlock")
    private String dataBlock;

    @XmlElement(name = "ModuleByte")
    private String moduleByte;

    @XmlElement(name = "ModuleBit")
    private String moduleBit;

    /**
     * Kept as text; no conversion to a number or to binary is done at binding time.
     */
    @XmlElement(name = "ModuleValue")
    private String moduleValue;

    @XmlElement(name = "BitValueComments")
    private String bitValueComments;

    @XmlElement(name = "BroadcastSheetCoord")
    private String broadcastSheet;

    @XmlElement(name = "CustomerPreference")
    private String customerPref;

    @XmlElement(name = "Info")
    private String info;

    @XmlElement(name = "SupplierParameterDescription")
    private String supplierParamDesc;

    @XmlElement(name = "SupplementalParameterDescription")
    private String supplementalParamDesc;

    @XmlElement(name = "Comments")
    private String comments;

    @XmlElement(name = "Status")
    private String status;

    @XmlElement(name = "AssignedParameterOwner")
    private String paramOwner;

    /**
     * GUID, hash and date are stored exactly as they appear in the XML and are neither parsed nor
     * verified in this class.
     */
    @XmlElement(name = "GUID")
    private String guid;

    @XmlElement(name = "HashValue")
    private String hashValue;

    @XmlElement(name = "LastModifiedDate")
    private String lastModifiedDate;

    /**
     * Held as text, like the byte and bit position fields.
     */
    @XmlElement(name = "ActualBits")
    private String actualBits;

    /**
     * Has no XmlElement annotation, so unmarshalling never sets it; it starts as an empty string
     * and changes only through setNodeAddress.
     */
    private String moduleAddress = "";

    public String getFeatureCode() {
        return featureCode;
    }

    public void setFeatureCode(String featureCode) {
        this.featureCode = featureCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getConfigItem() {
        return configItem;
    }

    public void setConfigItem(String configItem) {
        this.configItem = configItem;
    }

    public String getDataBlock() {
        return dataBlock;
    }

    public void setDataBlock(String dataBlock) {
        this.dataBlock = dataBlock;
    }

    public String getModuleByte() {
        return moduleByte;
    }

    public void setModuleByte(String moduleByte) {
        this.moduleByte = moduleByte;
    }

    public String getModuleBit() {
        return moduleBit;
    }

    public void setModuleBit(String moduleBit) {
        this.moduleBit = moduleBit;
    }

    public String getModuleValue() {
        return moduleValue;
    }

    public void setModuleValue(String moduleValue) {
        this.moduleValue = moduleValue;
    }

    public String getBitValueComments() {
        return bitValueComments;
    }

    public void setBitValueComments(String bitValueComments) {
        this.bitValueComments = bitValueComments;
    }

    public String getBroadcastSheet() {
        return broadcastSheet;
    }

    public void setBroadcastSheet(String broadcastSheet) {
        this.broadcastSheet = broadcastSheet;
    }

    public String getCustomerPref() {
        return customerPref;
    }

    public void setCustomerPref(String customerPref) {
        this.customerPref = customerPref;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getSupplierParamDesc() {
        return supplierParamDesc;
    }

    public void setSupplierParamDesc(String supplierParamDesc) {
        this.supplierParamDesc = supplierParamDesc;
    }

    public String getSupplementalParamDesc() {
        return supplementalParamDesc;
    }

    public void setSupplementalParamDesc(String supplementalParamDesc) {
        this.supplementalParamDesc = supplementalParamDesc;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getParamOwner() {
        return paramOwner;
    }

    public void setParamOwner(String paramOwner) {
        this.paramOwner = paramOwner;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getHashValue() {
        return hashValue;
    }

    public void setHashValue(String hashValue) {
        this.hashValue = hashValue;
    }

    public String getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(String lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public String getActualBits() {
        return actualBits;
    }

    public void setActualBits(String actualBits) {
        this.actualBits = actualBits;
    }

    /**
     * This accessor pair is named for a node address but reads and writes the moduleAddress field.
     */
    public String getNodeAddress() {
        return moduleAddress;
    }

    public void setNodeAddress(String moduleAddress) {
        this.moduleAddress = moduleAddress;
    }
}
