package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The in-use performance tracking counters of a module in the session feedback.
 */
public class IPTElementsType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<IPTElementType> iptElement = new ArrayList<>();

    public List<IPTElementType> getIPTElement() {
        return iptElement;
    }
}
