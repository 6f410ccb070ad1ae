package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.DepValue;

public class DepValueImpl extends AbstractMdxObject implements DepValue {

    private static final long serialVersionUID = -5799564722937562663L;

    /**
     * The raw string, stored unchanged. Null until set.
     */
    private String value;
    /**
     * This is a primitive, so an unset length reads as 0. It is not checked against value's length
     * or against substringStart.
     */
    private long stringLength;
    private String subFieldOrCdpRef;
    /**
     * Held as a string and never parsed here. Any text, or null, is accepted.
     */
    private String substringStart;

    /**
     * Gets the value of the value property.
     *
     * @return possible object is {@link String }
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     *
     * @param value allowed object is {@link String }
     */
    public void setValue(String value) {
        checkImmutable();
        this.value = value;
    }

    /**
     * Gets the value of the stringLength property.
     */
    public long getStringLength() {
        return stringLength;
    }

    /**
     * Sets the value of the stringLength property.
     */
    public void setStringLength(long value) {
        checkImmutable();
        this.stringLength = value;
    }

    /**
     * Gets the value of the subFieldOrCdpRef property.
     *
     * @return possible object is {@link String }
     */
    public String getSubFieldOrCdpRef() {
        return subFieldOrCdpRef;
    }

    /**
     * Sets the value of the subFieldOrCdpRef property.
     *
     * @param value allowed object is {@link String }
     */
    public void setSubFieldOrCdpRef(String value) {
        checkImmutable();
        this.subFieldOrCdpRef = value;
    }

    /**
     * Gets the value of the substringStart property.
     *
     * @return possible object is {@link String }
     */
    public String getSubstringStart() {
        return substringStart;
    }

    /**
     * Sets the value of the substringStart property.
     *
     * @param value allowed object is {@link String }
     */
    public void setSubstringStart(String value) {
        checkImmutable();
        this.substringStart = value;
    }

}
