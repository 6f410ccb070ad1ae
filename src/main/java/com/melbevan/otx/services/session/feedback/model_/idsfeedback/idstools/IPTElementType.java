package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import java.io.Serializable;

/**
 * One in-use performance tracking counter in the session feedback: its name and value.
 */
public class IPTElementType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String iptName;
    private String iptValue;

    public String getIPTName() {
        return iptName;
    }

    public void setIPTName(String iptName) {
        this.iptName = iptName;
    }

    public String getIPTValue() {
        return iptValue;
    }

    public void setIPTValue(String iptValue) {
        this.iptValue = iptValue;
    }
}
