/*
 * Holds one long value, an id string and a list of Session references behind the NCrTimeout
 * interface. Each setter calls checkImmutable before it assigns, so if that call throws, the field
 * keeps its previous value.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.NCrTimeout;
import com.melbevan.etis.runtime.mdx.Session;

import java.util.List;

public class NCrTimeoutImpl extends AbstractMdxObject implements NCrTimeout {

    private static final long serialVersionUID = 7607148418528825651L;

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
        // The list reference is kept as given and not copied, so later changes the caller makes to
        // it show through getSessionRefs.
        this.sessionRefs = sessionRefs;
    }

}
