/*
 * Holds a boolean value and a list of Session objects, read through the
 * PhysicalAddressingSupported interface. Each setter calls checkImmutable before it assigns.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.PhysicalAddressingSupported;
import com.melbevan.etis.runtime.mdx.Session;

import java.util.List;

public class PhysicalAddressingSupportedImpl extends AbstractMdxObject implements PhysicalAddressingSupported {

    private static final long serialVersionUID = -4843526204976057379L;

    private List<Session> sessionRefs;
    private boolean value;

    /**
     * The boolean getter is named isValue, matching the interface. value is false until setValue
     * is called, so an unset value and an explicit false look the same.
     */
    @Override
    public boolean isValue() {
        return value;
    }

    /**
     * @param value the value to set
     */
    public void setValue(boolean value) {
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
