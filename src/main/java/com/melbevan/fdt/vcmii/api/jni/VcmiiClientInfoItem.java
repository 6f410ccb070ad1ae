/*
 * Holds a client info entry's location, id and file size, fixed at construction and read through
 * getters.
 */
package com.melbevan.fdt.vcmii.api.jni;

import com.melbevan.fdt.services.vcmii.ClientInfoItem;

public class VcmiiClientInfoItem implements ClientInfoItem {
	public VcmiiClientInfoItem( long il, String id, long sz ) {
		// Values are stored as given, without the 32-bit mask that the other classes apply.
		this.infoLocation   = il;
		this.id             = id;
		this.size           = sz;
	}

	private long   infoLocation     = 0;
	private String id               = "";
	private long   size             = 0;

	/** {@inheritDoc} */
	public long getClientInfoLocation() { return infoLocation; }

	/** {@inheritDoc} */
	public String getClientInfoId() { return id; }

	/** {@inheritDoc} */
	public long getFileSize() { return size; }
}
