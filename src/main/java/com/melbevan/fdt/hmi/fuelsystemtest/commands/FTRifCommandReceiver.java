package com.melbevan.fdt.hmi.fuelsystemtest.commands;

import com.melbevan.fdt.hmi.fuelsystemtest.common.InjectorData;

/**
 *
 * RIF commands.
 *
 *
 */
public interface FTRifCommandReceiver {

    /**
     * CYR - update cylinders that have completed RIF with their air fuel ratio
     * status when available
     *
     */
	void paintCylinder(InjectorData cylData);	
}
