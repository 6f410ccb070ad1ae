/*
 * Groups four access descriptors for a memory area: readable, writeable, downloadable and
 * uploadable, each of its own type. Each setter calls checkImmutable before storing. Getters
 * return the stored object, which is null for any access kind that was never set.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Downloadable;
import com.melbevan.etis.runtime.mdx.MemoryAccessParameters;
import com.melbevan.etis.runtime.mdx.ReadableType;
import com.melbevan.etis.runtime.mdx.Uploadable;
import com.melbevan.etis.runtime.mdx.Writeable;

public class MemoryAccessParametersImpl extends AbstractMdxObject implements MemoryAccessParameters {

	private static final long serialVersionUID = -8997549813974911727L;

	/**
	 * The four fields are independent. Setting one does not clear or derive another, so an object
	 * can carry any mix of them. A null here means only that the matching setter was not called.
	 */
	private ReadableType readable;
	private Writeable writeable;
	private Downloadable downloadable;
	private Uploadable uploadable;

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.MemoryAccessParameters#getReadable()
	 */
	public ReadableType getReadable() {
		return readable;
	}

	public void setReadable(ReadableType readable) {
		this.checkImmutable();
		this.readable = readable;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.MemoryAccessParameters#getWriteable()
	 */
	public Writeable getWriteable() {
		return writeable;
	}

	public void setWriteable(Writeable writeable) {
		this.checkImmutable();
		this.writeable = writeable;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.MemoryAccessParameters#getDownloadable()
	 */
	public Downloadable getDownloadable() {
		return downloadable;
	}

	public void setDownloadable(Downloadable downloadable) {
		this.checkImmutable();
		this.downloadable = downloadable;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.MemoryAccessParameters#getUploadable()
	 */
	public Uploadable getUploadable() {
		return uploadable;
	}

	public void setUploadable(Uploadable uploadable) {
		this.checkImmutable();
		this.uploadable = uploadable;
	}

}
