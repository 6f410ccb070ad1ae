package com.melbevan.fdt.services.vcmii.device;

import com.melbevan.fdt.services.vcmii.core.ErrorCode;

/**
 * Installation status
 */
public interface InstallStatus {
	/**
	 * Returns the installation progress in percent.
	 *
	 * @return the progress in percent
	 */
	long getProgress();

	/**
	 * Returns the component name currently being installed.
	 *
	 * @return the component name
	 */
	String getComponentName();

	/**
	 * Returns the number of components installed so far.
	 *
	 * @return the number of components installed
	 */
	long getComponentsInstalled();

	/**
	 * Returns the total number of components that will be installed.
	 *
	 * @return the total number of components
	 */
	long getTotalComponents();

	/**
	 * Returns the total installation timeout.
	 *
	 * @return the total installation timeout
	 */
	long getTotalTimeout();

	/**
	 * Returns the timeout of the component being installed.
	 *
	 * @return the component timeout
	 */
	long getComponentTimeout();

	/**
	 * Returns the installation error code, if any
	 */
	ErrorCode getError();
}
