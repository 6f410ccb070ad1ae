/*
 * Holds a long value and a list of Session references for the P2StarMax interface, with the same
 * shape as P2MaxImpl. Both setters run checkImmutable before assigning. value reads 0 and
 * sessionRefs null until set.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.P2StarMax;
import com.melbevan.etis.runtime.mdx.Session;

import java.util.List;

public class P2StarMaxImpl extends AbstractMdxObject implements P2StarMax {

    private static final long serialVersionUID = -1197252021634031525L;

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
        // The caller's list is kept as is, so later edits to it show through getSessionRefs.
        this.sessionRefs = sessionRefs;
    }

}
