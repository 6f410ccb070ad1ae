/*
 * Sets up a simulated vehicle and a BackendServer, a command invoker connected to the first
 * installed VCI, and a Felix framework carrying the ServiceProcessor, the invoker and a service
 * manager. It then builds the tool and feeds it the EE34 and EE33 responses read through
 * DidReadUtil. The test runs the private readAPITestResult step reflectively and reads the
 * application view's static resultStatus, once with the server up and once after it is stopped.
 * Each test gets a fresh server and framework, both stopped after it.
 */
package com.melbevan.fdt.application.allclutch.anomaly.detection.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melbevan.dsp.domain.application.services.ServiceProcessorImpl;
import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.etis.runtime.apps.otx.core.BaseApplication;
import com.melbevan.fdt.hmi.allclutch.anomaly.detection.test.AllClutchAnomalyDetectionTestApplicationView;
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
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.Constants;

import simulation.server.BackendServer;

/**
 * The all-clutch tool's result from the EE34 and EE33 DIDs of the simulated PCM
 * (stubs/vehicle-data/example-vehicle.json, whose EE34 data has a C clutch out of line), judged by
 * the back-end stand-in's clutch diagnosis; and the test aborted when that service is unreachable.
 */
public class AllClutchAnomalyDetectionTestImplTest {

    private BackendServer backend;

    private Felix framework;

    private AllClutchAnomalyDetectionTestImpl tool;

    @Before
    public void setUp() throws Exception {
        System.setProperty("fdt.vehicle.data", "stubs/vehicle-data/example-vehicle.json");
        backend = new BackendServer(new File("stubs/server-data/example-backend.json"), 0);
        backend.start();
        // getLocation is read only after start, and the property is set before the CDFDiagClient
        // is registered on the invoker.
        SystemProperties.setProperty(SystemPropertyType.FORD_FDSP_LOCATION, backend.getLocation());
        CommandInvoker invoker = new DefaultCommandInvoker(null);
        DefaultDeviceConnectionService connections = new DefaultDeviceConnectionService(invoker, new DefaultNotifier());
        invoker.registerReceiver(DeviceConnectionService.class, connections);
        invoker.registerReceiver(VCIService.class, connections);
        invoker.registerReceiver(CDFDiagClient.class, new DefaultCDFDiagClient());
        invoker.registerReceiver(ApplicationService.class, new DefaultApplicationService(Client.GFDRS));
        // Connects to the first installed VCI so the DID reads below reach the simulated PCM of
        // the vehicle file.
        invoker.invoke(new ConnectToVci(invoker.invoke(new GetInstalledVCIDevices()).get(0), false));
        CommandHelper.initialize(invoker);
        Map<String, Object> config = new HashMap<>();
        // A new temporary storage folder keeps each run's Felix bundle cache apart from earlier
        // runs.
        config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("allclutch-felix").toString());
        framework = new Felix(config);
        framework.start();
        // Registrations go through the running framework's context, which is also what
        // ServiceHelper and the service manager are given, so all three see the same
        // ServiceProcessor and invoker.
        framework.getBundleContext().registerService(ServiceProcessor.class, new ServiceProcessorImpl(invoker), null);
        ServiceHelper.setBundleContext(framework.getBundleContext());
        framework.getBundleContext().registerService(CommandInvoker.class, invoker, null);
        ServiceManagerFactory.getInstance().setServiceManager(new DefaultServiceManager(framework.getBundleContext()));

        tool = new AllClutchAnomalyDetectionTestImpl();
        tool.setComplexToolApplication(new AllClutchAnomalyDetectionTest());
        // The reader runs for an application whose main does nothing and addresses node 0x7E0 on
        // HSCAN; its EE34 and EE33 responses go straight into the tool's private responses field,
        // in place of the tool's own read.
        DidReadUtil reader = new DidReadUtil(new BaseApplication() {
            @Override
            public void main() {
            }
        }, 0x7E0, "HSCAN");
        set("responses", reader.readDid(new String[] {"EE34", "EE33"}));
        // The reader is closed once the responses are held, before any test step runs.
        reader.close();
    }

    @After
    public void tearDown() throws Exception {
        // Stops the framework, then the server, which the test itself may already have stopped.
        framework.stop();
        backend.stop();
    }

    @Test
    public void theClutchesJudgedFailedFromTheSentDidsAreShown() throws Exception {
        // With the server up, the view's static resultStatus holds one flag per clutch, and only
        // the second is true.
        readApiTestResult();
        assertEquals("false,true,false,false,false", resultStatus());

        // With the server stopped the same step runs again, and the assertion expects it to leave
        // resultStatus null rather than keep the first run's string.
        backend.stop();
        readApiTestResult();
        assertNull(resultStatus());
    }

    private void readApiTestResult() throws Exception {
        // The step is private, so it is looked up and opened on each call; an exception it throws
        // comes back wrapped in InvocationTargetException and fails the test.
        Method method = AllClutchAnomalyDetectionTestImpl.class.getDeclaredMethod("readAPITestResult");
        method.setAccessible(true);
        method.invoke(tool);
    }

    private void set(String name, Object value) throws Exception {
        // Only fields declared directly on AllClutchAnomalyDetectionTestImpl are found, not
        // inherited ones.
        Field field = AllClutchAnomalyDetectionTestImpl.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(tool, value);
    }

    private static Object resultStatus() throws Exception {
        Field field = AllClutchAnomalyDetectionTestApplicationView.class.getDeclaredField("resultStatus");
        field.setAccessible(true);
        // get(null) works because resultStatus is static, so its value is shared by every view and
        // test in the JVM.
        return field.get(null);
    }
}
