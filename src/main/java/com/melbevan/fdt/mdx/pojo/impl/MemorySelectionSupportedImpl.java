/*
 * Holds a name, a description and a short number for MemorySelectionSupported. Each setter calls
 * checkImmutable before it assigns.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.MemorySelectionSupported;

public class MemorySelectionSupportedImpl extends AbstractMdxObject implements MemorySelectionSupported {

	private static final long serialVersionUID = -3058854608997042172L;

	private String name;
	/**
	 * short is signed 16-bit, with a range of -32768 to 32767. Any unsigned byte value such as 255
	 * fits without wrapping. Larger values need a cast: (short) 40000 reads back as -25536.
	 */
	private short number;
	private String description;

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.MemorySelectionSupported#getName()
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.checkImmutable();
		this.name = name;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.MemorySelectionSupported#getNumber()
	 */
	public short getNumber() {
		return number;
	}

	public void setNumber(short number) {
		this.checkImmutable();
		this.number = number;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.MemorySelectionSupported#getDescription()
	 */
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.checkImmutable();
		this.description = description;
	}

}
