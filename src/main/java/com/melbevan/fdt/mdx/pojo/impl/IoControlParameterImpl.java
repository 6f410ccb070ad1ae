/*
 * Holds a name, a description, an id and a one-byte number for IoControlParameter. Each setter
 * calls checkImmutable before assigning.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.IoControlParameter;

public class IoControlParameterImpl extends AbstractMdxObject implements IoControlParameter {

	private static final long serialVersionUID = 7124065193332758380L;

	private String name;
	/**
	 * Java byte is signed, with a range of -128 to 127. A value such as 200 must be passed as
	 * (byte) 200, and getNumber then returns -56. Callers needing the unsigned form mask the
	 * result with & 0xFF.
	 */
	private byte number;
	private String description;
	private String id;

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.IoControlParameter#getName()
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.checkImmutable();
		this.name = name;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.IoControlParameter#getNumber()
	 */
	public byte getNumber() {
		return number;
	}

	public void setNumber(byte number) {
		this.checkImmutable();
		this.number = number;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.IoControlParameter#getDescription()
	 */
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.checkImmutable();
		this.description = description;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.IoControlParameter#getId()
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.checkImmutable();
		this.id = id;
	}

}
