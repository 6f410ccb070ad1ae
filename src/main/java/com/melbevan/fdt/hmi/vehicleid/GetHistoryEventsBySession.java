/*
 * Gives the page a JavaScript function that returns the events of one diagnostic session of the
 * current vehicle as pretty-printed JSON. The page passes a filter text and the session's creation
 * time in milliseconds. The VIN from GetCurrentVehicle and that time form a SessionKey, and the
 * command invoker runs RetrieveEvents for it. Each Event is wrapped in a HistoryEvent before the
 * list is serialised.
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
import com.melbevan.otx.services.session.command.RetrieveEvents;
import com.melbevan.otx.services.session.feedback.model_.fdrs.Event;
import com.melbevan.otx.services.vehicle.VehicleData;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class GetHistoryEventsBySession.
 */
public class GetHistoryEventsBySession extends BrowserFunction {

	/** LOG is a handle to the logging framework.    */
	private static final transient Logger LOG = LoggerFactory.getLogger(GetHistoryEventsBySession.class);
	/** JS_FUNCTION_NAME is the name of this function inside java script.    */
	private static final String JS_FUNCTION_NAME = "__fdtHistoryEventsBySession";

	/**
	 * Instantiates a new get history events by session.
	 *
	 * @param browser the browser
	 */
	public GetHistoryEventsBySession(final Browser browser) {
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
		Date creationDate = null;

		// Exactly two arguments are required, with a non-null filter; any other call returns null.
		if (arguments != null && arguments.length == 2 && arguments[0] != null) {
			// NOTICE: Get filter from the properties?
			String userFilter = null;

			userFilter = (String) arguments[0];

			// "all" is selected filter -> Set filter to null (to let the getter do the filtering)
			String all = Translator.getMessage("toolbox.all");
			// The comparison is against the translated label, so the page must send the text in
			// the current language for it to mean no filter.
			if (userFilter != null && userFilter.equals(all)) {
				userFilter = null;
			}

			Double milli = (Double) arguments[1];
			// The fractional part of the number is dropped, e.g. 1234.9 becomes 1234 milliseconds.
			creationDate = new Date(milli.longValue());

			final ObjectMapper mapper = new ObjectMapper();
			final JsonFactory jf = new JsonFactory();
			final StringWriter sw = new StringWriter();
			JsonGenerator jg;
			try {
				jg = jf.createGenerator(sw);
				jg.useDefaultPrettyPrinter();

				// Get VIN
				final VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
				// Without a current vehicle no JSON is produced and null is returned.
				if (vehicleData != null) {
					final Vehicle vehicle = vehicleData.getVehicle();
					final String vin = vehicle.getVin().getVin();

					final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
					if (commandInvoker != null) {
						// VIN plus creation time identify the single session whose events are
						// fetched.
						final SessionKey key = new SessionKey(vin, creationDate);
						
						List<Event> eventList = commandInvoker.invoke(new RetrieveEvents(key, userFilter));
						
						List<HistoryEvent> events = new ArrayList<HistoryEvent>();
						for(Event event: eventList) {
							events.add(new HistoryEvent(event, true));
						}
						
						mapper.writeValue(jg, events);
					}
					// When no command invoker exists nothing was written to the writer, so this
					// yields an empty string rather than null.
					jsonString = sw.toString();
				}

			} catch (IOException e) {
				// After either failure jsonString keeps its null, since the assignment comes after
				// the serialisation.
				LOG.error("{} failed", JS_FUNCTION_NAME, e);
			} catch (SessionException e) {
				LOG.error("GetSessionEvents failed", e);
			}
		}

		return jsonString;
	}
}
