/*
 * Carries one application status report: handle, status, error number, component progress,
 * timeouts and name, all set together by setData.
 */
package com.melbevan.fdt.vcmii.api.jni;

import com.melbevan.fdt.services.vcmii.AppStatus;

public class VcmiiAppStatus implements AppStatus {
	public void setData( 
		long handle, 
		long status, 
		int  errNo,
		long compNo, 
		long totalCompNo, 
		long compTimeout, 
		long totalTimeout,
		String name ) {
		// The handle is kept exactly as given, with its sign and high bits included.
		this.handle = handle;
		// Status, the component counts and the timeouts keep only their low 32 bits, so -1 reads
		// back as 4294967295. The error number stays a signed int.
		this.status = status & 0xFFFFFFFFL;
		this.errorNo = errNo;
		this.compNo = compNo & 0xFFFFFFFFL;
		this.totalCompNo = totalCompNo & 0xFFFFFFFFL;
		this.compTimeout = compTimeout & 0xFFFFFFFFL;
		this.totalTimeout = totalTimeout & 0xFFFFFFFFL;
		this.name = name;
	}
	
	/**
	 * Fields stay at Java defaults, zero or null, until setData runs.
	 */
	private long handle;
	private long status;
	private int  errorNo;
	private long compNo;
	private long totalCompNo;
	private long compTimeout;
	private long totalTimeout;
	private String name;

	/** {@inheritDoc} */
	@Override
	public long getHandle() { return handle; }

	/** {@inheritDoc} */
	public long getStatus() { return status; }

	/** {@inheritDoc} */
	public int getErrorNumber() { return errorNo; }

	/** {@inheritDoc} */
	public long getComponentNumber() { return compNo; }

	/** {@inheritDoc} */
	public long getTotalNumberOfComponents() { return totalCompNo; }

	/** {@inheritDoc} */
	public long getComponentTimeout() { return compTimeout; }

	/** {@inheritDoc} */
	@Override
	public long getTotalTimeout() { return totalTimeout; }

	public String getName() { return name; }
}
