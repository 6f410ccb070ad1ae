/*
 * Starts the launcher bundle. startBundle asks the async initializer to wait for the command
 * invoker, service manager, system information, user service and web resource services, and
 * registers seven playback and recording command receivers with the bundle context. When the
 * initializer reports those services as available, the nested callback builds an
 * ApplicationLauncher and runs it, which queues the real startup onto the AWT event queue. stop
 * only writes a log line.
 */
package com.melbevan.fdt.application.launcher;

import com.melbevan.fdt.hmi.datalogger.commands.CFRRecordingCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.commands.DLRecordingCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.commands.RecordingCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.playback.DlStandalonePlayCommandReceiver;
import com.melbevan.fdt.hmi.misfiremonitor.commands.MisfireMonitorRecordingMangementCommandReceiver;
import com.melbevan.fdt.hmi.misfiremonitor.commands.MmRecordingCommandReceiver;
import com.melbevan.fdt.hmi.misfiremonitor.playback.MMStandalonePlayCommandReceiver;
import com.melbevan.fdt.hmi.powerbalance.commands.PbRecordingCommandReceiver;
import com.melbevan.fdt.hmi.powerbalance.commands.PowerBalanceRecordingMangementCommandReceiver;
import com.melbevan.fdt.hmi.powerbalance.playback.PBStandalonePlayCommandReceiver;
import com.melbevan.fdt.hmi.tools.common.playback.StandalonePlayCommandReceiver;
import com.melbevan.fdt.hmi.tools.common.playback.StandalonePlayCommandReceiverForMM;
import com.melbevan.fdt.hmi.tools.common.playback.StandalonePlayCommandReceiverForPB;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.osgi.utils.async.AsyncBundleActivator;
import com.melbevan.otx.osgi.utils.async.Initializer;
import com.melbevan.otx.osgi.utils.async.ServiceWaitCallback;
import com.melbevan.otx.services.manager.ServiceManager;
import com.melbevan.otx.services.system.SystemInformation;
import com.melbevan.otx.services.user.UserService;
import com.melbevan.otx.services.web.WebAppResourceService;

import java.util.Hashtable;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OSGi Bundle Activator to initialize the FDRS application launcher.
 */
public class Activator extends AsyncBundleActivator {

    /**
     * Shared by stop and the wait callback, so both log lines come from this class's logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger(Activator.class);

    @Override
    public void startBundle(final BundleContext context, final Initializer init) throws Exception {

        // The callback gets the resolved services but does not use them, so this list only decides
        // when the launcher may start. A service that ApplicationLauncher needs at startup belongs
        // in this list.
        init.waitForServices(new ServiceWaitCallbackImpl(), new Class[]{CommandInvoker.class, ServiceManager.class,
                SystemInformation.class, UserService.class, WebAppResourceService.class});

        // Each receiver is registered under its interface with empty service properties, so
        // consumers find it by type alone.
        context.registerService(StandalonePlayCommandReceiver.class, new DlStandalonePlayCommandReceiver(),
                new Hashtable<>());
        context.registerService(StandalonePlayCommandReceiverForPB.class, new PBStandalonePlayCommandReceiver(),
                new Hashtable<>());

        context.registerService(StandalonePlayCommandReceiverForMM.class, new MMStandalonePlayCommandReceiver(),
                new Hashtable<>());

        context.registerService(RecordingCommandReceiver.class, new DLRecordingCommandReceiver(), new Hashtable<>());

        // A second, separate DLRecordingCommandReceiver instance serves the CFR interface, so the
        // two registrations share no instance state.
        context.registerService(CFRRecordingCommandReceiver.class, new DLRecordingCommandReceiver(), new Hashtable<>());

        context.registerService(PowerBalanceRecordingMangementCommandReceiver.class, new PbRecordingCommandReceiver(),
                new Hashtable<>());

        context.registerService(MisfireMonitorRecordingMangementCommandReceiver.class,
                new MmRecordingCommandReceiver(), new Hashtable<>());
    }

    /**
     * The OSGi framework unregisters services registered through this context when the bundle
     * stops, so stop needs only to log.
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        // Called when the application launcher bundle stops
        LOG.info("{}: stop", Activator.class.getName());
    }

    /**
     * Custom wait callback for initializing the application launcher
     * after the required OSGi services become available.
     */
    private static final class ServiceWaitCallbackImpl implements ServiceWaitCallback {

        /**
         * Creates and starts the application launcher.
         */
        @Override
        public void servicesAvailable(final Map<Class, Object> services, final BundleContext context) throws Exception {
            // Called when all the application launcher dependencies are available
            LOG.info("{}: start", Activator.class.getName());
            // Now we can initialize and run the application launcher
            final ApplicationLauncher program = new ApplicationLauncher();
            // run returns as soon as the startup is queued on the event queue, so this callback
            // does not block for the life of the application.
            program.run();
        }
    }
}
