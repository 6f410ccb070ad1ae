/*
 * Immutable adapter entry holding a vendor id, a product id, an inserted flag and a card name.
 */
package com.melbevan.fdt.vcmii.api.jni;

import com.melbevan.fdt.services.vcmii.AdaptInfoItem;

public class VcmiiAdaptInfoItem implements AdaptInfoItem {
	private final long vid;
	private final long pid;
	private final boolean isInserted;
	private final String name;

	public VcmiiAdaptInfoItem( long v, long p, boolean ins, String n ) {
		// Keeps only the low 32 bits, so an input of -1 is stored as 4294967295.
		vid = v & 0xFFFFFFFFL;
		pid = p & 0xFFFFFFFFL;
		isInserted = ins;
		name = n;
	}

	public long getVid() {
		return vid;
	}

	public long getPid() {
		return pid;
	}

	@Override
	public boolean isInserted() {
		return isInserted;
	}

	public String getCardName() {
		return name;
	}
}
