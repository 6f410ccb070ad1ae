/*
 * JAXB binding for a DirectConfigurationData element, which holds one ECUHeader followed by any
 * number of ECUDetail rows. Because of XmlAccessType.NONE, only the two annotated fields are
 * bound.
 */
package com.melbevan.fdt.hmi.complextools.program.param.parser;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The class holds the direct configuration data of an ECU.
 */
@XmlRootElement(name = "DirectConfigurationData")
@XmlAccessorType(XmlAccessType.NONE)
public class DirectConfigurationData {

    @XmlElement(required = true, name = "ECUHeader")
    private ECUHeader ecuHeader;

    /**
     * Starts as an empty list, so a document without ECUDetail elements yields an empty list
     * rather than null.
     */
    @XmlElement(name = "ECUDetail")
    private List<ECUDetail> ecuDetailList = new ArrayList<>();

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
