/*
 * Describes one parameter in memory: names and a description, a byte offset and size, its
 * endianness as a ConstraintEndian, a list of SubField entries and an id. Every setter calls
 * checkImmutable before it writes. The sub-field list has two getters, and both return the same
 * stored list.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.ConstraintEndian;
import com.melbevan.etis.runtime.mdx.MemoryParam;
import com.melbevan.etis.runtime.mdx.SubField;

import java.util.List;

public class MemoryParamImpl extends AbstractMdxObject implements MemoryParam {

	private static final long serialVersionUID = -9022546720044621734L;

	private String name;
	private String shortname;
	private String description;
	/**
	 * Offset and size are plain longs with no range check. For offset 4 and size 2 the parameter
	 * covers bytes 4 and 5, an end the caller derives as offset + size - 1.
	 */
	private long byteOffset;
	private long byteSize;
	private ConstraintEndian memoryArchitecture;
	private List<SubField> subField;
	private String id;

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.MemoryParam#getName()
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.checkImmutable();
		this.name = name;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.MemoryParam#getShortname()
	 */
	public String getShortname() {
		return shortname;
	}

	public void setShortname(String shortname) {
		this.checkImmutable();
		this.shortname = shortname;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.MemoryParam#getDescription()
	 */
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.checkImmutable();
		this.description = description;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.MemoryParam#getByteOffset()
	 */
	public long getByteOffset() {
		return byteOffset;
	}

	public void setByteOffset(long byteOffset) {
		this.checkImmutable();
		this.byteOffset = byteOffset;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.MemoryParam#getByteSize()
	 */
	public long getByteSize() {
		return byteSize;
	}

	public void setByteSize(long byteSize) {
		this.checkImmutable();
		this.byteSize = byteSize;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.MemoryParam#getMemoryArchitecture()
	 */
	public ConstraintEndian getMemoryArchitecture() {
		return memoryArchitecture;
	}

	public void setMemoryArchitecture(ConstraintEndian memoryArchitecture) {
		this.checkImmutable();
		this.memoryArchitecture = memoryArchitecture;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.MemoryParam#getSubFields()
	 */
	public List<SubField> getSubFields() {
		// getSubField also reaches the list through this method, so a subclass overriding only
		// getSubFields changes what both accessors return.
		return subField;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.MemoryParam#getSubField()
	 */
	public List<SubField> getSubField() {
		// Delegates instead of reading the field, which keeps the two interface accessors in step.
		// The list returned is the one passed to setSubField, or null if it was never set.
		return getSubFields();
	}

	public void setSubField(List<SubField> subField) {
		this.checkImmutable();
		this.subField = subField;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.MemoryParam#getId()
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.checkImmutable();
		this.id = id;
	}

}
