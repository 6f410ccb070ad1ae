/*
 * Pairs one long value with a list of Session objects, read through the P2Max interface. Both
 * setters call checkImmutable first. When unset, value defaults to 0 and sessionRefs to null, and
 * the list is stored by reference.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.P2Max;
import com.melbevan.etis.runtime.mdx.Session;

import java.util.List;

public class P2MaxImpl extends AbstractMdxObject implements P2Max {

    private static final long serialVersionUID = 1190929327193629123L;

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
        this.sessionRefs = sessionRefs;
    }

}
