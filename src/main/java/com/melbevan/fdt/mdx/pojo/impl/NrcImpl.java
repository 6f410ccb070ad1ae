/*
 * Holds a string value and an id, plus a direct reference to a NegativeResponseCode object, so an
 * Nrc entry points at a code object instead of storing a code number. Setters call checkImmutable
 * before they assign.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.NegativeResponseCode;
import com.melbevan.etis.runtime.mdx.Nrc;

public class NrcImpl extends AbstractMdxObject implements Nrc {

    private static final long serialVersionUID = 4861929992610149079L;

    private String value;
    private String id;
    private NegativeResponseCode nrcRef;

    @Override
    public String getValue() {
        return value;
    }

    /**
     * @param value the value to set
     */
    public void setValue(String value) {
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
    public NegativeResponseCode getNrcRef() {
        return nrcRef;
    }

    /**
     * @param nrcRef the nrcRef to set
     */
    public void setNrcRef(NegativeResponseCode nrcRef) {
        checkImmutable();
        // The reference is stored as given. Nothing checks the argument, so null is accepted and
        // getNrcRef then returns null.
        this.nrcRef = nrcRef;
    }

}
