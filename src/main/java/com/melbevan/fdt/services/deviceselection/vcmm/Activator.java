/*
 * Bundle start-up for the VCMM service that defers its work: the asynchronous initializer waits
 * for a CommandInvoker service, and only then does the nested callback build a VcmmManager around
 * that invoker and register it as the receiver for GetMeasurementLibraryVersionCommandReceiver
 * commands. On stop, that receiver entry is removed again through the invoker held by
 * CommandHelper.
 */
package com.melbevan.fdt.services.deviceselection.vcmm;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.host.commands.GetMeasurementLibraryVersionCommandReceiver;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.osgi.utils.async.AsyncBundleActivator;
import com.melbevan.otx.osgi.utils.async.Initializer;
import com.melbevan.otx.osgi.utils.async.ServiceWaitCallback;

import java.util.Map;

import org.osgi.framework.BundleContext;

/**
 * Start of the VCMM bundle registering the VcmmManager once the
 * {@link com.melbevan.otx.command.invoker.CommandInvoker} is available
 * as defined in the {@link com.melbevan.otx.osgi.utils.async.ServiceWaitCallback}
 */
public class Activator extends AsyncBundleActivator {

    /**
     *  {@inheritDoc}
     */
    @Override
    public void startBundle(final BundleContext context, final Initializer initializer) throws Exception {

        // The services array has a single entry, so the callback's map is looked up only for
        // CommandInvoker.
        initializer.waitForServices(new ServiceWaitCallbackImpl(), new Class[]{CommandInvoker.class});
    }

    private static final class ServiceWaitCallbackImpl implements ServiceWaitCallback {
        /**
         * Initialize VcmmManager and add it as a receiver for GetMeasurementLibraryVersionCommandReceiver commands.
         * {@inheritDoc}
         */
        public void servicesAvailable(Map<Class, Object> services, BundleContext context) throws Exception {

            CommandInvoker commandInvoker = (CommandInvoker) services.get(CommandInvoker.class);
            VcmmManager vcmmManager = new VcmmManager(commandInvoker);

            commandInvoker.registerReceiver(GetMeasurementLibraryVersionCommandReceiver.class, vcmmManager);
        }
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Makes CommandHelper hold an invoker for this bundle context, so getCommandInvoker on the
        // next line has one to deregister through.
        CommandHelper.createCommandInvoker(context);
        CommandHelper.getCommandInvoker().deregisterReceiver(GetMeasurementLibraryVersionCommandReceiver.class);
    }
}
