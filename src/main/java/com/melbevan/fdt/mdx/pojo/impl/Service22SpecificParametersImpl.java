/*
 * Stores a long limit in maxElementsInRequest, an id and a list of sessions. Setters call the
 * inherited checkImmutable() first and then assign, and getters return the fields directly.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Service22SpecificParameters;
import com.melbevan.etis.runtime.mdx.Session;

import java.util.List;

/**
 * Implementation of the POJO
 */
public class Service22SpecificParametersImpl extends AbstractMdxObject implements Service22SpecificParameters {
    
    private static final long serialVersionUID = 2772904382442585587L;
    /**
     * A primitive long, so it is 0 until set and never null, and the setter takes any value,
     * including negatives, without checking.
     */
    private long maxElementsInRequest;
    private String id;
    /**
     * Null until setSessionRefs runs, and the stored list is the caller's own, not a copy.
     */
    private List<Session> sessionRefs;
    
    /**
     * @see com.melbevan.etis.runtime.mdx.Service22SpecificParameters#getMaxElementsInRequest()
     */
    public long getMaxElementsInRequest() {
        return maxElementsInRequest;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.Service22SpecificParameters#setMaxElementsInRequest(long)
     */
    public void setMaxElementsInRequest(long maxElementsInRequest) {
        checkImmutable();
        // Runs only after checkImmutable() returns normally, so an exception there leaves the
        // previous limit in place.
        this.maxElementsInRequest = maxElementsInRequest;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service22SpecificParameters#getId()
     */
    public String getId() {
        return id;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service22SpecificParameters#setId(java.lang.String)
     */
    public void setId(String id) {
        checkImmutable();
        this.id = id;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service22SpecificParameters#getSessionRefs()
     */
    public List<Session> getSessionRefs() {
        return sessionRefs;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service22SpecificParameters#setSessionRefs(java.util.List)
     */
    public void setSessionRefs(List<Session> sessionRefs) {
        checkImmutable();
        this.sessionRefs = sessionRefs;
    }
}
