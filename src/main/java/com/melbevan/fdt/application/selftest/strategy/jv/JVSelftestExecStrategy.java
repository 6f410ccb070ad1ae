package com.melbevan.fdt.application.selftest.strategy.jv;

import com.melbevan.etis.vehicle.manufacturer.VehicleManufacturer;
import com.melbevan.fdt.application.selftest.strategy.AbstractSelftestExecStrategy;
import com.melbevan.fdt.application.selftest.strategy.ISelftestExecStrategy;

import java.util.Arrays;
import java.util.List;

/**
 * This abstract class extends
 * {@link com.melbevan.fdt.application.selftest.strategy.AbstractSelftestExecStrategy
 * AbstractSelftestExecStrategy} class
 * 
 *
 */
public abstract class JVSelftestExecStrategy extends AbstractSelftestExecStrategy {

	/**
	 * Arrays.asList gives a fixed-size list, so add or remove throws
	 * UnsupportedOperationException. Callers of getJvManufacturers share this same list.
	 */
	static final List<VehicleManufacturer> JV_MANUFACTURERS = Arrays.asList(VehicleManufacturer.JMC,
			VehicleManufacturer.VW);

	/**
	 * This method returns appropriate implementation of
	 * {@link com.melbevan.fdt.application.selftest.strategy.ISelftestExecStrategy
	 * ISelftestExecStrategy} based on {@link VehicleManufacturer}
	 * 
	 * @param vehicleManufacturer
	 * @return
	 */
	public static ISelftestExecStrategy getStrategy(VehicleManufacturer vehicleManufacturer) {
		// Any manufacturer other than JMC falls through to the VW strategy, including ones not in
		// JV_MANUFACTURERS.
		if (vehicleManufacturer.equals(VehicleManufacturer.VW)) {
			return new VWSelftestExecStrategy();
		}
		if (vehicleManufacturer.equals(VehicleManufacturer.JMC)) {
			return new JMCSelftestExecStrategy();
		}
		// Each call returns a new instance. VW instances hold per-run state, so keep one instance
		// for the whole self-test.
		return new VWSelftestExecStrategy();
	}

	/**
	 * Return the list of JV manufacturers
	 * 
	 * @return List<VehicleManufacturer>
	 */
	public static List<VehicleManufacturer> getJvManufacturers() {
		return JV_MANUFACTURERS;
	}
}
