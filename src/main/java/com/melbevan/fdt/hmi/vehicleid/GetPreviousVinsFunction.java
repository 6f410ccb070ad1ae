/*
 * Gives the page a JavaScript function that returns the recently selected vehicles as a
 * pretty-printed JSON array of VehicleDetailData. GetLastSelectedVehicles supplies usage records
 * with VIN, user and last-access time. For each record, getVehicleByVin fetches the stored vehicle
 * data, and HmiVehicleInformation turns it into translated features and a graphic URI. The filled
 * detail objects are written in the reverse of the order the records arrived. Lookups that fail
 * with the caught exceptions are logged and yield fewer or no entries.
 */
package com.melbevan.fdt.hmi.vehicleid;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.etis.vehicle.beans.VehicleFeatures;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.vehicle.HmiVehicleInformation;
import com.melbevan.otx.command.exception.FdrsRuntimeException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.vehicle.VINUsageData;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.GetLastSelectedVehicleData;
import com.melbevan.otx.services.vehicle.command.GetLastSelectedVehicles;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;

import java.io.IOException;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class GetPreviousVinsFunction.
 */
class GetPreviousVinsFunction extends BrowserFunction {

	/**
	 * LOG is a handle to the logging framework.
	 */
	private static final transient Logger LOG = LoggerFactory.getLogger(GetPreviousVinsFunction.class);
	/**
	 * JS_FUNCTION_NAME is the name of this function inside java script.
	 */
	private static final String JS_FUNCTION_NAME = "__fdtVehicleIdGetPreviousVins";

	/**
	 * Instantiates a new GetPreviousVins function.
	 *
	 * @param browser the browser
	 */
	public GetPreviousVinsFunction(final Browser browser) {
		super(browser, JS_FUNCTION_NAME);
		LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.browser.BrowserFunction#function(java.lang.Object[])
	 */
	@Override
	public Object function(final Object[] arguments) {
		LOG.debug("Attempting to get previous VINs...");
		// vehiclesInServiceOrder collects vehicles in service order, and previousVehicles receives
		// them reversed.
		List<VehicleDetailData> previousVehicles = new ArrayList<VehicleDetailData>();
		List<VehicleDetailData> vehiclesInServiceOrder = new ArrayList<VehicleDetailData>();
		List<Date> previousVehiclesDate = new ArrayList<Date>();
		String jsonString = null;
		
		final ObjectMapper mapper = new ObjectMapper();
		final JsonFactory jf = new JsonFactory();

		try {
			final StringWriter sw = new StringWriter();
			final JsonGenerator jg = jf.createGenerator(sw);
			jg.useDefaultPrettyPrinter();
			
			// An empty list here, whether from no history or a caught failure, leads to an empty
			// JSON array.
			final List<VINUsageData> vinUsages = getPreviousVins();

			for (VINUsageData vinUsage : vinUsages) {
				VehicleDetailData vehicleDetail = new VehicleDetailData();
				final String vin = vinUsage.getVin();
				
				final VehicleData vehicleData = getVehicleByVin(vin);
				// A VIN whose vehicle data cannot be fetched is skipped entirely, so the output
				// can hold fewer entries than there are usage records.
				if (vehicleData!=null) {
					HmiVehicleInformation hmiVehicleInformation = new HmiVehicleInformation();
					// The vehicle data is processed into hmiVehicleInformation first; the
					// translated features and the graphic URI are read from it only afterwards.
					hmiVehicleInformation.processRequestSuccess(vehicleData);
					HmiVehicleInformation.getImageFile(hmiVehicleInformation );
					Map<VehicleFeatures.FeatureKey, String> translatedFeatures = hmiVehicleInformation.getTranslatedFeatures();
					
					vehicleDetail.setVin(vin);
					Date lastAccessed = vinUsage.getLastAccessed();
					// The display text uses the default locale's date format, while the
					// millisecond value below keeps the exact time in a form that does not depend
					// on locale.
					vehicleDetail.setLastAccessed(DateFormat.getDateInstance().format(lastAccessed));
					
					long lastAccessedMs = lastAccessed.getTime();
					vehicleDetail.setLastAccessedMs(lastAccessedMs);
	
					// Joins model year and translated vehicle line with a space, e.g. year 2020
					// and line "Xyz" give "2020 Xyz".
					vehicleDetail.setModelYear(vehicleData.getVehicle().getFeatures().getModelYear() + " " + translatedFeatures.get(VehicleFeatures.FeatureKey.VEHICLE_LINE));
					vehicleDetail.setUser(vinUsage.getUser());
					vehicleDetail.setTranslatedFeatures(translatedFeatures);
					vehicleDetail.setImageUri(hmiVehicleInformation.getVehicleGraphicURI().toASCIIString());
					vehiclesInServiceOrder.add(vehicleDetail);
					previousVehiclesDate.add(vinUsage.getLastAccessed());
					
				}
			}
			Collections.sort(previousVehiclesDate);
			
		    // Walks the collected list backwards, so entries A, B, C come out as C, B, A.
		    for(int i=vehiclesInServiceOrder.size()-1;i>=0;i--)
		    {
		    	previousVehicles.add(vehiclesInServiceOrder.get(i));
		    }
						
			// On success the JSON is also logged at debug level.
			mapper.writeValue(jg, previousVehicles);
			jsonString = sw.toString();
			LOG.debug(jsonString);

		} catch (IOException e) {
			// jsonString stays null after an IOException.
			LOG.error("{} failed", JS_FUNCTION_NAME, e);
		}

		return jsonString;
	}
	

	/**
	 * Gets the usage data of the previously selected VINs.
	 *
	 * @return List of VinUsageData object.
	 */
	private List<VINUsageData> getPreviousVins() {
		List<VINUsageData> previousVins = new ArrayList<VINUsageData>();
		try {
			final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
			// On either caught exception the empty list created above is returned.
			previousVins = commandInvoker.invoke(new GetLastSelectedVehicles());
		} catch (CommandInvokerException | FdrsRuntimeException e) {
			LOG.error("Get Previous Vins Service Failed!", e);
		}

		return previousVins;
	}

    /**
     * Gets the vehicle by vin.
     *
     * @param vin the vin
     * @return the vehicle by vin; null in case of an exception
     */
    public static VehicleData getVehicleByVin(final String vin) {
        // Null is returned when no invoker is available or the command fails, so callers must
        // check for null as function does.
        VehicleData vehicleData = null;
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
			try {
				vehicleData = commandInvoker.invoke(new GetLastSelectedVehicleData(vin));
			} catch (CommandInvokerException | VehicleServiceException e) {
				LOG.error("GetLastSelectedVehicleData failed", e);
			}
        }

        return vehicleData;
    }

}
