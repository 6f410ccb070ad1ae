package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.MemoryArea;
import com.melbevan.etis.runtime.mdx.MemoryAreas;

import java.util.List;

/**
 * Wraps the list of MemoryArea objects; order and duplicates are kept exactly as the caller's list
 * has them.
 */
public class MemoryAreasImpl extends AbstractMdxObject implements MemoryAreas {

	private static final long serialVersionUID = 4515877942076507204L;

	private List<MemoryArea> memoryArea;

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.MemoryAreas#getMemoryArea()
	 */
	public List<MemoryArea> getMemoryArea() {
		return memoryArea;
	}

	/**
	 * Stores the list itself, not a copy.
	 */
	public void setMemoryArea(List<MemoryArea> memoryArea) {
		this.checkImmutable();
		this.memoryArea = memoryArea;
	}

}
