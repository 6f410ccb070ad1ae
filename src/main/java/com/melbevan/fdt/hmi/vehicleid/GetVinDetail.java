/*
 * Exposes a JavaScript function that takes a VIN and a user name and returns a pretty-printed JSON
 * description of that vehicle's last selection. function checks the two arguments and gets the
 * recent VIN usage list from getPreviousVins. For each entry whose VIN and user match, it loads
 * the vehicle through getVehicleByVin, fills a VehicleDetailData and serializes it. Both helpers
 * use the CommandHelper invoker and give empty or null results on failure instead of throwing.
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
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class GetVinDetail.
 */
public class GetVinDetail extends BrowserFunction {

	/** The logger. */
	private static final transient Logger LOG = LoggerFactory.getLogger(GetVinDetail.class);

	/** Name of the JavaScript function. */
	private static final String JS_FUNCTION_NAME = "__fdtVehicleIdGetVinDetail";

	/**
	 * Instantiates a new vehicle id GetVinDetail class.
	 * @param browser the browser
	 */
	public GetVinDetail(final Browser browser) {
		// The superclass constructor installs the function in the browser under JS_FUNCTION_NAME,
		// so page scripts can call it by that name.
		super(browser, JS_FUNCTION_NAME);
		LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.swt.browser.BrowserFunction#function(java.lang.Object[])
	 */
	@Override
	public Object function(final Object[] arguments) {
		LOG.info("Attempting to get previous detail of a VIN...");

		// Empty defaults let a missing or malformed argument pair fall through the isEmpty check
		// below, so the function returns null without calling any service.
		String selectedVin = "";
		String userName = "";
		if ((arguments != null) && (arguments.length == 2) && (arguments[0] != null) && (arguments[1] != null)) {
			selectedVin = (String) arguments[0];
			userName = (String) arguments[1];
		} else {
			LOG.error("Invalid arguments!");
		}
		String jsonString = null;

		if (!selectedVin.isEmpty()) {
			ObjectMapper mapper = new ObjectMapper();
			JsonFactory jf = new JsonFactory();

			try {
				StringWriter sw = new StringWriter();
				JsonGenerator jg = jf.createGenerator(sw);
				jg.useDefaultPrettyPrinter();

				// One generator wraps one writer for the whole loop; an empty usage list or no
				// matching entry leaves jsonString null.
				List<VINUsageData> vinUsages = getPreviousVins();

				for (VINUsageData vinUsage : vinUsages) {
					VehicleDetailData vehicleDetail = new VehicleDetailData();

					String vin = vinUsage.getVin();

					// Both comparisons ignore case, so a selected VIN "1abc" matches a stored
					// "1ABC", but only for the same user.
					if (vin.equalsIgnoreCase(selectedVin) && userName.equalsIgnoreCase(vinUsage.getUser())) {

						VehicleData vehicleData = getVehicleByVin(vin);

						if (vehicleData != null) {
							HmiVehicleInformation hmiVehicleInformation = new HmiVehicleInformation();

							// The vehicle data is loaded into the HMI information object first;
							// the image URI and translated features below are read from that
							// object.
							hmiVehicleInformation.processRequestSuccess(vehicleData);
							HmiVehicleInformation.getImageFile(hmiVehicleInformation);

							Map<VehicleFeatures.FeatureKey, String> translatedFeatures = hmiVehicleInformation.getTranslatedFeatures();

							vehicleDetail.setVin(vin);

							Date lastAcc = vinUsage.getLastAccessed();

							// Both the raw epoch milliseconds and a date string in the default
							// locale and style are stored, giving the page a sortable value and a
							// display value.
							vehicleDetail.setLastAccessedMs(lastAcc.getTime());

							vehicleDetail.setLastAccessed(DateFormat.getDateInstance().format(lastAcc));

							// Joins the model year and the translated vehicle line with a space,
							// e.g. 2020 and X become "2020 X".
							vehicleDetail.setModelYear(vehicleData.getVehicle().getFeatures().getModelYear() + " " +
									translatedFeatures.get(VehicleFeatures.FeatureKey.VEHICLE_LINE));

							vehicleDetail.setUser(vinUsage.getUser());

							vehicleDetail.setTranslatedFeatures(translatedFeatures);

							vehicleDetail.setImageUri(hmiVehicleInformation.getVehicleGraphicURI().toASCIIString());

							mapper.writeValue(jg, vehicleDetail);

							jsonString = sw.toString();

							LOG.info(jsonString);
						}
					}
				}
			} catch (IOException e) {
				// A serialization failure is logged and swallowed; the function then returns
				// whatever was captured before it, possibly null.
				LOG.error("{} failed", JS_FUNCTION_NAME, e);
			}
		}

		return jsonString;
	}

	/**
	 * Gets the previous vins.
	 *
	 * @return the previous vins
	 */
	@SuppressWarnings("unchecked")
	private List<VINUsageData> getPreviousVins() {
		// Starts as an empty list so an absent invoker or a failed command gives the caller an
		// empty loop rather than null.
		List<VINUsageData> previousVins = new ArrayList<VINUsageData>();

		try {
			CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
			if (commandInvoker != null) {
				previousVins = commandInvoker.invoke(new GetLastSelectedVehicles());
			}
		} catch (CommandInvokerException | FdrsRuntimeException e) {
			LOG.error("Get Previous Vins Service Failed!", e);
		}

		return previousVins;
	}

	/**
	 * Get vehicle data by VIN.
	 * @param vin The VIN.
	 * @return VehicleData. null if not available.
	 */
	public static VehicleData getVehicleByVin(String vin) {
		// Stays null when no invoker is available or the command throws; function skips such
		// entries.
		VehicleData vehicleData = null;
		CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		if (commandInvoker != null) {
			try {
				vehicleData = commandInvoker
						.invoke(new GetLastSelectedVehicleData(vin));
			} catch (CommandInvokerException | VehicleServiceException e) {
				LOG.error("GetLastSelectedVehicleData failed", e);
			}
		}
		return vehicleData;
	}
}
