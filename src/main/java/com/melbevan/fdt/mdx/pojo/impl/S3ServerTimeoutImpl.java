/*
 * Stores a long value together with a list of sessions, and every write first passes through the
 * inherited checkImmutable() call. Getters return the stored value or list reference directly, and
 * this class makes no copy.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.S3ServerTimeout;
import com.melbevan.etis.runtime.mdx.Session;

import java.util.List;

/**
 * Implementation of the POJO
 */
public class S3ServerTimeoutImpl extends AbstractMdxObject implements S3ServerTimeout {
    
    private static final long serialVersionUID = 3622460898618022691L;
    /**
     * A primitive, so it reads 0 until setValue is called, and any long, negative included, is
     * accepted unchanged.
     */
    private long value;
    private List<Session> sessionRefs;
    
    /**
     * @see com.melbevan.etis.runtime.mdx.S3ServerTimeout#getValue()
     */
    public long getValue() {
        return value;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.S3ServerTimeout#setValue(long)
     */
    public void setValue(long value) {
        checkImmutable();
        this.value = value;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.S3ServerTimeout#getSessionRefs()
     */
    public List<Session> getSessionRefs() {
        return sessionRefs;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.S3ServerTimeout#setSessionRefs(java.util.List)
     */
    public void setSessionRefs(List<Session> sessionRefs) {
        checkImmutable();
        this.sessionRefs = sessionRefs;
    }
}
