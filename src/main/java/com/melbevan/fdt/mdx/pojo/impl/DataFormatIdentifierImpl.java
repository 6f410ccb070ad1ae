package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.DataFormatIdentifier;

public class DataFormatIdentifierImpl extends AbstractMdxObject implements DataFormatIdentifier {

    private static final long serialVersionUID = 8769443024073280240L;

    private String name;
    /**
     * A short holds -32768..32767. Wider values must be narrowed by the caller before setNumber.
     * An unset number reads as 0.
     */
    private short number;
    private String description;

    /**
     * Gets the value of the name property.
     *
     * @return possible object is {@link String }
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is {@link String }
     */
    public void setName(String value) {
        checkImmutable();
        this.name = value;
    }

    /**
     * Gets the value of the number property.
     */
    public short getNumber() {
        return number;
    }

    /**
     * Sets the value of the number property.
     */
    public void setNumber(short value) {
        // The check runs before the write, so if it throws, the earlier number stays.
        checkImmutable();
        this.number = value;
    }

    /**
     * Gets the value of the description property.
     *
     * @return possible object is {@link String }
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     *
     * @param value allowed object is {@link String }
     */
    public void setDescription(String value) {
        checkImmutable();
        this.description = value;
    }

}
