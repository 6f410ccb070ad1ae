package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Session feedback content of the tools.
 */
public class IDSTools implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<Object> contents = new ArrayList<Object>();

    /**
     * @return the live list of recorded items, e.g. JAXB elements of tool actions
     */
    public List<Object> getContents() {
        return contents;
    }
}
