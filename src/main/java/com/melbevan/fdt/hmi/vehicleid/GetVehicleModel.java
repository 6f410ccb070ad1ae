/*
 * Answers a JavaScript call from the embedded browser with the content of the first session event
 * stored for the current vehicle's VIN and a creation time given by the caller, written as
 * pretty-printed JSON. It returns null when the argument is missing, there is no current vehicle,
 * no events are found, or retrieval or serialization fails.
 */
package com.melbevan.fdt.hmi.vehicleid;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.etis.vehicle.beans.Vehicle;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.session.SessionException;
import com.melbevan.otx.services.session.SessionKey;
import com.melbevan.otx.services.session.command.RetrieveEvents;
import com.melbevan.otx.services.session.feedback.model_.fdrs.Event;
import com.melbevan.otx.services.vehicle.VehicleData;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetVehicleModel extends BrowserFunction {
    private static final transient Logger LOG = LoggerFactory.getLogger(GetVehicleModel.class);
    private static final String JS_FUNCTION_NAME = "__fdtGetVehicleModel";

    /**
     * GetVehicleModel constructor.
     *
     * @param browser the browser	in which the function will be invoked
     */
    public GetVehicleModel(Browser browser) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    }

    @Override
    public Object function(Object[] arguments) {
        LOG.info("Attempting to get Selected vehicle model...");
        String jsonString = null;
        Date creationDate = null;

        // Exactly one non-null argument is expected: the creation time in epoch milliseconds,
        // which arrives as a Double and is truncated to a long.
        if (arguments != null && arguments.length == 1 && arguments[0] != null) {
            Double milli = (Double) arguments[0];
            creationDate = new Date(milli.longValue());

            ObjectMapper mapper = new ObjectMapper();
            JsonFactory jf = new JsonFactory();

            StringWriter sw = new StringWriter();
            try {
                JsonGenerator jg = jf.createGenerator(sw);
                jg.useDefaultPrettyPrinter();
                VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
                if (vehicleData != null) {
                    Vehicle vehicle = vehicleData.getVehicle();
                    String vin = vehicle.getVin().getVin();
                    CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
                    if (commandInvoker != null) {
                        // The session is looked up by VIN together with that creation time; only
                        // the first returned event's content is serialized.
                        SessionKey key = new SessionKey(vin, creationDate);
                        List<Event> eventList = commandInvoker.invoke(new RetrieveEvents(key));
                        // An empty event list ends the call with null straight away.
                        if (eventList.isEmpty()) {
                            LOG.error("GetSessionEvents returned no events");
                            return null;
                        }
                        mapper.writeValue(jg, eventList.get(0).getContent());
                    }
                    jsonString = sw.toString();
                }
            } catch (IOException e) {
                // Failures are logged, and jsonString stays null for the browser.
                LOG.error("{} failed", JS_FUNCTION_NAME, e);
            } catch (SessionException e) {
                LOG.error("GetSessionEvents failed", e);
            }
        }
        return jsonString;
    }
}
