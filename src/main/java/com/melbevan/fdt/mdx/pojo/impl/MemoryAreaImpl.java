/*
 * Describes one memory region: names and a description, a start address and a byte size, the
 * MemoryAccessParameters for the region, the MemoryParam entries inside it, and the Dependency
 * references it carries. MemoryAreasImpl holds a list of such MemoryArea objects. Every setter
 * calls checkImmutable before assigning, and lists and sub-objects are stored and returned by
 * reference.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Dependency;
import com.melbevan.etis.runtime.mdx.MemoryAccessParameters;
import com.melbevan.etis.runtime.mdx.MemoryArea;
import com.melbevan.etis.runtime.mdx.MemoryParam;

import java.util.List;

public class MemoryAreaImpl extends AbstractMdxObject implements MemoryArea {

	private static final long serialVersionUID = -2155701852198783849L;

	private String name;
	private String shortname;
	private String description;
	/**
	 * Start address and size are separate longs, and nothing here computes an end. For a region at
	 * 0x1000 of 0x200 bytes, the last byte is at 0x11FF, which callers work out themselves as
	 * start + size - 1.
	 */
	private long startAddress;
	private long byteSize;
	private MemoryAccessParameters accessParameters;
	/**
	 * Each MemoryParam carries its own byteOffset and byteSize. Nothing here compares them with
	 * this area's byteSize.
	 */
	private List<MemoryParam> memoryParam;
	/**
	 * The Dependency references are kept as the given list object, not copied, and are null until
	 * setDepRef runs.
	 */
	private List<Dependency> depRef;
	private String id;

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.MemoryArea#getName()
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.checkImmutable();
		this.name = name;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.MemoryArea#getShortname()
	 */
	public String getShortname() {
		return shortname;
	}

	public void setShortname(String shortname) {
		this.checkImmutable();
		this.shortname = shortname;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.MemoryArea#getDescription()
	 */
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.checkImmutable();
		this.description = description;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.MemoryArea#getStartAddress()
	 */
	public long getStartAddress() {
		return startAddress;
	}

	public void setStartAddress(long startAddress) {
		this.checkImmutable();
		this.startAddress = startAddress;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.MemoryArea#getByteSize()
	 */
	public long getByteSize() {
		return byteSize;
	}

	public void setByteSize(long byteSize) {
		this.checkImmutable();
		this.byteSize = byteSize;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.MemoryArea#getAccessParameters()
	 */
	public MemoryAccessParameters getAccessParameters() {
		return accessParameters;
	}

	public void setAccessParameters(MemoryAccessParameters accessParameters) {
		this.checkImmutable();
		this.accessParameters = accessParameters;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.MemoryArea#getMemoryParam()
	 */
	public List<MemoryParam> getMemoryParam() {
		return memoryParam;
	}

	public void setMemoryParam(List<MemoryParam> memoryParam) {
		this.checkImmutable();
		this.memoryParam = memoryParam;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.MemoryArea#getDepRef()
	 */
	public List<Dependency> getDepRef() {
		return depRef;
	}

	public void setDepRef(List<Dependency> depRef) {
		this.checkImmutable();
		this.depRef = depRef;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.MemoryArea#getId()
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.checkImmutable();
		this.id = id;
	}

}
