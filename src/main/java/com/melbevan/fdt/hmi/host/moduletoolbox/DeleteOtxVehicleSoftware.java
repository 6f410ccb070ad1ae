/*
 * Browser function that takes a list of key:type strings from the page, turns each one into a
 * VehicleSoftwareResourceKey, and asks the command invoker to delete those resources from the
 * cache. The software type name is tried as given, then with underscores replaced by spaces. The
 * arguments are also serialized to JSON, but only to be logged.
 */
package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.resource.command.DeleteResourcesFromCache;
import com.melbevan.otx.resource.data.VehicleSoftwareResourceKey;
import com.melbevan.service.vehicle.flash.SoftwareType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteOtxVehicleSoftware extends BrowserFunction {

    private static final Logger LOG = LoggerFactory.getLogger(DeleteOtxVehicleSoftware.class);

    private static final String JS_FUNCTION_NAME = "__deleteOtxVehicleSoftware";

    /** Use super constructor as default */
    public DeleteOtxVehicleSoftware(Browser browser) {
        super(browser, JS_FUNCTION_NAME);
    }


    /**
     * Always returns null to the page, whether or not the deletion succeeds.
     */
    @Override
    public Object function(Object[] arguments) {

        String jsonValue = null;
        ObjectMapper mapper = new ObjectMapper();
        ObjectWriter objectWriter = mapper.writer().withDefaultPrettyPrinter();
        List<VehicleSoftwareResourceKey> softwareResourceKeysList = new ArrayList<VehicleSoftwareResourceKey>();

        try {
             // Expects the first argument to be an array of "key:type" strings. Each is split on
             // ':', giving keyAndType[0] as the key and keyAndType[1] as the type name. A string with no ':'
             // throws here, outside the JsonProcessingException catch.
             Object[] list= (Object[]) arguments[0];

            for (Object object : list) {

                String[] keyAndType = ((String) object).split(":");
                // For an input such as K1:SOME_TYPE, the key is K1 and SOME_TYPE is looked up
                // first.
                SoftwareType type = SoftwareType.getType(keyAndType[1]);

                // If the exact name is UNKNOWN, the lookup is retried with spaces, so SOME_TYPE
                // becomes SOME TYPE. A type that is still UNKNOWN is kept and added anyway.
                if(type.equals(SoftwareType.UNKNOWN)) {
                    type = SoftwareType.getType(keyAndType[1].replace("_", " "));
                }
                LOG.debug("Sofware Type : " + type);
                // The third constructor argument is always null here.
                VehicleSoftwareResourceKey vehicleSoftwareResourceKey = new VehicleSoftwareResourceKey(keyAndType[0], type, null);
                softwareResourceKeysList.add(vehicleSoftwareResourceKey);
            }

            // The whole arguments array is serialized only for the debug log. A
            // JsonProcessingException here is caught below, and the keys already built are kept.
            jsonValue = objectWriter.writeValueAsString(arguments);
            LOG.debug("json object + " + jsonValue);

        } catch (JsonProcessingException e) {
            LOG.error("JsonProcessingException", e);
        }

        // This runs even after a JSON logging failure, and even with an empty list when the page
        // passes no entries.
        DeleteResourcesFromCache deleteResourcesFromCache = new DeleteResourcesFromCache(softwareResourceKeysList);
        CommandHelper.getCommandInvoker().invoke(deleteResourcesFromCache);
        LOG.info("Deleting Selected Software lists from cache...");
        return null;
    }

}
