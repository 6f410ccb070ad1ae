/*
 * Exposes a JavaScript function that returns toolbox data as pretty-printed JSON, either the full
 * tool data or the module-only view. An optional second argument first forces a refresh: vehicle
 * applications are re-read, toolbox information and data are reloaded, and the vehicle's favourite
 * applications are downloaded while the caller waits. Argument problems fall back to defaults with
 * a logged error. Refresh failures are logged and the current data is still returned, while
 * serialization failures yield null.
 */
package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.command.StartDownloadingFavoriteApplications;
import com.melbevan.otx.services.session.command.IsNetworkTestRequired;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.service.vehicle.topology.exceptions.TopologyDataException;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *         Supplies Toolbox function to the front end.
 */
public class GetToolboxDataFunction extends BrowserFunction {

    private static final Logger LOG = LoggerFactory.getLogger(
            GetToolboxDataFunction.class);
    private static final String JS_FUNCTION_NAME = "__fdtToolboxData";
    private static final String DATALOGGER_MOIDREF = "G1906396";

    /**
     * Constructor
     * @param browser that will register this function
     */
    public GetToolboxDataFunction(Browser browser) {
        super(browser, JS_FUNCTION_NAME);
    }
    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.browser.BrowserFunction#function(java.lang.Object[])
     */
    @Override
    public Object function(Object[] arguments) {
        // The defaults are to include tools and not to clear caches; they apply when the arguments
        // are missing or null.
        boolean arg1Tools = Boolean.TRUE;
        boolean arg2ClearCache = Boolean.FALSE;

        // For example, (false, true) refreshes and then returns the module view, (null) logs an
        // error and returns full tool data, and no arguments at all does the same. A non-null
        // argument must be a Boolean, as it is cast directly.
        if (arguments != null && arguments.length >= 1) {

            if (arguments[0] != null) {
                arg1Tools = (Boolean) arguments[0];
            } else {
                LOG.error(String.format("%s has invalid arguments!", JS_FUNCTION_NAME));
                LOG.info("Defaulting to include tools...");
            }

            // The clear-cache flag is read only when exactly two arguments are given, so a call
            // with three arguments ignores it.
            if (arguments.length == 2) {
                if (arguments[1] != null) {
                    arg2ClearCache = (Boolean) arguments[1];
                }
            }
        } else {
            LOG.error(String.format("%s has incorrect number of arguments!", JS_FUNCTION_NAME));
            LOG.info("Defaulting to include tools...");
        }

        // Clear any cached vehicle model data so it will be retrieved from the
        // service.
        if (arg2ClearCache) {
            LOG.info("Clearing cached vehicle model data...");
            // The steps run in this order within one try block, so an exception from any step
            // skips the steps after it, including the favourites download.
            try {
                GetCurrentVehicle.getApplicationsAndComplexTools();
                ToolboxUtils.loadToolboxInformation(true);
                ToolboxUtils.reloadToolBoxData();
                downloadFavorites();
            } catch (TopologyDataException e) {
                LOG.error("Failed to load toolbox data.", e);
            } catch (VehicleServiceException e) {
                LOG.error("Failed to get applications and complex tools.", e);
            }
        }

        String json = null;
        ObjectMapper mapper = new ObjectMapper();
        JsonFactory factory = new JsonFactory();
        try {
            StringWriter writer = new StringWriter();
            JsonGenerator generator = factory.createGenerator(writer);
            generator.useDefaultPrettyPrinter();
           
            List<ToolboxDataSet> toolboxData;
            // The flag chooses between full tool data and the module-only list; both are lists of
            // ToolboxDataSet serialized the same way.
            if (arg1Tools) {
                toolboxData = ToolboxUtils.getToolBoxData();
            } else {
                toolboxData = ToolboxUtils.getToolBoxDataModules();
            }

            mapper.writeValue(generator, toolboxData);
            json = writer.toString();
            LOG.trace(json);
        } catch (IOException e) {
            LOG.error(JS_FUNCTION_NAME + " failed", e);
        }
        return json;
    }
    
    /**
     * Download favorites if necessary.
     */
    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    private void downloadFavorites() {
        // Requires a current vehicle, since the chain from getCurrentVehicle to the VIN has no
        // null checks.
        final String vin = GetCurrentVehicle.getCurrentVehicle().getVehicle().getVin().getVin();
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

        // The download starts only when the session service reports that no network test is
        // required for this VIN.
        boolean isNetworktestRequired = commandInvoker.invoke(new IsNetworkTestRequired(vin));

        //Trigger a download of given vehicle's favorites and wait for it.
        if (!isNetworktestRequired) {
            // A single-thread executor runs the download. Calling shutdown right after submit lets
            // its thread end once the task finishes, and future.get blocks this call until then.
            ExecutorService executor = Executors.newFixedThreadPool(1);
            Callable<Void> task = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    commandInvoker.invoke(new StartDownloadingFavoriteApplications());
                    return null;
                }
            };
            Future<Void> future = executor.submit(task);
            executor.shutdown();
            try {
                future.get();
            } catch (ExecutionException | InterruptedException e) {
                // Errors thrown by the download arrive wrapped in an ExecutionException; both
                // these and an interrupted wait are only logged, so the toolbox data is still
                // returned.
                LOG.error("Failed to download favorites", e);
            }
        }
    }
}
