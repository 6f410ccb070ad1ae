/*
 * Holds one VCI application entry with handle, name, version, date, state and licence details.
 * setData replaces all of them at once, and getters read them.
 */
package com.melbevan.fdt.vcmii.api.jni;

import com.melbevan.fdt.services.vcmii.AppVciItem;

public class VcmiiAppVciItem implements AppVciItem {
	public void setData( 
		long handle, 
		String name,
		long version, 
		long date,
		long state,
		String license,
		long licenseState,
		long daysRemaining,
		int timesRemaining ) {
		// Each long argument keeps its low 32 bits, so -1 becomes 4294967295. timesRemaining stays
		// a signed int.
		this.handle         = handle & 0xFFFFFFFFL;
		this.name           = name;
		this.version        = version & 0xFFFFFFFFL;
		this.date           = date & 0xFFFFFFFFL;
		this.state          = state & 0xFFFFFFFFL;
		this.license        = license;
		this.licenseState   = licenseState & 0xFFFFFFFFL;
		this.daysRemaining  = daysRemaining & 0xFFFFFFFFL;
		this.timesRemaining = timesRemaining;
	}

	/**
	 * Defaults are zero and empty strings, so before setData the string getters return "" rather
	 * than null. After setData they return whatever the caller passed.
	 */
	private long handle   = 0;
	private String name   = "";
	private long version  = 0;
	private long date     = 0;
	private long state    = 0;
	private String license = "";
	private long licenseState = 0;
	private long daysRemaining = 0;
	private int timesRemaining = 0;

	/** {@inheritDoc} */
	public long getApp() { return handle; }

	/** {@inheritDoc} */
	@Override
	public String getName() { return name; }

	/** {@inheritDoc} */
	public long getAppVersion() { return version; }

	/** {@inheritDoc} */
	public long getAppDate() { return date; }

	/** {@inheritDoc} */
	public long getState() { return state; }

	/** {@inheritDoc} */
	public String getLicense() { return license; }

	/** {@inheritDoc} */
	public long getLicenseState() { return licenseState; }

	/** {@inheritDoc} */
	public long getDaysRemaining() { return daysRemaining; }

	/** {@inheritDoc} */
	public int getTimesRemaining() { return timesRemaining; }
}
