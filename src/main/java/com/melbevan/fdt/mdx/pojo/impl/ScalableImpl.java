/*
 * Pairs a single service reference with a list of session references, and both start as null. Each
 * setter calls the inherited checkImmutable() first and then stores the argument as given, so the
 * check runs before any field changes.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Scalable;
import com.melbevan.etis.runtime.mdx.Service;
import com.melbevan.etis.runtime.mdx.Session;

import java.util.List;

/**
 * Implementation of the POJO
 */
public class ScalableImpl extends AbstractMdxObject implements Scalable {
    
    private static final long serialVersionUID = 7756816934291209695L;
    /**
     * Holds one Service object rather than a list, unlike sessionRefs, and getServiceRefs returns
     * that object or null if it was never set.
     */
    private Service serviceRefs;
    private List<Session> sessionRefs;

    /**
     * @see com.melbevan.etis.runtime.mdx.Scalable#getServiceRefs()
     */
    public Service getServiceRefs() {
        return serviceRefs;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Scalable#setServiceRefs(com.melbevan.etis.runtime.mdx.Service)
     */
    public void setServiceRefs(Service serviceRefs) {
        checkImmutable();
        this.serviceRefs = serviceRefs;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Scalable#getSessionRefs()
     */
    public List<Session> getSessionRefs() {
        return sessionRefs;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Scalable#setSessionRefs(java.util.List)
     */
    public void setSessionRefs(List<Session> sessionRefs) {
        checkImmutable();
        this.sessionRefs = sessionRefs;
    }
}
