/*
 * JAXB binding with the same shape as DirectConfigurationData: one ECUHeader plus repeated
 * ECUDetail rows.
 */
package com.melbevan.fdt.hmi.complextools.program.param.parser;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "SoftwareDownloadData")
@XmlAccessorType(XmlAccessType.NONE)
public class SoftwareDownloadData {

    @XmlElement(required = true, name = "ECUHeader")
    private ECUHeader ecuHeader;

    /**
     * Unlike the list in DirectConfigurationData, this one has no initializer, so it is null
     * rather than empty when no ECUDetail element is present.
     */
    @XmlElement(name = "ECUDetail")
    private List<ECUDetail> ecuDetailList;

    public ECUHeader getEcuHeader() {
        return ecuHeader;
    }

    public void setEcuHeader(ECUHeader ecuHeader) {
        this.ecuHeader = ecuHeader;
    }

    public List<ECUDetail> getEcuDetailList() {
        return ecuDetailList;
    }

    public void setEcuDetailList(List<ECUDetail> ecuDetailList) {
        this.ecuDetailList = ecuDetailList;
    }
}
