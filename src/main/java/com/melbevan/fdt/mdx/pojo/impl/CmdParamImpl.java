package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.CmdParam;
import com.melbevan.etis.runtime.mdx.SequenceOf;
import com.melbevan.etis.runtime.mdx.SubField;

import java.util.List;

/**
 * Holds one command parameter. Each setter calls checkImmutable before the write, so a throw
 * leaves the old value in place.
 */
public class CmdParamImpl extends AbstractMdxObject implements CmdParam {

    private static final long serialVersionUID = -1693261279604912638L;

    private String name;
    private String shortname;
    private String description;
    /**
     * This is a primitive, so an unset size reads as 0. No range check is made here.
     */
    private long byteSize;
    private List<SubField> subField;
    private SequenceOf sequenceOf;
    private String id;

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
     * Gets the value of the shortname property.
     *
     * @return possible object is {@link String }
     */
    public String getShortname() {
        return shortname;
    }

    /**
     * Sets the value of the shortname property.
     *
     * @param value allowed object is {@link String }
     */
    public void setShortname(String value) {
        checkImmutable();
        this.shortname = value;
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

    /**
     * Gets the value of the byteSize property.
     */
    public long getByteSize() {
        return byteSize;
    }

    /**
     * Sets the value of the byteSize property.
     */
    public void setByteSize(long value) {
        checkImmutable();
        this.byteSize = value;
    }

    public List<SubField> getSubFields() {
        return subField;
    }

    /**
     * Delegates to getSubFields, so a subclass that overrides that method changes both names
     * together.
     */
    public List<SubField> getSubField() {
        return getSubFields();
    }

    /**
     * The caller's list is kept as is. Edits made through it later bypass checkImmutable.
     */
    public void setSubField(List<SubField> subField) {
        checkImmutable();
        this.subField = subField;
    }

    public SequenceOf getSequenceOf() {
        return sequenceOf;
    }

    /**
     * Null is accepted and stays null until replaced.
     */
    public void setSequenceOf(SequenceOf sequenceOf) {
        checkImmutable();
        this.sequenceOf = sequenceOf;
    }

    /**
     * Gets the value of the id property.
     *
     * @return possible object is {@link String }
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     *
     * @param value allowed object is {@link String }
     */
    public void setId(String value) {
        checkImmutable();
        this.id = value;
    }

}
