/*
 * Starts the measurement bundle by waiting for the CommandInvoker service, then registering a new
 * MeasurementManagementImpl as the receiver for commands typed on MeasurementManagement, such as
 * GetInstalledMeasurementDevices, SetEmulatedMeasurement and ClearEmulatedMeasurements.
 */
package com.melbevan.etis.runtime.measurement;

import com.melbevan.etis.runtime.measurement.management.MeasurementManagement;
import com.melbevan.etis.runtime.measurement.management.MeasurementManagementImpl;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.osgi.utils.async.AsyncBundleActivator;
import com.melbevan.otx.osgi.utils.async.Initializer;

import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers the measurement management commands' receiver once the command invoker is available.
 */
public class Activator extends AsyncBundleActivator {

    private static final Logger LOG = LoggerFactory.getLogger(Activator.class);

    @Override
    public void startBundle(BundleContext context, Initializer initializer) throws Exception {
        // The registration and the start log line run inside this callback, once CommandInvoker is
        // among the services handed to it, so the log marks registration rather than bundle start.
        initializer.waitForServices((services, bundleContext) -> {
            LOG.info("{}: start", Activator.class.getName());
            ((CommandInvoker) services.get(CommandInvoker.class)).registerReceiver(MeasurementManagement.class,
                    new MeasurementManagementImpl());
        }, CommandInvoker.class);
    }
}
