package com.melbevan.fdt.hmi.core.application.bootstrap;

/**
 * Defines custom behavior for launching the OTX bundle. When one is set on the
 * {@link FdtApplicationLauncher}, it is used in place of the default launch.
 */
public interface FdtCustomOtxLauncher {
	
	/**
	 * Application id supplied by the custom launcher.
	 */
	public String customGetApplicationId();
	public void customLaunchOtxBundle();
}
