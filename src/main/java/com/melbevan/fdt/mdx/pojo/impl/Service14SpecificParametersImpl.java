/*
 * Keeps a list of Integer values in groupOfDtcSupported, an id and a list of sessions. Each setter
 * runs the inherited checkImmutable() before assigning, and each getter returns the stored
 * reference as is.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Service14SpecificParameters;
import com.melbevan.etis.runtime.mdx.Session;

import java.util.List;

public class Service14SpecificParametersImpl extends AbstractMdxObject implements Service14SpecificParameters {

    private static final long serialVersionUID = -6347300075951877647L;

    /**
     * The elements are boxed Integer, so a null element throws NullPointerException when unboxed
     * to int, and each value is limited to the int range.
     */
    private List<Integer> groupOfDtcSupported;
    private String id;
    private List<Session> sessionRefs;

    /**
     * @see com.melbevan.etis.runtime.mdx.Service14SpecificParameters#getGroupOfDtcSupported()
     */
    public List<Integer> getGroupOfDtcSupported() {
        return groupOfDtcSupported;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service14SpecificParameters#setGroupOfDtcSupported(java.util.List)
     */
    public void setGroupOfDtcSupported(List<Integer> groupOfDtcSupported) {
        checkImmutable();
        this.groupOfDtcSupported = groupOfDtcSupported;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(String id) {
        // Follows the same guard-then-assign order as the list setters, so the id changes only
        // after the check returns.
        checkImmutable();
        this.id = id;
    }

    /**
     * @return the sessionRefs
     */
    public List<Session> getSessionRefs() {
        return sessionRefs;
    }

    /**
     * @param sessionRefs
     *            the sessionRefs to set
     */
    public void setSessionRefs(List<Session> sessionRefs) {
        checkImmutable();
        this.sessionRefs = sessionRefs;
    }
}
