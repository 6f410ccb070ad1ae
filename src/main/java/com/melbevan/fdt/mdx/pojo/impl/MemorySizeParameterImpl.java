/*
 * Holds a minimum and a maximum memory size as longs for MemorySizeParameter. Each setter calls
 * checkImmutable before storing.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.MemorySizeParameter;

public class MemorySizeParameterImpl extends AbstractMdxObject implements MemorySizeParameter {

	private static final long serialVersionUID = -7989003121782889209L;

	/**
	 * Both fields default to 0 and are set separately. This class never compares them, so min 10
	 * with max 5 is stored as given, and any ordering between them is left to the caller to check.
	 */
	private long minMemorySizeParameter;
	private long maxMemorySizeParameter;

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.MemorySizeParameter#getMinMemorySizeParameter()
	 */
	public long getMinMemorySizeParameter() {
		return minMemorySizeParameter;
	}

	public void setMinMemorySizeParameter(long minMemorySizeParameter) {
		this.checkImmutable();
		this.minMemorySizeParameter = minMemorySizeParameter;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.MemorySizeParameter#getMaxMemorySizeParameter()
	 */
	public long getMaxMemorySizeParameter() {
		return maxMemorySizeParameter;
	}

	public void setMaxMemorySizeParameter(long maxMemorySizeParameter) {
		this.checkImmutable();
		this.maxMemorySizeParameter = maxMemorySizeParameter;
	}

}
