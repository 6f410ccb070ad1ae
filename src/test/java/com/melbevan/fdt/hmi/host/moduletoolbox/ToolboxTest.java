package com.melbevan.fdt.hmi.host.moduletoolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.Main;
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
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.host.ApplicationHostStatusBar;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenPopup;
import com.melbevan.fdt.hmi.host.popups.BasePopup;
import com.melbevan.fdt.hmi.host.popups.DataIssuePopup;
import com.melbevan.fdt.hmi.host.popups.PopupManager;
import com.melbevan.fdt.hmi.selftest.SelfTestApplicationView;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.command.GetRunningApplications;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.deviceconnection.command.ConnectToVci;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.user.command.LogoutUser;
import com.melbevan.otx.services.vci.command.GetInstalledVCIDevices;
import com.melbevan.otx.services.vehicle.command.GetCurrentVin;
import com.melbevan.otx.services.vehicle.command.PopulateApplicationsAndComplexTools;
import com.melbevan.otx.services.vehicle.command.RunVehicleIDApplications;
import com.melbevan.otx.services.vehicle.command.SelectVehicle;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import simulation.server.BackendServer;

/**
 * The module toolbox, started as the vehicle identification starts it, lists on its page the
 * identified vehicle's tools as the back end (stand-in) offers them, and a tool's Run button starts
 * the complex tool by its id through the bootstrap its part registers. The parts' activators are
 * those the program's start hands the framework. Needs a display (Xvfb).
 */
public class ToolboxTest {

    private static final String VIN = "1FMXU2LA0PKA00001";
    /** The turbocharger variable vane test. */
    private static final String TURBO_VANE = "G2503928";
    /** The VCT shudder check. */
    private static final String VCT_SHUDDER = "G2269510";
    /** The battery health tool, and its CATL form that the toolbox lists instead when both are offered. */
    private static final String BATTERY_HEALTH = "G2276768";
    private static final String CATL_BATTERY_HEALTH = "G2379360";
    /** The simulated vehicle each VIN of the back end's data is. */
    private static final Map<String, String> VEHICLES = new LinkedHashMap<String, String>();

    static {
        VEHICLES.put(VIN, "stubs/vehicle-data/example-vehicle.json");
        VEHICLES.put("3FMTK3SU0MMA00001", "stubs/vehicle-data/battery-vehicle.json");
    }

    private static final File BACKEND_DATA = new File("stubs/server-data/example-backend.json");
    private static final File TOOLBOX_DATA = new File("src/main/resources/data/complex_tool/toolboxdata.xml");

    private static BackendServer backend;
    private static Shell shell;
    private static Display display;
    private static HmiApplicationManager manager;
    private static Browser page;
    private static final List<HmiApplication> added = new ArrayList<HmiApplication>();
    private static final List<String> popupsAnswered = new ArrayList<String>();

    @BeforeClass
    public static void start() throws Exception {
        backend = new BackendServer(BACKEND_DATA, 0);
        backend.start();
        System.setProperty(SystemPropertyType.FORD_FDSP_LOCATION.getKey(), backend.getLocation());
        shell = new Shell(CorePlatform.startDisplay());
        display = shell.getDisplay();
        BundleContext context = CorePlatform.start();
        // every part's activator as the start hands them over, less those the platform above
        // started and the launcher, whose host window this test stands in for
        Field activators = Main.class.getDeclaredField("PART_ACTIVATORS");
        activators.setAccessible(true);
        for (String name : (String[]) activators.get(null)) {
            if (!name.endsWith(".webapps.Activator") && !name.equals("com.melbevan.fdt.hmi.core.Activator")
                    && !name.endsWith(".launcher.Activator")) {
                ((BundleActivator) Class.forName(name).getDeclaredConstructor().newInstance()).start(context);
            }
        }
        File toolboxData = new File(Installation.getComplexToolsDirectory(), "toolboxdata.xml");
        toolboxData.getParentFile().mkdirs();
        Files.copy(TOOLBOX_DATA.toPath(), toolboxData.toPath(), StandardCopyOption.REPLACE_EXISTING);
        NetworkStatusMonitor.createSingleton();
        FDTWebServerFactory.getWebServer().start();
        System.setProperty("fdt.vehicle.data", VEHICLES.get(VIN));
        Thread.sleep(1000);

        CommandInvoker invoker = CommandHelper.getCommandInvoker();
        invoker.invoke(new ConnectToVci(invoker.invoke(new GetInstalledVCIDevices()).get(0), false));
        selectVehicle(VIN);

        // the toolbox as the vehicle identification starts it, in a manager whose listener builds
        // each added application's view as the host's application manager view does
        manager = managerWithViews();
        // and the host's status bar, whose battery status Self Test's Continue sets
        manager.setHmiApplicationHostStatusBar(new ApplicationHostStatusBar(shell));
        BasePopup.setPopupManager(new PopupManager(shell, shell, manager));
        display.timerExec(100, ToolboxTest::answerPopups);
        HmiApplicationConfiguration configuration = new HmiApplicationConfiguration();
        configuration.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);
        configuration.setApplicationId("APPLICATION_HOST_TOOLBOX");
        configuration.setApplicationEntryClass(ToolboxHmiApplication.class.getName());
        configuration.setApplicationClassLoader(ToolboxHmiApplication.class.getClassLoader());
        assertTrue(manager.startApplication(configuration));
        ToolboxHmiApplication toolbox = (ToolboxHmiApplication) added.remove(0);
        waitFor(toolbox::isToolboxReady, 30000);
        page = ((ToolboxHmiApplicationView) toolbox.getHmiApplicationView()).getBrowser();
    }

    @AfterClass
    public static void stop() throws Exception {
        FDTWebServerFactory.getWebServer().stop();
        shell.dispose();
        backend.stop();
    }

    @Test
    public void listsTheVehiclesToolsFromTheBackEndAndStartsOneById() throws Exception {
        selectVehicle(VIN);
        page.evaluate("__fdtReloadAll(true);");
        List<String> titles = new ArrayList<String>();
        for (JsonNode application : applications(VIN).values()) {
            titles.add(application.path("title").asText());
        }
        titles.sort(null);
        assertEquals(String.join(",", titles), page.evaluate("return Array.prototype.map.call("
                + "document.getElementById('tools').rows, function (row) { return row.cells[0].textContent; }).join();"));

        HmiApplication mode6 = run("G1886073");
        assertEquals("G1886073", mode6.getBundleApplication().getProcUid());
        List<Application> running = CommandHelper.getCommandInvoker().invoke(new GetRunningApplications());
        assertEquals("G1886073", running.get(0).getProcUid());
        assertTrue(close(mode6));
    }

    /** A tool that ends on its own, here by Cancel on its instructions, closes its tab and frees the toolbox. */
    @Test
    public void aToolCancelledOnItsInstructionsClosesItsTabAndIsNoLongerRunning() throws Exception {
        selectVehicle(VIN);
        page.evaluate("__fdtReloadAll(true);");
        HmiApplication mode6 = run("G1886073");
        Control view = (Control) mode6.getHmiApplicationView();
        waitFor(() -> pageOf(view) != null, 3000);
        Browser instructions = pageOf(view);
        waitFor(() -> (Boolean) instructions.evaluate("return document.getElementById('cancel') != null;"), 5000);
        instructions.evaluate("document.getElementById('cancel').click();");
        waitFor(view::isDisposed, 10000);
        assertTrue(view.isDisposed());
        String row = "return document.getElementById('tool-G1886073').textContent;";
        waitFor(() -> !((String) page.evaluate(row)).contains("RUNNING"), 5000);
        assertFalse((String) page.evaluate(row), ((String) page.evaluate(row)).contains("RUNNING"));
        List<Application> running = CommandHelper.getCommandInvoker().invoke(new GetRunningApplications());
        assertFalse(running.stream().anyMatch(application -> "G1886073".equals(application.getProcUid())));
    }

    /** Self Test's Close on its results ends the tool: its tab closes, no busy screen stays, the baton is free. */
    @Test
    public void selfTestsCloseOnItsResultsEndsTheTool() throws Exception {
        selectVehicle(VIN);
        page.evaluate("__fdtReloadAll(true);");
        HmiApplication selfTest = run("G1823198");
        SelfTestApplicationView view = (SelfTestApplicationView) selfTest.getHmiApplicationView();
        waitFor(() -> pageOf(view) != null, 5000);
        Browser select = pageOf(view);
        waitFor(() -> (Boolean) select.evaluate("return typeof modules == 'object' && modules.length > 0;"), 10000);
        select.evaluate("modules.forEach(function (m, i) { document.getElementById('m' + i).checked = "
                + "m.moduleAcronym == 'BCM' || m.moduleAcronym == 'PCM'; }); start();");
        waitFor(() -> view.getProgressAndResultsTabView() != null && (Boolean) view.getProgressAndResultsTabView()
                .getBrowser().evaluate("return typeof rows == 'object' && rows.length > 0;"), 30000);
        assertEquals(4.0, view.getProgressAndResultsTabView().getBrowser().evaluate("return rows.length;"));
        // clicked from a timer, as the user does, not inside this script's call
        view.getProgressAndResultsTabView().getBrowser().execute(
                "setTimeout(function () { document.querySelector('button[onclick*=CloseScreen]').click(); });");
        waitFor(() -> view.isDisposed() && CommandHelper.getCommandInvoker().invoke(new GetBatonOwner()) == null, 30000);
        assertTrue(view.isDisposed());
        assertFalse(Arrays.stream(shell.getChildren()).anyMatch(c -> c instanceof BusyScreenPopup && c.getVisible()));
    }

    /**
     * VCT Shudder's Cancel on its instructions ends it at once: its tab closes with no key state
     * prompt, as the tool neither reads nor commands the vehicle after it.
     */
    @Test
    public void vctShudderCancelledOnItsInstructionsEndsAtOnce() throws Exception {
        Control view = runVctShudder();
        pageOf(view).evaluate("document.getElementById('cancel').click();");
        waitFor(() -> view.isDisposed() && CommandHelper.getCommandInvoker().invoke(new GetBatonOwner()) == null, 5000);
        assertTrue(view.isDisposed());
        assertEquals("[]", popupsAnswered.toString());
    }

    /** Exit on VCT Shudder's engine running prompt (the example vehicle's engine is off) ends the tool. */
    @Test
    public void exitOnVctShuddersEngineRunningPromptEndsTheTool() throws Exception {
        Control view = vctShudderStartEnginePage();
        pageOf(view).execute("setTimeout(function () { document.querySelector('button[onclick*=CheckRpm]').click(); });");
        waitFor(() -> view.isDisposed() && CommandHelper.getCommandInvoker().invoke(new GetBatonOwner()) == null, 15000);
        assertTrue(view.isDisposed());
    }

    /** The Close on VCT Shudder's start engine page ends the tool. */
    @Test
    public void closeOnVctShuddersStartEnginePageEndsTheTool() throws Exception {
        Control view = vctShudderStartEnginePage();
        pageOf(view).execute("setTimeout(function () { document.querySelector('button[onclick*=CloseAllScreen]').click(); });");
        waitFor(() -> view.isDisposed() && CommandHelper.getCommandInvoker().invoke(new GetBatonOwner()) == null, 30000);
        assertTrue(view.isDisposed());
    }

    /** Log out lets go of the selected vehicle, so reading its VIN again identifies it anew. */
    @Test
    public void logOutLetsGoOfTheSelectedVehicle() throws Exception {
        selectVehicle(VIN);
        CommandHelper.getCommandInvoker().invoke(new LogoutUser());
        assertNull(CommandHelper.getCommandInvoker().invoke(new GetCurrentVin()));
    }

    /**
     * Each complex tool of the toolbox data starts from its Run button through the bootstrap the
     * data names, opens its view and closes; one the list marks with a data issue is refused once
     * the user acknowledges the issue.
     */
    @Test
    public void everyToolOfTheToolboxDataStartsFromTheToolboxAndCloses() throws Exception {
        Map<String, String> toolboxData = new LinkedHashMap<String, String>();
        Matcher entry = Pattern.compile("<complexToolId>(\\w+)</complexToolId><bootstrapId>(\\w+)</bootstrapId>")
                .matcher(new String(Files.readAllBytes(TOOLBOX_DATA.toPath()), "UTF-8"));
        while (entry.find()) {
            toolboxData.put(entry.group(1), entry.group(2));
        }
        List<String> failures = new ArrayList<String>();
        for (String vin : VEHICLES.keySet()) {
            selectVehicle(vin);
            page.evaluate("__fdtReloadAll(true);");
            Map<String, JsonNode> offered = applications(vin);
            for (JsonNode application : offered.values()) {
                String id = application.path("procUid").asText();
                if (BATTERY_HEALTH.equals(id) && offered.containsKey(CATL_BATTERY_HEALTH)) {
                    // offered beside its CATL form, the toolbox lists the CATL one alone
                    toolboxData.remove(id);
                    if (isListed(id)) {
                        failures.add(id + " listed beside " + CATL_BATTERY_HEALTH);
                    }
                } else if (toolboxData.containsKey(id)) {
                    runAndClose(id, toolboxData.remove(id), application, failures);
                }
            }
        }
        for (String id : toolboxData.keySet()) {
            failures.add(id + " not offered");
        }
        assertEquals("[]", failures.toString());
    }

    /**
     * Runs the tool from its Run button, waits for its first screen and closes it; a tool the list
     * marks with a data issue is refused once the user acknowledges the issue.
     */
    private static void runAndClose(String id, String bootstrapId, JsonNode application, List<String> failures)
            throws Exception {
        if (application.path("dataIssue").asBoolean()) {
            popupsAnswered.clear();
            assertFalse(id, (Boolean) new RunToolRunner().run(id, false));
            assertEquals(id, "[" + DataIssuePopup.class.getSimpleName() + "]", popupsAnswered.toString());
            assertTrue(id, added.isEmpty());
            return;
        }
        if (!isListed(id)) {
            failures.add(id + " not listed");
            return;
        }
        HmiApplication tool = run(id);
        if (tool == null) {
            failures.add(id + " not started");
            return;
        }
        assertEquals(id, bootstrapId, tool.getConfiguration().getApplicationId());
        Control view = (Control) tool.getHmiApplicationView();
        assertNotNull(id, view);
        // the tool's first screen: a page in its view; a tool that ends on its own (here, one
        // whose vehicle reads fail) has closed its view itself
        waitFor(() -> view.isDisposed() || pageOf(view) != null, 3000);
        if (view.isDisposed()) {
            // and has freed the toolbox
            waitFor(() -> CommandHelper.getCommandInvoker().invoke(new GetBatonOwner()) == null, 10000);
            if (CommandHelper.getCommandInvoker().invoke(new GetBatonOwner()) != null) {
                failures.add(id + " ended, not freed");
            }
            return;
        }
        if (TURBO_VANE.equals(id)) {
            // this tool builds what its stop clears only once the user continues past its
            // instructions, so it goes on to its first prompt before it is closed
            popupsAnswered.clear();
            Browser instructions = pageOf(view);
            waitFor(() -> (Boolean) instructions.evaluate("return document.getElementById('continue') != null;"), 5000);
            instructions.evaluate("document.getElementById('continue').click();");
            waitFor(() -> !popupsAnswered.isEmpty(), 10000);
            // the prompt's exit stops the tool from its own thread: that stop is let run first
            waitFor(() -> false, 1000);
        }
        if (!close(tool) || !view.isDisposed()) {
            failures.add(id + " not closed");
        }
    }

    private static boolean isListed(String id) {
        return (Boolean) page.evaluate("return document.getElementById('tool-" + id + "') != null;");
    }

    /** Selects the vehicle as the vehicle identification does, with the simulated vehicle it is. */
    private static void selectVehicle(String vin) throws Exception {
        System.setProperty("fdt.vehicle.data", VEHICLES.get(vin));
        CommandInvoker invoker = CommandHelper.getCommandInvoker();
        invoker.invoke(new SelectVehicle(vin));
        invoker.invoke(new RunVehicleIDApplications(false));
        invoker.invoke(new PopulateApplicationsAndComplexTools());
    }

    /** The browser in the control that shows a page, or null. */
    private static Browser pageOf(Control control) {
        if (control instanceof Browser) {
            return ((Browser) control).getUrl().startsWith("http") ? (Browser) control : null;
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                Browser page = pageOf(child);
                if (page != null) {
                    return page;
                }
            }
        }
        return null;
    }

    /** VCT Shudder started from its Run button: its view, once its instructions show. */
    private static Control runVctShudder() throws Exception {
        selectVehicle(VIN);
        page.evaluate("__fdtReloadAll(true);");
        Control view = (Control) run(VCT_SHUDDER).getHmiApplicationView();
        waitFor(() -> pageOf(view) != null
                && (Boolean) pageOf(view).evaluate("return document.getElementById('cancel') != null;"), 5000);
        return view;
    }

    /** VCT Shudder continued past its instructions: its view, once its start engine page shows. */
    private static Control vctShudderStartEnginePage() throws Exception {
        Control view = runVctShudder();
        pageOf(view).evaluate("document.getElementById('continue').click();");
        waitFor(() -> pageOf(view) != null && pageOf(view).getUrl().endsWith("#!/startengine")
                && (Boolean) pageOf(view).evaluate("return document.querySelector('button') != null;"), 10000);
        return view;
    }

    /** Clicks the tool's Run button and returns the application it started, or null. */
    private static HmiApplication run(String id) throws Exception {
        added.clear();
        popupsAnswered.clear();
        page.evaluate("document.querySelector('#tool-" + id + " button').click();");
        waitFor(() -> !added.isEmpty(), 15000);
        return added.isEmpty() ? null : added.remove(0);
    }

    /**
     * Closes the tool as its tab's close does and waits until it gives up the application baton.
     *
     * @return whether the manager closed it
     */
    private static boolean close(HmiApplication tool) throws Exception {
        boolean closed = manager.closeApplication(tool);
        waitFor(() -> CommandHelper.getCommandInvoker().invoke(new GetBatonOwner()) == null, 10000);
        return closed;
    }

    /** The back end's applications for the vehicle, by procedure id. */
    private static Map<String, JsonNode> applications(String vin) throws Exception {
        Map<String, JsonNode> applications = new LinkedHashMap<String, JsonNode>();
        for (JsonNode application : new ObjectMapper().readTree(BACKEND_DATA)
                .path("/vehicles/" + vin + "/applications")) {
            applications.put(application.path("procUid").asText(), application);
        }
        return applications;
    }

    private static void waitFor(BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(20);
            }
        }
    }

    /**
     * The user's answer to the popups the tools open: a data issue is acknowledged with its OK
     * button, any other prompt (the key state prompts) is closed; busy screens close themselves.
     */
    private static void answerPopups() {
        if (shell.isDisposed()) {
            return;
        }
        for (Control control : shell.getChildren()) {
            if (control instanceof BasePopup && !(control instanceof BusyScreenPopup) && control.getVisible()) {
                popupsAnswered.add(control.getClass().getSimpleName());
                ButtonWidget ok = control instanceof DataIssuePopup ? find((Composite) control, "fdt.ok") : null;
                if (ok != null) {
                    ok.notifyListeners(SWT.MouseDown, new Event());
                } else {
                    control.dispose();
                }
            }
        }
        display.timerExec(100, ToolboxTest::answerPopups);
    }

    private static ButtonWidget find(Composite parent, String text) {
        for (Control control : parent.getChildren()) {
            if (control instanceof ButtonWidget && text.equals(((ButtonWidget) control).getText())) {
                return (ButtonWidget) control;
            }
            ButtonWidget found = control instanceof Composite ? find((Composite) control, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static HmiApplicationManager managerWithViews() {
        HmiApplicationManager manager = new HmiApplicationManager(ToolboxTest.class.getClassLoader());
        manager.addApplicationManagerListener((HmiApplicationManagerListener) Proxy.newProxyInstance(
                ToolboxTest.class.getClassLoader(), new Class<?>[] {HmiApplicationManagerListener.class},
                (proxy, method, args) -> {
                    HmiApplication application = args != null && args[0] instanceof HmiApplicationManagerEvent
                            ? ((HmiApplicationManagerEvent) args[0]).getApplication() : null;
                    if ("applicationAdded".equals(method.getName())) {
                        application.setHmiApplicationView(application.createView(shell));
                        added.add(application);
                    } else if ("applicationRemoved".equals(method.getName())) {
                        ((Control) application.getHmiApplicationView()).dispose();
                    }
                    return "getPriority".equals(method.getName()) ? 0 : null;
                }));
        return manager;
    }
}
