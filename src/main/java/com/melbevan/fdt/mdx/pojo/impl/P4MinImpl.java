package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.P4Min;
import com.melbevan.etis.runtime.mdx.Session;

import java.util.List;

/**
 * Holds a long value and a list of Session references behind the P4Min interface, with no id.
 * Setters call checkImmutable before they write, and unset fields read as 0 or null.
 */
public class P4MinImpl extends AbstractMdxObject implements P4Min {

    private static final long serialVersionUID = -2946629209875889075L;

    private long value;
    private List<Session> sessionRefs;

    @Override
    public long getValue() {
        return value;
    }

    /**
     * @param value the value to set
     */
    public void setValue(long value) {
        checkImmutable();
        this.value = value;
    }

    @Override
    public List<Session> getSessionRefs() {
        return sessionRefs;
    }

    /**
     * @param sessionRefs the sessionRefs to set
     */
    public void setSessionRefs(List<Session> sessionRefs) {
        checkImmutable();
        // The given list reference is kept directly and is not copied.
        this.sessionRefs = sessionRefs;
    }

}
