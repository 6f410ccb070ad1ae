package com.melbevan.fdt.services.vcmii;

import com.melbevan.fdt.services.vcmii.core.ModuleState;

/**
 * Contains information about a Vehicle Control Module (VCM) device on the network.
 * 
 * 
 *
 */
public interface VciItem {

	/**
	 * 
	 * @return VCM module state
	 */
	public ModuleState getModuleState();

	/**
	 * 
	 * @return The ASCII description of the VCM
	 */
	public String getModuleName();

	/**
	 * 
	 * @return The VCM identifier
	 */
	public long getSerialNumber();

	/**
	 * 
	 * @return VCM Interface type
	 */
	public long getVciInterface();

	/**
	 * 
	 * @return VCM type
	 */
	public long getModuleType();

}
