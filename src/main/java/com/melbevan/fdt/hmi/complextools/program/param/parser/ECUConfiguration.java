/*
 * JAXB root for an ECUConfiguration document, holding the repeated ECUInfo elements in document
 * order.
 */
package com.melbevan.fdt.hmi.complextools.program.param.parser;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ECUConfiguration")
@XmlAccessorType(XmlAccessType.NONE)
public class ECUConfiguration {

    @XmlElement(required = true, name = "ECUInfo")
    private List<ECUInfo> ecuInfoList;

    public List<ECUInfo> getEcuInfoList() {
        return ecuInfoList;
    }

    public void setEcuInfoList(List<ECUInfo> ecuInfoList) {
        this.ecuInfoList = ecuInfoList;
    }

}
