package com.melbevan.fdt.hmi.transmissionclutch.common;

import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.vehicle.model.Module;

/**
 * @category Abstract Impl
 */
public interface ITransmissionClutchLeakTestAbstractImpl {

	/**
	 * Resolves a module from its module-loader alias number; the number-to-module mapping lies
	 * with the implementation.
	 */
	public Module getModule(final int moduleLoaderAliasNumber);

	public Application getApplication();

	public HmiComplexToolApplication getComplexToolApplication();
	
	public boolean isValidBuildDate();
}
