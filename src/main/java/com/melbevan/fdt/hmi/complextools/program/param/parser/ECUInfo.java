/*
 * JAXB binding for one ECUInfo entry, pairing a DirectConfigurationData block with a
 * SoftwareDownloadData block; both have the ECUHeader plus ECUDetail shape. Either field is null
 * when its element is missing from the document.
 */
package com.melbevan.fdt.hmi.complextools.program.param.parser;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ECUInfo")
@XmlAccessorType(XmlAccessType.NONE)
public class ECUInfo {

    @XmlElement(name = "DirectConfigurationData")
    private DirectConfigurationData configData;

    @XmlElement(name = "SoftwareDownloadData")
    private SoftwareDownloadData softwareData;

    public SoftwareDownloadData getSoftwareData() {
        return softwareData;
    }

    public void setSoftwareData(SoftwareDownloadData softwareData) {
        this.softwareData = softwareData;
    }

    public DirectConfigurationData getConfigData() {
        return configData;
    }

    public void setConfigData(DirectConfigurationData configData) {
        this.configData = configData;
    }

}
