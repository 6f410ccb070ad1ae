package com.melbevan.fdt.hmi.core.vehicle;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.GetVehicleData;
import com.melbevan.otx.services.vehicle.command.PopulateApplicationsAndComplexTools;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This utility class provides methods to fetch information about the currently
 * selected vehicle.
 *
 *
 */

public class GetCurrentVehicle {
	private final static transient Logger LOG = LoggerFactory.getLogger(GetCurrentVehicle.class);
	private static VehicleData vehicleData = null;
    
	private GetCurrentVehicle(){
		// Prevent instantiation
	}

	/**
	 * This method returns information about the currently selected vehicle.
	 * @return the vehicle information, or null if it could not be retrieved
	 */
	public static synchronized VehicleData getCurrentVehicle() {
		VehicleData currentVehicle;
		try {
			currentVehicle = getVehicleData();
		} catch (VehicleServiceException e) {
			LOG.error("Problem getting vehicle data failed", e);
			currentVehicle = null;
		}
		return currentVehicle;
    }

	/**
	 * This method sends out a request to the Vehicle Service to get the last selected vehicle data.
	 * @return the vehicle information
	 * @throws VehicleServiceException if an error occurred in the vehicle service
	 */
	public static synchronized VehicleData getVehicleData() throws VehicleServiceException {
		VehicleData data = null;

		// With no invoker, or when the invoke fails, this returns null instead of throwing.
		final CommandInvoker invoker = CommandHelper.getCommandInvoker();

		if (invoker != null) {
			try {
				data = invoker.invoke(new GetVehicleData());
			} catch (final CommandInvokerException ice) {
				LOG.error("GetLastSelectedVehicleData failed", ice);
			}
		}
		return data;
	}

	/**
	 * This method sends out a request to the Vehicle Service to preload the
	 * application and complex tools.
	 */
	public static synchronized void getApplicationsAndComplexTools() {

		final CommandInvoker invoker = CommandHelper.getCommandInvoker();

		try {
			invoker.invoke(new PopulateApplicationsAndComplexTools());
		} catch (VehicleServiceException e) {
			LOG.error("GetApplicationsAndComplexTools failed", e);
		}
	}

}
