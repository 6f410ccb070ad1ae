package com.melbevan.fdt.hmi.host.measurementemulator;

import com.melbevan.etis.runtime.apps.otx.utils.types.ford.Measurement;
import com.melbevan.etis.runtime.measurement.api.measurement.MeasurementType;
import com.melbevan.etis.runtime.measurement.emulation.command.ClearEmulatedMeasurements;
import com.melbevan.etis.runtime.measurement.emulation.command.SetEmulatedMeasurement;
import com.melbevan.etis.runtime.measurement.emulation.model.EmulatedMeasurement;
import com.melbevan.etis.runtime.measurement.emulation.model.EmulatedMeasurementError;
import com.melbevan.etis.runtime.measurement.emulation.model.EmulatedMeasurementValue;
import com.melbevan.etis.runtime.measurement.emulation.model.MeasurementErrorType;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.CommandInvokerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used by the MeasurementEmulator and the EmulatedMeasurementControlGroup to send out commands through the command invoker.
 */
public class MeasurementEmulatorHelper {
	private final static transient Logger LOG = LoggerFactory
			.getLogger(MeasurementEmulatorHelper.class);


	/**
	 * Call this to request an emulated value for a measurement type.
	 */
	public static void sendSetEmulatedMeasurement(MeasurementType measurementType, double value) {
		// A plain value is wrapped in a Measurement before it is sent.
		Measurement measurement = new Measurement();
		measurement.setValue(value);

		EmulatedMeasurementValue emulatedMeasurement = new EmulatedMeasurementValue(measurement, measurementType);

		// %f prints six decimals, so 12.5 is logged as "12.500000".
		LOG.info(String.format("Changing %s value to \"%f\"", measurementType, value));
		sendSetEmulatedMeasurement(measurementType, emulatedMeasurement);
	}

	
	/**
	 * Call this to request an emulated error for a measurement type.
	 */
	public static void sendSetEmulatedMeasurement(MeasurementType measurementType, MeasurementErrorType measurementErrorType) {
		EmulatedMeasurementError emulatedMeasurementError = new EmulatedMeasurementError(measurementErrorType);

		LOG.info(String.format("Changing %s error type to \"%s\"", measurementType, measurementErrorType));
		sendSetEmulatedMeasurement(measurementType, emulatedMeasurementError);
	}


	/**
	 * Internal use from one of the two public sendSetEmulatedMeasurement() methods.
	 */
	private static void sendSetEmulatedMeasurement(MeasurementType measurementType, EmulatedMeasurement emulatedMeasurementValue) {
		// Both invoker and runtime failures are logged and swallowed, so UI callers never see an
		// exception.
		try {	
			CommandHelper.getCommandInvoker().invoke(new SetEmulatedMeasurement(measurementType, emulatedMeasurementValue));

		}
		catch (CommandInvokerException exception) {
			LOG.error("SetEmulatedMeasurement failed!", exception);
		}
		catch (RuntimeException exception) {
			// Emulation failures are only logged.
			LOG.error("SetEmulatedMeasurement failed!", exception);
		}
	}


	/**
	 * Clears all emulated measurements of all types.
	 */
	public static void sendClearEmulatedMeasurements() {
		// Clears every measurement type at once, not just one.
		try {
			CommandHelper.getCommandInvoker().invoke(new ClearEmulatedMeasurements());
		}
		catch (CommandInvokerException exception) {
			LOG.error("ClearEmulatedMeasurements failed!", exception);
		}
		catch (RuntimeException exception) {
			// Emulation failures are only logged.
			LOG.error("ClearEmulatedMeasurements failed!", exception);
		}
	}
}
