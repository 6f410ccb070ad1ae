package com.melbevan.fdt.hmi.host.moduletoolbox;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Class containing info about one tool for desktop application.
 */
@XmlRootElement(name = "toolboxDataEntry")
@XmlAccessorType(XmlAccessType.NONE)
public class ToolboxDataEntry {

    /**
     * With XmlAccessType.NONE, only these annotated fields are bound. required is not enforced on
     * unmarshal, so any field may stay null.
     */
    @XmlElement(required = true)
    private String complexToolId = null;
    @XmlElement(required = true)
    private String bootstrapId = null;
    @XmlElement(required = true)
    private String icon = null;

    public String getComplexToolId() {
        return complexToolId;
    }

    public void setComplexToolId(String complexToolId) {
        this.complexToolId = complexToolId;
    }

    public String getBootstrapId() {
        return bootstrapId;
    }

    public void setBootstrapId(String bootstrapId) {
        this.bootstrapId = bootstrapId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

}
