/*
 * Stores an application's handle, name, version, branch, date, module type and app value from
 * setData and exposes them through getters. The handle getter returns the number as text.
 */
package com.melbevan.fdt.vcmii.api.jni;

import com.melbevan.fdt.services.vcmii.AppPcItem3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the AppPcItem3 callback interface
 */
public class VcmiiAppPc3Item implements AppPcItem3 {
	private static final Logger LOG = LoggerFactory.getLogger(VcmiiAppPcItem.class);

	private  String name;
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
		// Masking and then casting to int keeps the low 32 bits as a signed value that widens back
		// to long, so 0xFFFFFFFF is stored as -1 and 0x80000000 as -2147483648.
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
		// This overload takes no handle, so the handle is recomputed from the field and keeps
		// whatever an earlier call stored, or zero if none did.
		this.handle = (int) (handle & 0xFFFFFFFFL);
		this.name    = name;
		this.appVersion = version;
		this.branchName = branchName;
		this.appDate = date;
		this.moduleType = (int) (moduleType & 0xFFFFFFFFL);
		this.happ       = (int) (happ & 0xFFFFFFFFL);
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
	public long gethApp() {
	    return happ;
	}

	/**
	 * {@inheritDoc}
	 */
	public long gethModuleType() {
	    return moduleType;
	}

	/**
	 * Concatenation turns the long into decimal text, so a handle of 42 gives "42".
	 */
	public String getHandle() { return handle+""; }
	public String getAppVersion() { return appVersion; }
	public String getBranchName() { return branchName;  }
	public String getAppDate() { return appDate;  }
}
