package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import java.io.Serializable;

/**
 * Mode 9 data of one module in the session feedback: calibration IDs and verification numbers
 * (joined by "__"), module and ECU names.
 */
public class Mode9ModuleDataType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cal;
    private String cvn;
    private String moduleName;
    private String ecuName;

    public String getCAL() {
        return cal;
    }

    public void setCAL(String cal) {
        this.cal = cal;
    }

    public String getCVN() {
        return cvn;
    }

    public void setCVN(String cvn) {
        this.cvn = cvn;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getECUName() {
        return ecuName;
    }

    public void setECUName(String ecuName) {
        this.ecuName = ecuName;
    }
}
