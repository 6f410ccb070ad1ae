package com.melbevan.fdt.hmi.host.moduletoolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melbevan.fdt.hmi.core.CorePlatform;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManagerEvent;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManagerListener;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.network.NetworkStatusMonitor;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.command.GetRunningApplications;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vehicle.command.PopulateApplicationsAndComplexTools;
import com.melbevan.otx.services.vehicle.command.SelectVehicle;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;

import simulation.server.BackendServer;

/**
 * The module toolbox lists the selected vehicle's tools as the back end (stand-in) offers them,
 * and starts a complex tool by its id through the bootstrap its part registers. Needs a display
 * (Xvfb).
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
        Files.copy(new File("src/main/resources/data/complex_tool/toolboxdata.xml").toPath(), toolboxData.toPath());
        NetworkStatusMonitor.createSingleton();
        Thread.sleep(1000);
    }

    @AfterClass
    public static void stop() {
        shell.dispose();
        backend.stop();
    }

    @Test
    public void listsTheVehiclesToolsFromTheBackEndAndStartsOneById() throws Exception {
        CommandInvoker invoker = CommandHelper.getCommandInvoker();
        invoker.invoke(new SelectVehicle(VIN));
        invoker.invoke(new PopulateApplicationsAndComplexTools());
        ToolboxUtils.loadToolboxInformation(true);

        Set<String> ids = new TreeSet<String>();
        for (Tool tool : ToolboxUtils.getTools()) {
            ids.add(tool.getId());
        }
        assertEquals(new TreeSet<String>(Arrays.asList("G1823197", "G1823198", "G1823201", "G1886073", "G1886074",
                "G1908287", "G2000001")), ids);
        assertEquals("OBD Mode 6", ToolboxUtils.getToolfromProcUid("G1886073").getTitle());

        List<HmiApplication> added = new ArrayList<HmiApplication>();
        ToolboxManagerSingleton.getInstance().provideHmiApplicationManager(managerWithViews(added));
        assertTrue(new RunToolRunner().run("G1886073", false, false));
        assertEquals(1, added.size());
        assertEquals("G1886073", added.get(0).getBundleApplication().getProcUid());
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
