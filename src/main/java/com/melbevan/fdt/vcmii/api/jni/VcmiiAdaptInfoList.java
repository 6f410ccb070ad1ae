/*
 * Builds a list of adapter items from parallel arrays plus three flags, and answers whether any
 * adapter is inserted. setData fills the list, and the getters return copies or flags.
 */
package com.melbevan.fdt.vcmii.api.jni;

import com.melbevan.fdt.services.vcmii.AdaptInfoItem;
import com.melbevan.fdt.services.vcmii.AdaptInfoList;

public class VcmiiAdaptInfoList implements AdaptInfoList {
	public void setData(boolean aws, boolean awe, boolean mse, long[] v, long[] p, boolean[] ins, String[] n ) {
		// Initialize variables
		autoWifiSupported  = aws;
		autoWifiEnabled    = awe;
		manualScanEabled   = mse;
		// Items are rebuilt only when all four arrays exist and share one length. Otherwise, or
		// when the length is zero, items keeps its earlier value while the three flags are still
		// replaced.
		if( ( v != null ) &&
			( p != null ) &&
			( ins != null ) &&
			( n != null ) &&
			( v.length == p.length ) &&
			( v.length == ins.length ) &&
			( v.length == n.length ) ) {
			if( v.length > 0 ) {
				items = new AdaptInfoItem[v.length];
				for( int i = 0; i < v.length; i++ ) {
					items[i] = new VcmiiAdaptInfoItem( v[i], p[i], ins[i], n[i] );
				}
			}
		}
	}

	/**
	 * Returns a copy so callers cannot alter the stored array, and an empty array when there are
	 * no items.
	 */
	public AdaptInfoItem getAdaptInfoList()[] {
		return items != null ? items.clone() : new AdaptInfoItem[0];
	}

	private AdaptInfoItem[] items = null;
	private boolean autoWifiSupported = false;
	private boolean autoWifiEnabled = false;
	private boolean manualScanEabled = false;

	public boolean getAutoWifiSupported() {
		return autoWifiSupported;
	}

	public boolean getAutoWifiEnabled() {
		return autoWifiEnabled;
	}

	public boolean getManualScanEnabled() {
		return manualScanEabled;
	}

	public boolean isWifiAdapterConnected() {
		boolean ret = false;
		if (items != null && items.length > 0) {
			for (AdaptInfoItem item : items) {
				// Stops at the first inserted item, so the result is true if any item is inserted
				// and false when none is or the list is empty.
				ret = item.isInserted();
				if (ret) {
					return ret;
				}
			}
		}
		return ret;
	}
}
