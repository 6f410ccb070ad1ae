/*
 * Bean implementation of Bs that combines a short value, a string id and a list of Session
 * references, with every setter blocked once the object is immutable.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Bs;
import com.melbevan.etis.runtime.mdx.Session;

import java.util.List;

public class BsImpl extends AbstractMdxObject implements Bs {

    private static final long serialVersionUID = -5005674697288112601L;

    private short value;

    /**
     * Only stored here; whether equals and hashCode use it depends on what
     * ProxyMdxObject.idFeatureGetter reports for this class.
     */
    private String id;

    private List<Session> sessionRefs;

    public short getValue() {
        return value;
    }

    public void setValue(final short value) {
        checkImmutable();
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        checkImmutable();
        this.id = id;
    }

    public List<Session> getSessionRefs() {
        return sessionRefs;
    }

    public void setSessionRefs(final List<Session> sessionRefs) {
        checkImmutable();
        this.sessionRefs = sessionRefs;
    }
    
}
