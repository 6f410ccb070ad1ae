/*
 * Holds two long addresses, physical and response, for FunctionalResponder. Each setter calls
 * checkImmutable before storing.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.FunctionalResponder;

public class FunctionalResponderImpl extends AbstractMdxObject implements FunctionalResponder {

	private static final long serialVersionUID = -6765978542267770168L;

	/**
	 * Both fields default to 0 and accept any long unchanged, with no masking or range check. For
	 * example, 0x7E8 is stored and returned as 2024.
	 */
	private long physicalAddress;
	private long responseAddress;

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.FunctionalResponder#getPhysicalAddress()
	 */
	public long getPhysicalAddress() {
		return physicalAddress;
	}

	public void setPhysicalAddress(long physicalAddress) {
		this.checkImmutable();
		this.physicalAddress = physicalAddress;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.FunctionalResponder#getResponseAddress()
	 */
	public long getResponseAddress() {
		return responseAddress;
	}

	public void setResponseAddress(long responseAddress) {
		this.checkImmutable();
		this.responseAddress = responseAddress;
	}

}
