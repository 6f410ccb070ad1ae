/*
 * Holds one application entry whose version, branch and date are strings, all set together by
 * setData.
 */
package com.melbevan.fdt.vcmii.api.jni;

import com.melbevan.fdt.services.vcmii.AppVciItem2;

public class VcmiiAppVciItem2 implements AppVciItem2 {

	public void setData( 
		long handle,
		String name,
		String version,
		String branchName,
		String date,
		long state){
		// Handle and state keep their low 32 bits, so -1 reads back as 4294967295.
		this.handle = handle & 0xFFFFFFFFL;
		this.name = name;
		this.version = version;
		this.branchName = branchName;
		this.date = date;
		this.state = state & 0xFFFFFFFFL;
		}

	/**
	 * Fields start as zero and empty strings until setData runs.
	 */
	private long handle = 0;
	private String name = "";
	private String version = "";
	private String branchName = "";
	private String date = "";
	private long state = 0;
	
	public long getApp() { return handle; }
	public String getName() { return name; }
	public String getAppVersion() { return version; }
	public String getBranchName() { return branchName; }
	public String getAppDate() { return date; }
	public long getState() { return state; }
	
}
