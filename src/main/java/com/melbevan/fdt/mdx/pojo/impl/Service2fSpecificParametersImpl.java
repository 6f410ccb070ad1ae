/*
 * Stores a list of IoControlParameter entries, an id and a list of sessions. Each of the three
 * setters calls the inherited checkImmutable() before assigning, and the getters return the stored
 * references.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.IoControlParameter;
import com.melbevan.etis.runtime.mdx.Service2fSpecificParameters;
import com.melbevan.etis.runtime.mdx.Session;

import java.util.List;

/**
 * Specific parameters for the Service 2f class
 */
public class Service2fSpecificParametersImpl extends AbstractMdxObject implements Service2fSpecificParameters {

    private static final long serialVersionUID = 2645259763821247190L;

    /**
     * Null until setIoControlParameter runs, and the list is the caller's own object, so changes
     * made to it later show through the getter.
     */
    private List<IoControlParameter> ioControlParameter;
    private String id;
    private List<Session> sessionRefs;

    /**
     * @see com.melbevan.etis.runtime.mdx.Service2fSpecificParameters#getIoControlParameter()
     */
    public List<IoControlParameter> getIoControlParameter() {
        return ioControlParameter;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service2fSpecificParameters#setIoControlParameter(java.util.List)
     */
    public void setIoControlParameter(List<IoControlParameter> ioControlParameter) {
        checkImmutable();
        this.ioControlParameter = ioControlParameter;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service2fSpecificParameters#getId()
     */
    public String getId() {
        return id;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service2fSpecificParameters#setId(java.lang.String)
     */
    public void setId(String id) {
        checkImmutable();
        this.id = id;
    }

    /**
     * Returns the session list as stored, or null if it was never set.
     */
    public List<Session> getSessionRefs() {
        return sessionRefs;
    }

    /**
     * Guarded the same way as the documented setters, with checkImmutable() called first.
     */
    public void setSessionRefs(List<Session> sessionRefs) {
        checkImmutable();
        this.sessionRefs = sessionRefs;
    }
}
