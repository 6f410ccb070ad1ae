package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;

import java.util.ArrayList;
import java.util.List;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * CFR setup entry in the session feedback: the modules, parameters, triggers and trigger times
 * written to the recorder, and when.
 */
public class CFRSetupResultType implements JAXBSerialisable {

    private static final long serialVersionUID = 1L;

    private List<String> cfrCategory = new ArrayList<>();
    private XMLGregorianCalendar timestamp;

    public List<String> getCFRCategory() {
        return cfrCategory;
    }

    public XMLGregorianCalendar getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(XMLGregorianCalendar timestamp) {
        this.timestamp = timestamp;
    }
}
