/*
 * Holds a long value, a string id and a list of Session references. Unlike P4MinImpl it also
 * carries an id, as NCrTimeoutImpl does. Every setter calls checkImmutable first, so a throwing
 * check leaves the field unchanged.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.P4Max;
import com.melbevan.etis.runtime.mdx.Session;

import java.util.List;

public class P4MaxImpl extends AbstractMdxObject implements P4Max{

    private static final long serialVersionUID = -1680688672591436501L;

    private long value;
    private String id;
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
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        checkImmutable();
        this.id = id;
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
        // The list is not copied, so the caller and this object share one instance, and changes
        // made through either show in getSessionRefs.
        this.sessionRefs = sessionRefs;
    }
}
