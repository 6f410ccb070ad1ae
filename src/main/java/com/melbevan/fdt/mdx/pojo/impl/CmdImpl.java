package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Cmd;
import com.melbevan.etis.runtime.mdx.CmdAccessParameters;
import com.melbevan.etis.runtime.mdx.CmdType;
import com.melbevan.etis.runtime.mdx.Dependency;
import com.melbevan.etis.runtime.mdx.SubField;

import java.util.List;

/**
 * Holds one Cmd's fields. Every setter calls checkImmutable before it writes, so if that call
 * throws, the field keeps its earlier value.
 */
public class CmdImpl extends AbstractMdxObject implements Cmd {

    /**
     * Java serialization matches this id against the stream. Changing it makes data written under
     * a different id fail to read back.
     */
    private static final long serialVersionUID = 1454545414573976687L;

    private String name;
    private String shortname;
    /**
     * This is a primitive, so an unset number reads as 0 and cannot be told apart from an explicit
     * 0.
     */
    private int number;
    private String description;
    /**
     * Also defaults to 0. No sign or range check is made on it here.
     */
    private long byteSize;
    private CmdType cmdType;
    private CmdAccessParameters accessParameters;
    private List<SubField> subField;
    private String audience;
    private List<Dependency> depRef;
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
        // Must stay ahead of the assignment; moving it after would let a rejected call still
        // change the field.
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
     * Gets the value of the number property.
     */
    public int getNumber() {
        return number;
    }

    /**
     * Sets the value of the number property.
     */
    public void setNumber(int value) {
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

    /**
     * Gets the value of the cmdType property.
     *
     * @return possible object is {@link CmdType }
     */
    public CmdType getCmdType() {
        return cmdType;
    }

    /**
     * Sets the value of the cmdType property.
     *
     * @param value allowed object is {@link CmdType }
     */
    public void setCmdType(CmdType value) {
        checkImmutable();
        this.cmdType = value;
    }

    /**
     * Gets the value of the accessParameters property.
     *
     * @return possible object is {@link CmdAccessParameters }
     */
    public CmdAccessParameters getAccessParameters() {
        return accessParameters;
    }

    /**
     * Sets the value of the accessParameters property.
     *
     * @param value allowed object is {@link CmdAccessParameters }
     */
    public void setAccessParameters(CmdAccessParameters value) {
        checkImmutable();
        this.accessParameters = value;
    }

    /**
     * Reads the same field as getSubField, so both names always return the same list.
     */
    public List<SubField> getSubFields() {
        return subField;
    }

    public List<SubField> getSubField() {
        return subField;
    }

    /**
     * The list is kept by reference, not copied. Later changes made through the caller's list show
     * up here without passing checkImmutable.
     */
    public void setSubField(List<SubField> subField) {
        checkImmutable();
        this.subField = subField;
    }

    /**
     * Gets the value of the audience property.
     *
     * @return possible object is {@link String }
     */
    public String getAudience() {
        return audience;
    }

    /**
     * Sets the value of the audience property.
     *
     * @param value allowed object is {@link String }
     */
    public void setAudience(String value) {
        checkImmutable();
        this.audience = value;
    }

    public List<Dependency> getDepRef() {
        return depRef;
    }

    /**
     * Stored by reference like the sub-field list. Null is accepted and is what the getter returns
     * until this is set.
     */
    public void setDepRef(List<Dependency> depRef) {
        checkImmutable();
        this.depRef = depRef;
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
