/*
 * Plain holder for FreezeFrameRecordData: one DidsSupportedByFreezeFrame object plus a description
 * and an id string. Each setter runs the inherited checkImmutable before the assignment, so if the
 * check throws, the previous value stays in place. Getters simply return the stored reference.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.DidsSupportedByFreezeFrame;
import com.melbevan.etis.runtime.mdx.FreezeFrameRecordData;

public class FreezeFrameRecordDataImpl extends AbstractMdxObject implements FreezeFrameRecordData {

	private static final long serialVersionUID = -4886467716337990999L;

	/**
	 * Null until setDidsSupportedByFreezeFrame is called. The object passed in is kept by
	 * reference, not copied.
	 */
	private DidsSupportedByFreezeFrame didsSupportedByFreezeFrame;
	private String description;
	private String id;

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.FreezeFrameRecordData#getDidsSupportedByFreezeFrame()
	 */
	public DidsSupportedByFreezeFrame getDidsSupportedByFreezeFrame() {
		return didsSupportedByFreezeFrame;
	}

	public void setDidsSupportedByFreezeFrame(DidsSupportedByFreezeFrame didsSupportedByFreezeFrame) {
		this.checkImmutable();
		this.didsSupportedByFreezeFrame = didsSupportedByFreezeFrame;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.FreezeFrameRecordData#getDescription()
	 */
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.checkImmutable();
		this.description = description;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.FreezeFrameRecordData#getId()
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.checkImmutable();
		this.id = id;
	}

}
