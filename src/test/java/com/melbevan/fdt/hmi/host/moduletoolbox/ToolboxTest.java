package com.melbevan.fdt.hmi.host.moduletoolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melbevan.fdt.hmi.core.CorePlatform;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManagerEvent;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManagerListener;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.network.NetworkStatusMonitor;
import com.melbevan.fdt.hmi.core.webserver.FDTWebServerFactory;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.command.GetRunningApplications;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.deviceconnection.command.ConnectToVci;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vci.command.GetInstalledVCIDevices;
import com.melbevan.otx.services.vehicle.command.PopulateApplicationsAndComplexTools;
import com.melbevan.otx.services.vehicle.command.RunVehicleIDApplications;
import com.melbevan.otx.services.vehicle.command.SelectVehicle;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;

import simulation.server.BackendServer;

/**
 * The module toolbox, started as the vehicle identification starts it, lists on its page the
 * identified vehicle's tools as the back end (stand-in) offers them, and a tool's Run button starts
 * the complex tool by its id through the bootstrap its part registers. Needs a display (Xvfb).
 */
public class ToolboxTest {

    private static final String VIN = "1FMXU2LA0PKA00001";

    private static BackendServer backend;
    private static Shell shell;

    @BeforeClass
    public static void start() throws Exception {
        backend = new BackendServer(new File("stubs/server-data/example-backend.json"), 0);
        backend.start();
        System.setProperty(SystemPropertyType.FORD_FDSP_LOCATION.getKey(), backend.getLocation());
        shell = new Shell(CorePlatform.startDisplay());
        BundleContext context = CorePlatform.start();
        new com.melbevan.otx.services.vehicle.dflt.Activator().start(context);
        new com.melbevan.otx.services.deviceconnection.dflt.Activator().start(context);
        new com.melbevan.fdt.application.mode6.Activator().start(context);
        File toolboxData = new File(Installation.getComplexToolsDirectory(), "toolboxdata.xml");
        toolboxData.getParentFile().mkdirs();
        Files.copy(new File("src/main/resources/data/complex_tool/toolboxdata.xml").toPath(), toolboxData.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        NetworkStatusMonitor.createSingleton();
        FDTWebServerFactory.getWebServer().start();
        System.setProperty("fdt.vehicle.data", "stubs/vehicle-data/example-vehicle.json");
        Thread.sleep(1000);
    }

    @AfterClass
    public static void stop() throws Exception {
        FDTWebServerFactory.getWebServer().stop();
        shell.dispose();
        backend.stop();
    }

    @Test
    public void listsTheVehiclesToolsFromTheBackEndAndStartsOneById() throws Exception {
        CommandInvoker invoker = CommandHelper.getCommandInvoker();
        invoker.invoke(new ConnectToVci(invoker.invoke(new GetInstalledVCIDevices()).get(0), false));
        invoker.invoke(new SelectVehicle(VIN));
        invoker.invoke(new RunVehicleIDApplications(false));
        invoker.invoke(new PopulateApplicationsAndComplexTools());

        // the toolbox as the vehicle identification starts it
        List<HmiApplication> added = new ArrayList<HmiApplication>();
        HmiApplicationConfiguration configuration = new HmiApplicationConfiguration();
        configuration.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);
        configuration.setApplicationId("APPLICATION_HOST_TOOLBOX");
        configuration.setApplicationEntryClass(ToolboxHmiApplication.class.getName());
        configuration.setApplicationClassLoader(ToolboxHmiApplication.class.getClassLoader());
        assertTrue(managerWithViews(added).startApplication(configuration));
        ToolboxHmiApplication toolbox = (ToolboxHmiApplication) added.get(0);
        Display display = shell.getDisplay();
        long end = System.currentTimeMillis() + 30000;
        while (!toolbox.isToolboxReady() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(20);
            }
        }
        Browser page = ((ToolboxHmiApplicationView) toolbox.getHmiApplicationView()).getBrowser();
        assertEquals("Data Logger,Example OTX procedure,High Pressure Fuel Test,Network Test,OBD Mode 6,OBD Mode 9,"
                + "Self Test", page.evaluate("return Array.prototype.map.call(document.getElementById('tools').rows,"
                + " function (row) { return row.cells[0].textContent; }).join();"));

        page.evaluate("document.querySelector('#tool-G1886073 button').click();");
        while (added.size() < 2 && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(20);
            }
        }
        assertEquals("G1886073", added.get(1).getBundleApplication().getProcUid());
        List<Application> running = invoker.invoke(new GetRunningApplications());
        assertEquals("G1886073", running.get(0).getProcUid());
    }

    /**
     * A manager whose listener builds each added application's view, as the host's application
     * manager view does.
     */
    private static HmiApplicationManager managerWithViews(final List<HmiApplication> added) {
        HmiApplicationManager manager = new HmiApplicationManager(ToolboxTest.class.getClassLoader());
        manager.addApplicationManagerListener((HmiApplicationManagerListener) Proxy.newProxyInstance(
                ToolboxTest.class.getClassLoader(), new Class<?>[] {HmiApplicationManagerListener.class},
                (proxy, method, args) -> {
                    if ("applicationAdded".equals(method.getName())) {
                        HmiApplication application = ((HmiApplicationManagerEvent) args[0]).getApplication();
                        application.setHmiApplicationView(application.createView(shell));
                        added.add(application);
                    }
                    return "getPriority".equals(method.getName()) ? 0 : null;
                }));
        return manager;
    }
}
