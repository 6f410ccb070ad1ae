package com.melbevan.fdt.hmi.core.application.swt;

import com.melbevan.fdt.hmi.core.application.HmiApplication;

/**
 * Implementation of {@link HmiApplication} for the SWT framework.
 */
public abstract class SwtApplication extends HmiApplication {
	
	/**
	 * Always reports not running unless a subclass overrides it.
	 */
	public Boolean isRunning() {
		return false;
	}
}
