/*
 * Gives the page a JavaScript function that lists the diagnostic sessions of the current vehicle
 * as a pretty-printed JSON array, with one HistorySession per calendar day. The page passes one
 * filter text, and the translated "all" label turns into a null filter. GetSessionKeys is run
 * through the command invoker for the vehicle's VIN. The returned keys are collapsed by their
 * medium-format date string before serialising.
 */
package com.melbevan.fdt.hmi.vehicleid;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.etis.vehicle.beans.Vehicle;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.session.SessionException;
import com.melbevan.otx.services.session.SessionKey;
import com.melbevan.otx.services.session.command.GetSessionKeys;
import com.melbevan.otx.services.vehicle.VehicleData;

import java.io.IOException;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class GetHistorySessions.
 */
public class GetHistorySessions extends BrowserFunction {

	/** LOG is a handle to the logging framework.    */
	private static final transient Logger LOG = LoggerFactory.getLogger(GetHistorySessions.class);
	/** JS_FUNCTION_NAME is the name of this function inside java script.    */
	private static final String JS_FUNCTION_NAME = "__fdtGetHistorySessions";

	/**
	 * Instantiates a new gets the history sessions.
	 *
	 * @param browser the browser
	 */
	public GetHistorySessions(final Browser browser) {
		super(browser, JS_FUNCTION_NAME);
		LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.browser.BrowserFunction#function(java.lang.Object[])
	 */
	@Override
	public Object function(final Object[] arguments) {
		LOG.info("Attempting to get Selected vehicle history sessions...");
		String jsonString = null;

		// Exactly one non-null argument is required; otherwise null is returned.
		if (arguments != null && arguments.length == 1 && arguments[0] != null) {
			// NOTICE: Get filter from the properties?
			String userFilter = null;

			userFilter = (String) arguments[0];
			
			// "all" is selected filter -> Set filter to null (to let the getter do the filtering)
			String all = Translator.getMessage("toolbox.all");
			if (userFilter != null && userFilter.equals(all)) {
				userFilter = null;
			}
			
			final ObjectMapper mapper = new ObjectMapper();
			final JsonFactory jf = new JsonFactory();

			// No current vehicle means no JSON and a null result.
			final VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
			if (vehicleData != null) {
				final Vehicle vehicle = vehicleData.getVehicle();
				final String vin = vehicle.getVin().getVin();

				try {
					// Insertion order is kept, so the days in the output follow the order of the
					// session list the invoker returns.
					Map<String, HistorySession> sessions = new LinkedHashMap<String, HistorySession>();

					final StringWriter sw = new StringWriter();
					final JsonGenerator jg = jf.createGenerator(sw);
					jg.useDefaultPrettyPrinter();

					final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
					// Without an invoker the map stays empty and an empty JSON array is still
					// returned, not null.
					if (commandInvoker != null) {
						List<SessionKey> sessionList = commandInvoker.invoke(new GetSessionKeys(vin, userFilter));
						
						//Loop through sorted result and create a map of Sessions grouped by date. 
						for(SessionKey key: sessionList) {
							Date date = key.getCreationDate();
							// Days are told apart by the default locale's medium date text, which
							// is computed in the default time zone.
							DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
							String formattedDate = df.format(date);
							// Only the first key of each day is kept: keys on day A, day A and day
							// B give two entries, each carrying the creation date of the first key
							// seen for that day.
							if (!sessions.containsKey(formattedDate)) { 
								sessions.put(formattedDate, new HistorySession(vin, date, false));
							}
						}
					}
					mapper.writeValue(jg, sessions.values());
					jsonString = sw.toString();

				} catch (SessionException e) {
					// On either exception jsonString stays null.
					LOG.error("GetSessions failed", e);
				} catch (IOException e) {
					LOG.error("{} failed", JS_FUNCTION_NAME, e);
				}
			}
		}

		return jsonString;
	}
}
