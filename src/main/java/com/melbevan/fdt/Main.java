/*
 * Builds the activator list and starts the embedded Felix framework with it, then keeps the main
 * thread polling until the launcher signals the end. start() creates each part activator by
 * reflection, settles the cache directory and publishes the system bundle to
 * ClassPathFrameworkUtilHelper so FrameworkUtil lookups resolve. main waits on the fdt.finished
 * property, drains the AWT event queue, stops the framework with a bounded wait and exits the JVM.
 */
package com.melbevan.fdt;

import com.melbevan.otx.services.PlatformActivator;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import java.awt.EventQueue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.apache.felix.framework.util.FelixConstants;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.Constants;
import org.osgi.framework.FrameworkEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The program's start: runs Apache Felix embedded and hands it, as system bundle activators, the
 * platform's activator and every part's Activator, all from this one class path.
 */
public final class Main {

    private static final Logger LOG = LoggerFactory.getLogger(Main.class);

    /** The Activator of every part in the build. */
    static final String[] PART_ACTIVATORS = {
        "com.melbevan.fdt.services.license.dflt.Activator",
        "com.melbevan.fdt.hmi.webapps.Activator",
        "com.melbevan.fdt.services.vcmii.dflt.Activator",
        "com.melbevan.fdt.hmi.core.Activator",
        "com.melbevan.fdt.hmi.host.Activator",
        "com.melbevan.fdt.hmi.otx.Activator",
        "com.melbevan.fdt.services.deviceselection.vci.Activator",
        "com.melbevan.fdt.comms.impl.Activator",
        "com.melbevan.etis.runtime.services.ui.UIPlugin",
        "com.melbevan.dsp.domain.application.services.Activator",
        "com.melbevan.otx.services.deviceconnection.dflt.Activator",
        "com.melbevan.etis.runtime.measurement.Activator",
        "com.melbevan.otx.services.vehicle.dflt.Activator",
        "com.melbevan.fdt.application.ultrasonic.cracktest.Activator",
        "com.melbevan.fdt.hmi.ultrasonic.cracktest.Activator",
        "com.melbevan.fdt.hmi.vehicleid.Activator",
        "com.melbevan.fdt.application.batthealth.Activator",
        "com.melbevan.fdt.application.catl.batthealth.Activator",
        "com.melbevan.fdt.application.highvoltage.batthealth.Activator",
        "com.melbevan.fdt.application.hv.shunt.Activator",
        "com.melbevan.fdt.application.jv.bev.batthealth.Activator",
        "com.melbevan.fdt.application.jv.v837.bev.batthealth.Activator",
        "com.melbevan.fdt.application.evap.Activator",
        "com.melbevan.fdt.application.programparam.Activator",
        "com.melbevan.fdt.application.reset.Activator",
        "com.melbevan.fdt.application.vct.shudder.Activator",
        "com.melbevan.fdt.application.misfiremonitor.Activator",
        "com.melbevan.fdt.application.powerbalance.Activator",
        "com.melbevan.fdt.hmi.tools.Activator",
        "com.melbevan.fdt.services.deviceselection.vcmm.Activator",
        "com.melbevan.fdt.application.mode6.Activator",
        "com.melbevan.fdt.application.mode9.Activator",
        "com.melbevan.fdt.application.network.Activator",
        "com.melbevan.fdt.application.relativecompression.Activator",
        "com.melbevan.fdt.application.allclutch.anomaly.detection.test.Activator",
        "com.melbevan.fdt.hmi.allclutch.anomaly.detection.test.Activator",
        "com.melbevan.fdt.application.cclutch.Activator",
        "com.melbevan.fdt.hmi.cclutch.Activator",
        "com.melbevan.fdt.application.selftest.Activator",
        "com.melbevan.fdt.application.dieselhpft.Activator",
        "com.melbevan.fdt.application.fuelsystemtest.Activator",
        "com.melbevan.fdt.application.highpressurefueltest.Activator",
        "com.melbevan.fdt.application.lowpressurefueltest.Activator",
        "com.melbevan.fdt.application.transmissionclutch.circuitleaktest.Activator",
        "com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60.Activator",
        "com.melbevan.fdt.hmi.transmissionclutch.common.Activator",
        "com.melbevan.fdt.hmi.transmissionclutch.leaktest.Activator",
        "com.melbevan.fdt.hmi.transmissionclutch.leaktest10r60.Activator",
        "com.melbevan.fdt.application.datalogger.Activator",
        "com.melbevan.fdt.hmi.datalogger.Activator",
        "com.melbevan.fdt.application.turboelectronic.wastegate.Activator",
        "com.melbevan.fdt.hmi.turboelectronic.wastegate.Activator",
        "com.melbevan.fdt.application.turbovane.charger.Activator",
        "com.melbevan.fdt.hmi.turbovane.charger.Activator",
        "com.melbevan.fdt.hmi.services.Activator",
        "com.melbevan.fdt.application.cfr.Activator",
        "com.melbevan.fdt.application.cfr.upload.Activator",
        "com.melbevan.fdt.application.launcher.Activator",
    };

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        // The framework starts before the loop so that the launcher's activator is running and can
        // set the finished flag.
        Felix framework = start();
        // The launcher sets fdt.finished once the host window's modal loop ends (Quit, cancel on the
        // login screen) or the start fails; its runner on the event queue then closes the connections.
        while (!SystemProperties.getBoolean(SystemPropertyType.FDT_FINISHED)) {
            // The flag is polled rather than awaited, so shutdown can begin up to 200 ms after it
            // is set.
            Thread.sleep(200);
        }
        // An empty task run through invokeAndWait returns only after the events queued before it
        // have run. That includes the launcher's runner that closes the connections, so stopping
        // the framework does not race it.
        EventQueue.invokeAndWait(() -> { });
        framework.stop();
        // Waits at most 10,000 ms. On timeout the returned event has type WAIT_TIMEDOUT, which is
        // logged as its numeric type like any other.
        FrameworkEvent event = framework.waitForStop(10000);
        LOG.info("Framework stopped: {}", event.getType());
        // Exits explicitly so that non-daemon threads such as the AWT event dispatch thread cannot
        // keep the JVM alive.
        System.exit(0);
    }

    /**
     * Starts the framework with the platform activator first, then the parts' activators.
     */
    public static Felix start() throws Exception {
        List<BundleActivator> activators = new ArrayList<>();
        activators.add(new PlatformActivator());
        for (String className : PART_ACTIVATORS) {
            // Each class needs an accessible no-argument constructor and must be a
            // BundleActivator. A missing class or a failing constructor throws out of start()
            // before the framework is created.
            activators.add((BundleActivator) Class.forName(className).getDeclaredConstructor().newInstance());
        }
        // An existing framework storage system property wins. Otherwise the cache goes under the
        // temp directory, for example /tmp/fdrs-felix-cache.
        String storage = System.getProperty(Constants.FRAMEWORK_STORAGE,
                new File(System.getProperty("java.io.tmpdir"), "fdrs-felix-cache").getPath());
        // Writes the chosen path back, so other code reading the system property sees the
        // directory the framework uses.
        System.setProperty(Constants.FRAMEWORK_STORAGE, storage);

        Map<String, Object> config = new HashMap<>();
        config.put(Constants.FRAMEWORK_STORAGE, storage);
        // Cleans the cache on the first init of each framework instance, so bundle state from an
        // earlier run is not reused.
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        // Felix calls these activators' start with the system bundle's context when the framework
        // starts, and their stop when it stops.
        config.put(FelixConstants.SYSTEMBUNDLE_ACTIVATORS_PROP, activators);
        Felix framework = new Felix(config);
        framework.start();
        // Published only after start() returns. Until then ClassPathFrameworkUtilHelper answers
        // with an empty Optional, including while the activators are starting.
        ClassPathFrameworkUtilHelper.setSystemBundle(framework);
        LOG.info("Framework started with {} activators", activators.size());
        return framework;
    }
}
