/*
 * Holds application details filled by one of four setData overloads, each writing a different
 * subset of fields. Fields an overload skips keep their earlier values. Numeric values pass
 * through a 32-bit mask and an int cast, and getHandle renders the handle as decimal text.
 */
package com.melbevan.fdt.vcmii.api.jni;

import com.melbevan.fdt.services.vcmii.AppPcItem;
import com.melbevan.fdt.services.vcmii.AppPcItem3;

/**
 * Implementation of the AppPcItem and AppPcItem3 callback interfaces
 */
public class VcmiiAppPcItem implements AppPcItem, AppPcItem3 {

	private  String name;
	private  long version;
	private  long date;
	private  long moduleType;
	private  long happ;
	private long handle;
	private String branchName;
	private String appVersion;
	private String appDate;

	/**
	 * Store local data required by the Jni Adapter
	 */
	public void setData( long handle, String name, 
				String version, String branchName, String date, 
				long moduleType, long happ ) {
		// The mask and int cast store the low 32 bits sign-extended, so 0xFFFFFFFF becomes -1.
		this.handle = (int) (handle & 0xFFFFFFFFL);
		this.name    = name;
		this.appVersion = version;
		this.branchName = branchName;
		this.appDate = date;
		this.moduleType = (int) (moduleType & 0xFFFFFFFFL);
		this.happ       = (int) (happ & 0xFFFFFFFFL);
	}

	public void setData( String name, 
		String version, String branchName, String date, 
		long moduleType, long happ ) {
		// There is no handle argument here, so the handle field is re-derived from its current
		// value and stays as before, or zero if it was never set.
		this.handle = (int) (handle & 0xFFFFFFFFL);
		this.name    = name;
		this.appVersion = version;
		this.branchName = branchName;
		this.appDate = date;
		this.moduleType = (int) (moduleType & 0xFFFFFFFFL);
		this.happ       = (int) (happ & 0xFFFFFFFFL);
	}

	/**
	 * Writes the numeric forms of version and date. The string version, branch and date, and the
	 * handle, are left untouched.
	 */
	public void setData( String name, long version, long date, long moduleType, long happ ) {
		this.name    = name;
		this.version = (int) (version & 0xFFFFFFFFL);
		this.date    = (int) (date & 0xFFFFFFFFL);
		this.moduleType = (int) (moduleType & 0xFFFFFFFFL);
		this.happ       = (int) (happ & 0xFFFFFFFFL);
	}

	/**
	 * Touches only name, version and date, so module type and app value stay as they were.
	 */
	public void setData( String name, long version, long date ) {
		this.name    = name;
		this.version = (int) (version & 0xFFFFFFFFL);
		this.date    = (int) (date & 0xFFFFFFFFL);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * {@inheritDoc}
	 */
	public long getVersion() {
       return version;
    }

	/**
	 * {@inheritDoc}
	 */
	public long getDate() {
	    return date;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long gethApp() {
	    return happ;
	}

	/**
	 * {@inheritDoc}
	 */
	public long gethModuleType() {
	    return moduleType;
	}

	public String getHandle() { return handle+""; }
	public String getAppVersion() { return appVersion; }
	public String getBranchName() { return branchName;  }
	public String getAppDate() { return appDate;  }
}
