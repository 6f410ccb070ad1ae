/*
 * JAXB binding for a DataArea XML element. It unmarshals one ECU configuration object and four
 * further sections that are kept only as strings. The getters and setters let callers read or
 * replace each value after parsing. Namespace handling comes from the package-level schema
 * settings.
 */
package com.melbevan.fdt.hmi.complextools.program.param.parser;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * POJO that represents VSCSDataArea.
 */
@XmlRootElement(name = "DataArea")
@XmlAccessorType(XmlAccessType.NONE)
public class VSCSDataArea {
    
    @XmlElement(name = "ECUConfiguration")
    private ECUConfiguration ecuConfig;
    @XmlElement(name = "vscs:VSCSSummary")
    private String summary;
    @XmlElement(name = "vscs:DocumentControl")
    private String documentControl;
    @XmlElement(name = "vscs:VSCSMacro")
    private String macro;
    @XmlElement(name = "vscs:VSCSRevisionHistory")
    private String revisionHistory;
    
    /**
     * JAXB needs this public no-argument constructor to create the object while unmarshalling.
     */
    public VSCSDataArea() {
    }

    public ECUConfiguration getEcuConfig() {
        return ecuConfig;
    }

    public void setEcuConfig(final ECUConfiguration ecuConfig) {
        this.ecuConfig = ecuConfig;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(final String summary) {
        this.summary = summary;
    }

    public String getDocumentControl() {
        return documentControl;
    }

    public void setDocumentControl(final String documentControl) {
        this.documentControl = documentControl;
    }

    public String getMacro() {
        return macro;
    }

    public void setMacro(final String macro) {
        this.macro = macro;
    }

    public String getRevisionHistory() {
        return revisionHistory;
    }

    public void setRevisionHistory(final String revisionHistory) {
        this.revisionHistory = revisionHistory;
    }
}
