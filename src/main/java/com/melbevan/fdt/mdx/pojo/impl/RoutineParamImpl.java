/*
 * Describes one routine parameter: a name, short name, description and byte size, a list of
 * sub-fields, an optional SequenceOf, and an id. The sub-field list is exposed under two getter
 * names, getSubFields and getSubField, and both return the same reference. All setters, including
 * the @Override setSequenceOf, call checkImmutable() before writing.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.RoutineParam;
import com.melbevan.etis.runtime.mdx.SequenceOf;
import com.melbevan.etis.runtime.mdx.SubField;

import java.util.List;

public class RoutineParamImpl extends AbstractMdxObject implements RoutineParam {

    private static final long serialVersionUID = 4693515032772536279L;
    
	private String name;
	private String shortname;
	private String description;
	/**
	 * Defaults to 0 until set; nothing here checks it against the sizes of the sub-fields.
	 */
	private long byteSize;
	private List<SubField> subField;
	private SequenceOf sequenceOf;
	private String id;

	public String getName() {
        return this.name;
    }

	public void setName(String name) {
        checkImmutable();
        this.name = name;
    }

	public String getShortname() {
        return this.shortname;
    }

	public void setShortname(String shortname) {
        checkImmutable();
        this.shortname = shortname;
    }

	public String getDescription() {
        return this.description;
    }

	public void setDescription(String description) {
        checkImmutable();
        this.description = description;
    }

	public long getByteSize() {
        return this.byteSize;
    }

	public void setByteSize(long byteSize) {
        checkImmutable();
        this.byteSize = byteSize;
    }

    public List<SubField> getSubFields() {
        return this.subField;
    }

    /**
     * Delegates to getSubFields rather than reading the field directly, so a subclass that
     * overrides getSubFields changes what both names return.
     */
    public List<SubField> getSubField() {
        return this.getSubFields();
    }

	public void setSubField(List<SubField> subField) {
        checkImmutable();
        this.subField = subField;
    }

    @Override
    public SequenceOf getSequenceOf() {
        return this.sequenceOf;
    }

    @Override
    public void setSequenceOf(SequenceOf sequenceOf) {
        checkImmutable();
        this.sequenceOf = sequenceOf;
    }

	public String getId() {
        return this.id;
    }

	public void setId(String id) {
        checkImmutable();
        this.id = id;
    }
}
