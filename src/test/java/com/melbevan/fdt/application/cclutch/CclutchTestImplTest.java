package com.melbevan.fdt.application.cclutch;

import static org.junit.Assert.assertEquals;

import com.melbevan.dsp.domain.application.services.ServiceProcessorImpl;
import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.etis.runtime.apps.otx.core.BaseApplication;
import com.melbevan.fdt.hmi.cclutch.CClutchDiagCheckApplicationView;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.tools.common.DidReadUtil;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.DefaultCommandInvoker;
import com.melbevan.otx.services.application.ApplicationService;
import com.melbevan.otx.services.application.DefaultApplicationService;
import com.melbevan.otx.services.application.model.Client;
import com.melbevan.otx.services.deviceconnection.DeviceConnectionService;
import com.melbevan.otx.services.deviceconnection.command.ConnectToVci;
import com.melbevan.otx.services.deviceconnection.dflt.DefaultDeviceConnectionService;
import com.melbevan.otx.services.manager.DefaultServiceManager;
import com.melbevan.otx.services.manager.ServiceManagerFactory;
import com.melbevan.otx.services.notifier.DefaultNotifier;
import com.melbevan.otx.services.rest.client.fdsp.cdfdiag.CDFDiagClient;
import com.melbevan.otx.services.rest.client.fdsp.cdfdiag.DefaultCDFDiagClient;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vci.VCIService;
import com.melbevan.otx.services.vci.command.GetInstalledVCIDevices;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.junit.Test;
import org.osgi.framework.Constants;

import simulation.server.BackendServer;

/**
 * The C-clutch check of a PCM whose EE34 data the back-end stand-in's clutch diagnosis judges
 * healthy: the tool reads the DIDs from the simulated PCM, sends EE34 and shows the C clutch passed.
 */
public class CclutchTestImplTest {

    @Test
    public void aHealthyEe34IsShownAsCClutchPassed() throws Exception {
        // The vehicle file gives module 7E0 two DIDs as hex strings: EE33 is two bytes, and EE34
        // is 3000 bytes, each written as "20".
        File vehicle = File.createTempFile("cclutch-vehicle", ".json");
        vehicle.deleteOnExit();
        Files.write(vehicle.toPath(), ("{\"modules\":{\"7E0\":{\"dids\":{\"EE33\":\"0102\",\"EE34\":\""
                + String.join("", Collections.nCopies(3000, "20")) + "\"}}}}").getBytes("UTF-8"));
        // The vehicle data property is set before the VCI connection below is made.
        System.setProperty("fdt.vehicle.data", vehicle.getPath());
        // The back end starts from the example data on port 0; its actual location is read back
        // after start and set as the FDSP location.
        BackendServer backend = new BackendServer(new File("stubs/server-data/example-backend.json"), 0);
        backend.start();
        SystemProperties.setProperty(SystemPropertyType.FORD_FDSP_LOCATION, backend.getLocation());
        // A single DefaultDeviceConnectionService instance is registered for both the device
        // connection and the VCI receivers.
        CommandInvoker invoker = new DefaultCommandInvoker(null);
        DefaultDeviceConnectionService connections = new DefaultDeviceConnectionService(invoker, new DefaultNotifier());
        invoker.registerReceiver(DeviceConnectionService.class, connections);
        invoker.registerReceiver(VCIService.class, connections);
        invoker.registerReceiver(CDFDiagClient.class, new DefaultCDFDiagClient());
        invoker.registerReceiver(ApplicationService.class, new DefaultApplicationService(Client.GFDRS));
        // Connects to the first installed VCI; an empty device list would make get(0) throw.
        invoker.invoke(new ConnectToVci(invoker.invoke(new GetInstalledVCIDevices()).get(0), false));
        // CommandHelper is initialized with the same invoker only after the VCI connection exists.
        CommandHelper.initialize(invoker);
        Map<String, Object> config = new HashMap<>();
        // Felix gets a fresh temporary storage folder, and the service processor, invoker and
        // service manager are all tied to its bundle context after start.
        config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("cclutch-felix").toString());
        Felix framework = new Felix(config);
        framework.start();
        framework.getBundleContext().registerService(ServiceProcessor.class, new ServiceProcessorImpl(invoker), null);
        ServiceHelper.setBundleContext(framework.getBundleContext());
        framework.getBundleContext().registerService(CommandInvoker.class, invoker, null);
        ServiceManagerFactory.getInstance().setServiceManager(new DefaultServiceManager(framework.getBundleContext()));
        try {
            // checkKOEO and showBusyScreen do nothing here, so the run needs neither a key state
            // manager nor a screen.
            CclutchTestImpl tool = new CclutchTestImpl() {
                @Override
                public void checkKOEO() {
                    // the key state manager's own job, not this test's
                }

                @Override
                public void showBusyScreen(boolean show, String title, String text) {
                }
            };
            tool.setComplexToolApplication(new CclutchStartApp());
            // didReadUtil is private, so a DidReadUtil for address 0x7E0 on HSCAN, matching the
            // module key in the vehicle file, is injected by reflection; its BaseApplication has
            // an empty main.
            Field reader = CclutchTestImpl.class.getDeclaredField("didReadUtil");
            reader.setAccessible(true);
            reader.set(tool, new DidReadUtil(new BaseApplication() {
                @Override
                public void main() {
                }
            }, 0x7E0, "HSCAN"));

            // This is the only call that drives the tool; everything asserted afterwards follows
            // from it.
            tool.openPreconditionScreen();

            // resultStatus is a static field of the view, hence get(null); FALSE is the value this
            // check expects for a passed C clutch.
            Field status = CClutchDiagCheckApplicationView.class.getDeclaredField("resultStatus");
            status.setAccessible(true);
            assertEquals(Boolean.FALSE, status.get(null));
        } finally {
            // The framework is stopped before the back end; the temporary vehicle file is left to
            // deleteOnExit.
            framework.stop();
            backend.stop();
        }
    }
}
