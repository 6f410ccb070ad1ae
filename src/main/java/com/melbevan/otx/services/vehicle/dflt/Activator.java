/*
 * Starts the vehicle bundle by waiting for the command invoker and notifier services, then
 * building the vehicle service on a VehicleModelClient and registering it both as a command
 * receiver and as a framework service. An identification service and a complex tool service are
 * then built on that same vehicle service and registered as receivers too, all sharing one model
 * client.
 */
package com.melbevan.otx.services.vehicle.dflt;

import com.melbevan.otx.api.complextool.ComplexToolService;
import com.melbevan.otx.api.complextool.dflt.DefaultComplexToolService;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.osgi.utils.async.AsyncBundleActivator;
import com.melbevan.otx.osgi.utils.async.Initializer;
import com.melbevan.otx.services.notifier.Notifier;
import com.melbevan.otx.services.vehicle.VehicleIDService;
import com.melbevan.otx.services.vehicle.VehicleService;

import java.util.Hashtable;

import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers the receivers of the vehicle, vehicle identification and complex tool commands, and the
 * vehicle service itself, once the command invoker and the notifier are available.
 */
public class Activator extends AsyncBundleActivator {

    private static final Logger LOG = LoggerFactory.getLogger(Activator.class);

    @Override
    public void startBundle(BundleContext context, Initializer initializer) throws Exception {
        initializer.waitForServices((services, bundleContext) -> {
            LOG.info("{}: start", Activator.class.getName());
            // The casts rely on the services map holding each requested service under its own
            // Class key.
            CommandInvoker commandInvoker = (CommandInvoker) services.get(CommandInvoker.class);
            VehicleModelClient vehicleModel = new VehicleModelClient();
            DefaultVehicleService vehicleService = new DefaultVehicleService(vehicleModel);
            commandInvoker.registerReceiver(VehicleService.class, vehicleService);
            // the application download service looks the vehicle service up through the service manager
            bundleContext.registerService(VehicleService.class, vehicleService, new Hashtable<String, Object>());
            // Built after the vehicle service because it takes that instance, and given the same
            // model client, so both work on one model object.
            VehicleIdentificationService identification = new VehicleIdentificationService(vehicleService,
                    vehicleModel, commandInvoker, (Notifier) services.get(Notifier.class));
            // Closes the two-way link: the vehicle service now holds the identification service
            // that already holds it, which neither constructor alone could set up.
            vehicleService.setVehicleIdentification(identification);
            commandInvoker.registerReceiver(VehicleIDService.class, identification);
            commandInvoker.registerReceiver(ComplexToolService.class, new DefaultComplexToolService(vehicleService));
        }, CommandInvoker.class, Notifier.class);
    }
}
