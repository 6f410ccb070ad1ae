package com.melbevan.fdt.hmi.selftestImpl;

import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxManagerSingleton;
import com.melbevan.fdt.hmi.selftest.SelfTestHmiApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Front-end function that asks the toolbox manager singleton to refresh the module screen; its
 * arguments are ignored.
 */
public class RefreshModuleScreenFunctionImpl {

	private static final transient Logger LOG = LoggerFactory.getLogger(RefreshModuleScreenFunctionImpl.class);
	private SelfTestHmiApplication selfTestHmiApplication;

	/**
	 * Instantiates a Refresh Module Screen implementation.
	 * 
	 * 
	 * @param selfTestHmiApplication
	 *            the self test application
	 */
	public RefreshModuleScreenFunctionImpl(SelfTestHmiApplication selfTestHmiApplication) {
		this.selfTestHmiApplication = selfTestHmiApplication;

	}

	/**
	 * This function refreshes the module screen.
	 * 
	 * @return empty string.
	 */
	public Object function(Object[] arguments) {
		LOG.info("Calling Refresh Screen from refresh function");
		ToolboxManagerSingleton.getInstance().refreshModuleScreen();

		// Returns an empty string rather than null as the response.
		return "";
	}
}
