/*
 * Hosts the transmission clutch circuit leak test screens as browser tabs in a tabbed SWT view,
 * with at most one stored instance at a time. Static display methods, which may be called off the
 * UI thread, check that instance and pass each screen request to the display thread through
 * syncExec. The show methods then build a tab when needed, register a browser function object on
 * it, record the screen and point the tab at a hash route of one shared web page. Precondition and
 * result maps are turned into JSON with Jackson and pushed into the pages through a JavaScript
 * call. Other methods remove tabs, queue commands and release browser functions, hookup executors
 * and the tab bar.
 */
package com.melbevan.fdt.hmi.transmissionclutch.leaktest;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.mdx.EnumMember;
import com.melbevan.etis.runtime.mdx.EnumeratedParameters;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.application.swt.TabbedSwtApplicationView;
import com.melbevan.fdt.hmi.core.application.web.BrowserHelper;
import com.melbevan.fdt.hmi.core.application.web.WebApplicationTabPaneView;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiManager;
import com.melbevan.fdt.hmi.tools.common.hookup.swt.DefaultSwtPopUpHookupExecutor;
import com.melbevan.fdt.hmi.tools.common.hookup.swt.DefaultSwtTabbedHookupExecutor;
import com.melbevan.fdt.hmi.transmissionclutch.common.ITransmissionClutchLeakTestAbstractApplicationView;
import com.melbevan.fdt.hmi.transmissionclutch.common.commands.ProcessSignalTransmissionClutchCommand;
import com.melbevan.fdt.hmi.transmissionclutch.common.commands.ReadDidAndUpdateValueCommand;
import com.melbevan.fdt.hmi.transmissionclutch.common.commands.ResultDataUpdateCommand;
import com.melbevan.fdt.hmi.transmissionclutch.common.commands.TransmissionClutchCircuitCommand;
import com.melbevan.fdt.hmi.transmissionclutch.common.helper.LiveDisplaySignalConfig;
import com.melbevan.otx.services.ui.command.ScreenClosed;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers itself as the tab selection listener of its own tab bar, and ties every web tab's
 * browser function object to that tab's lifetime through dispose listeners.
 */
public class TransmissionclutchCircuitleakTestApplicationView extends TabbedSwtApplicationView
        implements ITransmissionClutchLeakTestAbstractApplicationView {
    private static final transient Logger LOG =
            LoggerFactory.getLogger(TransmissionclutchCircuitleakTestApplicationView.class);
    /**
     * Set by createSingleton and cleared by removeSingleton; the static synchronized methods read
     * and write it under the class lock.
     */
    private static TransmissionclutchCircuitleakTestApplicationView instance = null;
    /**
     * Only stored and returned here; no method of this class counts it down or waits on it.
     */
    private CountDownLatch toolSelectionLatch;
    private DefaultSwtPopUpHookupExecutor popupHookupHmiExecutor;
    private DefaultSwtTabbedHookupExecutor hookupHmiExecutor;
    private HmiApplication hmiApplication;
    /**
     * Every show method appends its screen without checking for duplicates, so one screen can
     * appear more than once; clearObjectsFromView empties the list.
     */
    private List<Screen> screens = new ArrayList<>();

    /**
     * Tab ids passed to addWebApplicationTabView; hookUpData and processSignals match selected
     * tabs against these same strings, so renaming one changes which tab those methods remove.
     */
    public static final String TRANSMISSION_LEAK_TEST_INSTRUCTION = "TransmissionclutchCircuitleakTestInstructions";
    public static final String TRANSMISSION_PRECONDITION_SELECTION = "TransmissionPreconditionSelection";
    public static final String TRANSMISSION_LEAK_TEST_HOOKUP = "TransmissionclutchCircuitleakTestHookup";
    public static final String VEHICLE_INPARK_PRECONDITION_SCREEN = "VehicleInParkPreConditionScreen";
    public static final String TRANSMISSION_CLUTCH_TEST_SELECTION_SCREEN = "TransmissionClutchTestSelection";
    public static final String TRANSMISSION_CLUTCH_TEST_OPTION_SCREEN = "TransmissionClutchTestTypeOption";
    private DefaultSwtTabbedHookupExecutor tabbedHookupHmiExecutor;
    private WebApplicationTabPaneView transmissionClutchTabView;
    private WebApplicationTabPaneView preconditionSelectionTabView;
    private WebApplicationTabPaneView transmissionClutchTestSelectionTabView;
    private WebApplicationTabPaneView transmissionClutchTestTypeOptionTabView;
    /**
     * Overwritten each time the precondition selection, test selection or test option tab is
     * built, so at any moment it refers only to the most recently built of the three.
     */
    private TransmissionClutchLeakTestBrowserFunction selectionBrowserFunctions;
    private WebApplicationTabPaneView transmissionClutchVehicleInParkTabView;
    private TransmissionClutchLeakTestBrowserFunction browserFunctionsCT;
    private TransmissionClutchLeakTestBrowserFunction browserFunctionsVehicleInPark;
    /**
     * Static, so the flag is shared across instances and survives removeSingleton; hookUpData sets
     * it.
     */
    private static boolean resultData;

    private boolean retry = false;

    /**
     * Serialized as a JSON object by updatePreconditionData; keys and values are whatever
     * setPreconditionMap has stored.
     */
    private Map<String, String> preconditionMap = new HashMap<>();

    /**
     * Replaced as a whole by setResultValueMap; updateResultData copies it before adding the test
     * type, so this map itself is never changed there.
     */
    private Map<String, Double> resultValue = new HashMap<>();
    public static final String TRANSMISSION_RESULT_DATA = "TransmissionResultData";
    private WebApplicationTabPaneView transmissionClutchVehicleResultTabView;
    private TransmissionClutchLeakTestBrowserFunction browserFunctionsResult;
    private String preconditionOption;
    private boolean testFunction;
    private String testTypeOption;

    /**
     * The three hookup executors registered here are removed again in widgetDisposed or
     * clearObjectsFromView, and the private constructor makes createSingleton the only way to
     * build the view.
     */
    private TransmissionclutchCircuitleakTestApplicationView(final Composite parent) {
        // No tabs exist yet at this point; each web tab is added later, on demand, by the show
        // methods.
        super(parent, null);

        // Removed again in clearObjectsFromView before tabBar is set to null.
        tabBar.addTabSelectionListener(this);

        // Delegates to the private widgetDisposed so the three hookup executors are deregistered
        // when the whole view is disposed.
        addDisposeListener(new DisposeListener() {

            public void widgetDisposed(DisposeEvent e) {
                TransmissionclutchCircuitleakTestApplicationView.this.widgetDisposed(e);
            }
        });
        // Tied to the instruction tab id, the same id the precondition tab is created with.
        tabbedHookupHmiExecutor = new DefaultSwtTabbedHookupExecutor(this, TRANSMISSION_LEAK_TEST_INSTRUCTION,
                Translator.getMessage("datalogger.introduction"));
        HookupHmiManager.getInstance().addHookupHmiExecutor(tabbedHookupHmiExecutor);

        hookupHmiExecutor = new DefaultSwtTabbedHookupExecutor(this, TransmissionclutchCircuitleakTestApplicationView.TRANSMISSION_LEAK_TEST_HOOKUP,
                Translator.getMessage("application.status.instruction"));
        HookupHmiManager.getInstance().addHookupHmiExecutor(hookupHmiExecutor);
        // Unlike the two tabbed executors, this one gets no reference to the view, only an id
        // string and a translated title.
        popupHookupHmiExecutor = new DefaultSwtPopUpHookupExecutor("TransmissionclutchCircuitleakTestPopup",
                Translator.getMessage("keystateManager.popup"));
        HookupHmiManager.getInstance().addHookupHmiExecutor(popupHookupHmiExecutor);
    }

    /**
     * Deregisters all three executors and nulls each field, so the null checks in
     * clearObjectsFromView skip any executor removed here first.
     */
    private void widgetDisposed(DisposeEvent e) {

        HookupHmiManager.getInstance().removeHookupHmiExecutor(hookupHmiExecutor);
        hookupHmiExecutor = null;
        HookupHmiManager.getInstance().removeHookupHmiExecutor(popupHookupHmiExecutor);
        popupHookupHmiExecutor = null;
        HookupHmiManager.getInstance().removeHookupHmiExecutor(tabbedHookupHmiExecutor);
        tabbedHookupHmiExecutor = null;

    }

    /**
     * Create the singleton
     * 
     * @param parent - Parent composite
     * @return singleton instance
     */
    public static synchronized TransmissionclutchCircuitleakTestApplicationView
            createSingleton(final Composite parent) {
        // The parent is used only on the first call; later calls ignore it and return the stored
        // instance, whether or not that view has been disposed.
        if (instance == null) {
            LOG.info("Creating TransmissionclutchCircuitleakTest Application View singleton...");
            instance = new TransmissionclutchCircuitleakTestApplicationView(parent);
        }
        return instance;
    }

    /**
     * Remove singleton
     */
    protected synchronized static void removeSingleton() {
        // Drops only the static reference; the view is not disposed and its executors stay
        // registered.
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * @return instance of singleton
     */
    public static synchronized TransmissionclutchCircuitleakTestApplicationView getSingleton() {
        return instance;
    }
    
    /**
     * Failures are logged, not rethrown, so closeScreens goes on to the remaining screens.
     */
    private void closeScreen(Screen targetScreen) {
        try {
            CommandHelper.getCommandInvoker().invoke(new ScreenClosed(targetScreen));
        } catch (Exception e) {
            LOG.error("Could not invoke CloseScreen command.", e);
        }
    }

    protected void closeScreens() {
        // Iterates over a copy so the loop is not disturbed if screens changes while a
        // ScreenClosed command is handled.
        List<Screen> openScreens = new ArrayList<>(screens);
        for (Screen openScreen : openScreens) {
            closeScreen(openScreen);
        }
    }

    /**
     * Display the precondition screen on the display thread
     *
     * @param screen A com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen
     */
    public static synchronized boolean displayScreen(final Screen screen, final Argument[] arguments) {
        // Returns true whenever the instance exists and is not disposed, even if no usable display
        // was found and nothing was shown; syncExec blocks the caller until showPreconditionScreen
        // has finished on the UI thread.
        boolean ret = false;

        if (instance != null && !instance.isDisposed()) {
            Display display = Display.getDefault();
            if (display != null && !display.isDisposed()) {
                display.syncExec(new Runnable() {

                    @Override
                    public void run() {
                        instance.showPreconditionScreen(screen, arguments);
                    }
                });
            }
            ret = true;
        }

        return ret;
    }

    /**
     * Same pattern as displayScreen, routed to the test selection tab.
     */
    public static synchronized boolean displayTestSelectionScreen(final Screen screen, final Argument[] arguments) {
        boolean ret = false;

        if (instance != null && !instance.isDisposed()) {
            Display display = Display.getDefault();
            if (display != null && !display.isDisposed()) {
                display.syncExec(new Runnable() {

                    @Override
                    public void run() {
                        instance.showTestSelectionScreen(screen, arguments);
                    }
                });
            }
            ret = true;
        }

        return ret;
    }

    /**
     * Same pattern as displayScreen, routed to the test type option tab.
     */
    public static synchronized boolean displayTestTypeOptionScreen(final Screen screen, final Argument[] arguments) {
        boolean ret = false;

        if (instance != null && !instance.isDisposed()) {
            Display display = Display.getDefault();
            if (display != null && !display.isDisposed()) {
                display.syncExec(new Runnable() {

                    @Override
                    public void run() {
                        instance.showTestTypeOptionScreen(screen, arguments);
                    }
                });
            }
            ret = true;
        }

        return ret;
    }

    /**
     * Same pattern as displayScreen, routed to the precondition selection tab.
     */
    public static synchronized boolean displaySelectionScreen(final Screen screen, final Argument[] arguments) {
        boolean ret = false;

        if (instance != null && !instance.isDisposed()) {
            Display display = Display.getDefault();
            if (display != null && !display.isDisposed()) {
                display.syncExec(new Runnable() {

                    @Override
                    public void run() {
                        instance.showSelectionScreen(screen, arguments);
                    }
                });
            }
            ret = true;
        }

        return ret;
    }

    /**
     * Returns the live map, so changes made through it show up in the next updatePreconditionData.
     */
    public Map<String, String> getPreconditionMap() {
        return preconditionMap;
    }

    /**
     * A repeated key replaces the earlier value rather than adding a second entry.
     */
    public void setPreconditionMap(String key, String value) {
        this.preconditionMap.put(key, value);
    }

    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public void updatePreconditionData() {
        // Serializes preconditionMap as a pretty-printed JSON object into an in-memory writer; an
        // IOException is only logged, and whatever text the writer holds is still used below.
        ObjectMapper mapper = new ObjectMapper();
        JsonFactory jf = new JsonFactory();
        StringWriter sw = new StringWriter();

        try {
            JsonGenerator jg = jf.createGenerator(sw);
            jg.useDefaultPrettyPrinter();
            mapper.writeValue(jg, preconditionMap);
        } catch (IOException e) {
            LOG.info("exception:{}", e);
        }

        final String jsonString = sw.toString();
        LOG.trace(jsonString);
        // Data is pushed only to the vehicle-in-park tab, and only when that tab view and its
        // browser both exist; otherwise the call does nothing.
        if (transmissionClutchVehicleInParkTabView != null) {
            Display display = Display.getDefault();
            final Browser browser = transmissionClutchVehicleInParkTabView.getBrowser();
            if (display != null && !display.isDisposed() && browser != null) {
                display.syncExec(new Runnable() {
                    @Override
                    public void run() {
                        // Pass the JSON data to the web page
                        final String jsCodeToExec = String.format("__fdtUpdateData(%s)", jsonString);
                        BrowserHelper.executeJs(browser, jsCodeToExec);
                    }
                });
            }
        }
    }

    /**
     * Display vehicleInPark precondtion screen
     *
     * @param screen A com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen
     */
    public static synchronized boolean displayVehicleInParkPreConditionScreen(final Screen screen,
            final Argument[] arguments) {
        // Same pattern as displayScreen, routed to the vehicle-in-park precondition tab.
        boolean ret = false;

        if (instance != null && !instance.isDisposed()) {
            Display display = Display.getDefault();
            if (display != null && !display.isDisposed()) {
                display.syncExec(new Runnable() {

                    @Override
                    public void run() {
                        instance.showVehicleInParkPreconditionScreen(screen, arguments);
                    }
                });
            }
            ret = true;
        }

        return ret;
    }

    /**
     * Show the precondition screen
     *
     * @param screen - Screen to register as open
     * @param arguments - Screen arguments
     */
    private void showPreconditionScreen(Screen screen, Argument[] arguments) {
        // The tab is built while browserFunctionsCT is null or the tab has been disposed. Its
        // dispose listener does not clear that field; clearObjectsFromView does.
        hmiApplication = this.getHmiApplication();

        // If the HMI application is of another type, no tab is built and whatever
        // transmissionClutchTabView already holds is used for the route below.
        if ((browserFunctionsCT == null || transmissionClutchTabView == null || transmissionClutchTabView.isDisposed())
                && hmiApplication instanceof TransmissionClutchCircuitleakTestHmiApplication) {
            transmissionClutchTabView = addWebApplicationTabView(TRANSMISSION_LEAK_TEST_INSTRUCTION,
                    Translator.getMessage("datalogger.introduction"),
                    null, true);
            browserFunctionsCT = new TransmissionClutchLeakTestBrowserFunction(this);
            transmissionClutchTabView.registerCustomBrowserFunctions(browserFunctionsCT);
            // Reads browserFunctionsCT when the tab is disposed, not when the tab is created, so
            // it deregisters whatever object the field holds at that moment.
            transmissionClutchTabView.addDisposeListener(new DisposeListener() {

                public void widgetDisposed(DisposeEvent e) {
                    if (transmissionClutchTabView != null) {
                        transmissionClutchTabView.deregisterCustomBrowserFunction(browserFunctionsCT);
                    }
                }
            });
        }
        screens.add(screen);

        LOG.info("called precondition screen");
        // Sends this tab to the precondition route of the shared page; see setAngularViewUri for
        // how the full address is formed.
        setAngularViewUri("#!/precondition", transmissionClutchTabView);
    }

    private void showSelectionScreen(Screen screen, Argument[] arguments) {
        hmiApplication = this.getHmiApplication();

        if ((preconditionSelectionTabView == null || preconditionSelectionTabView.isDisposed())
                && hmiApplication instanceof TransmissionClutchCircuitleakTestHmiApplication) {
            LOG.info("adding selection tab view");
            preconditionSelectionTabView = addWebApplicationTabView(TRANSMISSION_PRECONDITION_SELECTION,
                    Translator.getMessage("rc.precondition"), null, true);
            // selectionBrowserFunctions is shared with the test selection and test option tabs.
            // Each tab creation overwrites it; each dispose listener deregisters the object that
            // was created for its own tab.
            selectionBrowserFunctions = new TransmissionClutchLeakTestBrowserFunction(this);
            final TransmissionClutchLeakTestBrowserFunction precondSelectionFunctions = selectionBrowserFunctions;
            preconditionSelectionTabView.registerCustomBrowserFunctions(selectionBrowserFunctions);
            preconditionSelectionTabView.addDisposeListener(new DisposeListener() {

                public void widgetDisposed(DisposeEvent e) {
                    if (preconditionSelectionTabView != null) {
                        preconditionSelectionTabView.deregisterCustomBrowserFunction(precondSelectionFunctions);
                        // Clearing the field makes the next showSelectionScreen build a fresh tab
                        // instead of reusing the disposed one.
                        preconditionSelectionTabView = null;
                    }
                }
            });
        }
        screens.add(screen);

        LOG.info("called precondition selection screen");
        setAngularViewUri("#!/preconditionSelection", preconditionSelectionTabView);
    }

    private void showVehicleInParkPreconditionScreen(Screen screen, Argument[] arguments) {
        hmiApplication = this.getHmiApplication();

        if ((transmissionClutchVehicleInParkTabView == null || transmissionClutchVehicleInParkTabView.isDisposed())
                && hmiApplication instanceof TransmissionClutchCircuitleakTestHmiApplication) {
            transmissionClutchVehicleInParkTabView = addWebApplicationTabView(VEHICLE_INPARK_PRECONDITION_SCREEN,
                    Translator.getMessage("rc.precondition"), null, true);
            browserFunctionsVehicleInPark = new TransmissionClutchLeakTestBrowserFunction(this);
            transmissionClutchVehicleInParkTabView.registerCustomBrowserFunctions(browserFunctionsVehicleInPark);
            transmissionClutchVehicleInParkTabView.addDisposeListener(new DisposeListener() {

                public void widgetDisposed(DisposeEvent e) {
                    // Unlike the selection tabs, this listener reads browserFunctionsVehicleInPark
                    // at dispose time rather than from a captured local.
                    if (transmissionClutchVehicleInParkTabView != null) {
                        transmissionClutchVehicleInParkTabView
                                .deregisterCustomBrowserFunction(browserFunctionsVehicleInPark);
                        transmissionClutchVehicleInParkTabView = null;
                    }
                }
            });
        }
        screens.add(screen);

        LOG.info("called Vehicle InPark precondition screen");
        // Uses preconditionOption as set at call time by setPreconditionOption; a null value
        // becomes the text "null" in the route. This route has no slash after the hash bang,
        // unlike the other routes.
        setAngularViewUri("#!vehicleInParkPreCondition/" + preconditionOption, transmissionClutchVehicleInParkTabView);
    }

    private void showTestSelectionScreen(Screen screen, Argument[] arguments) {
        hmiApplication = this.getHmiApplication();

        // A missing IS_VALID_BUILD_DATE argument, or one whose value is not a Boolean, leaves the
        // flag false; arguments itself must not be null, because getArgument loops over it.
        Argument arg = getArgument("IS_VALID_BUILD_DATE", arguments);
        boolean isValidBuildDate = false;
        if (arg != null) {
            if (arg.getValue().getValue() instanceof Boolean) {
                isValidBuildDate = (Boolean) arg.getValue().getValue();
            }
        }
        LOG.info("IS_VALID_BUILD_DATE received in Test Selection Screen: {}", isValidBuildDate);

        if ((transmissionClutchTestSelectionTabView == null || transmissionClutchTestSelectionTabView.isDisposed())
                && hmiApplication instanceof TransmissionClutchCircuitleakTestHmiApplication) {
            LOG.info("adding test selection tab view");
            transmissionClutchTestSelectionTabView = addWebApplicationTabView(TRANSMISSION_CLUTCH_TEST_SELECTION_SCREEN,
                    Translator.getMessage("transmission.selection.m1"), null, true);
            selectionBrowserFunctions = new TransmissionClutchLeakTestBrowserFunction(this);
            final TransmissionClutchLeakTestBrowserFunction testSelectionFunctions = selectionBrowserFunctions;
            transmissionClutchTestSelectionTabView.registerCustomBrowserFunctions(selectionBrowserFunctions);
            transmissionClutchTestSelectionTabView.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                    if (transmissionClutchTestSelectionTabView != null) {
                        transmissionClutchTestSelectionTabView.deregisterCustomBrowserFunction(testSelectionFunctions);
                        transmissionClutchTestSelectionTabView = null;
                    }
                }
            });
        }
        screens.add(screen);

        LOG.info("called test selection screen");
        if (transmissionClutchTestSelectionTabView != null) {
            // Both flags go into the route as path segments; for example, a visible live display
            // and an invalid build date give "#!/testSelection/true/false".
            setAngularViewUri("#!/testSelection/" + LiveDisplaySignalConfig.isVisible() + "/" + isValidBuildDate, transmissionClutchTestSelectionTabView);
        } else {
            LOG.error("transmissionClutchTestSelectionTabView is null.");
        }
    }
    /**
     * Scans the whole array without stopping, so when two arguments share a category the last one
     * wins; it returns null if none matches, and the array and each category must not be null.
     */
    public static Argument getArgument(final String name, final Argument[] arguments) {
        Argument foundArg = null;
        for (final Argument arg : arguments) {
            if (arg.getCategory().equals(name)) {
                foundArg = arg;
            }
        }
        return foundArg;
    }

    private void showTestTypeOptionScreen(Screen screen, Argument[] arguments) {
        hmiApplication = this.getHmiApplication();

        if ((transmissionClutchTestTypeOptionTabView == null || transmissionClutchTestTypeOptionTabView.isDisposed())
                && hmiApplication instanceof TransmissionClutchCircuitleakTestHmiApplication) {
            LOG.info("adding test Type in selection tab view");
            transmissionClutchTestTypeOptionTabView = addWebApplicationTabView(TRANSMISSION_CLUTCH_TEST_OPTION_SCREEN,
                    Translator.getMessage("transmission.selection.m2"), null, true);
            // The captured local lets this tab's listener deregister its own object even after
            // another tab has overwritten selectionBrowserFunctions.
            selectionBrowserFunctions = new TransmissionClutchLeakTestBrowserFunction(this);
            final TransmissionClutchLeakTestBrowserFunction testOptionFunctions = selectionBrowserFunctions;
            transmissionClutchTestTypeOptionTabView.registerCustomBrowserFunctions(selectionBrowserFunctions);
            transmissionClutchTestTypeOptionTabView.addDisposeListener(new DisposeListener() {

                public void widgetDisposed(DisposeEvent e) {
                    if (transmissionClutchTestTypeOptionTabView != null) {
                        transmissionClutchTestTypeOptionTabView.deregisterCustomBrowserFunction(testOptionFunctions);
                        transmissionClutchTestTypeOptionTabView = null;
                    }
                }
            });
        }
        screens.add(screen);

        LOG.info("called test selection screen");
        if (transmissionClutchTestTypeOptionTabView != null) {
            // The route carries no arguments; the test type chosen here comes back through
            // setTestTypeOption and is sent on later by updateResultData.
            setAngularViewUri("#!/testOption", transmissionClutchTestTypeOptionTabView);
        } else {
            LOG.info("transmissionClutchTestTypeOptionTabView is null.");
        }
    }

    /**
     * All tabs load the same page, and only the hash route differs; for example, "#!/result"
     * yields "apps/complextools/transmissionclutch/transmissionClutchtest-initial.html#!/result",
     * which Installation resolves against the local web apps server.
     */
    private void setAngularViewUri(final String location, WebApplicationTabPaneView tabView) {
        final String baseAppUri = "apps/complextools/transmissionclutch/transmissionClutchtest-initial.html" + location;
        final URI tabUri = Installation.getLocalServerWebAppsUri(baseAppUri);
        LOG.info(tabUri.toString());
        tabView.setUri(tabUri);
    }

    /**
     * Removes only the instruction tab and the vehicle-in-park tab, each only if its browser is
     * found in the tab bar, and then asks the application manager to close the HMI application.
     */
    public void closeAllScreens(boolean result) {

        TabBar tabBar = getTabBar();
        // Uses getTabBar() and checks it for null, so this part still runs after
        // clearObjectsFromView has cleared the tab bar field.
        if (tabBar != null && transmissionClutchTabView != null) {

            final TabItem webApplicationTabItem = tabBar.findTab(transmissionClutchTabView.getBrowser());
            if (webApplicationTabItem != null) {
                tabBar.removeTab(webApplicationTabItem);
            }
        }
        if (tabBar != null && transmissionClutchVehicleInParkTabView != null) {
            final TabItem webApplicationTabItem = tabBar.findTab(transmissionClutchVehicleInParkTabView.getBrowser());
            if (webApplicationTabItem != null) {
                tabBar.removeTab(webApplicationTabItem);
            }
        }
        // Fetched again because clearObjectsFromView may already have set the field to null.
        hmiApplication = this.getHmiApplication();
        hmiApplication.getHmiApplicationManager().closeApplication(hmiApplication);
    }

    public void hookUpData(boolean result) {
        // Removes at most one tab: the first selected tab whose id is instruction, precondition
        // selection or test selection; each removal is followed by a break, so the loop stops
        // right after the tab list changes.
        for (TabItem tabItem : tabBar.getTabItems()) {
            if (tabItem.isSelected() && tabItem.getTabId().equals(TRANSMISSION_LEAK_TEST_INSTRUCTION)) {
                tabBar.removeTab(tabItem);
                break;
            }
            if (tabItem.isSelected() && tabItem.getTabId().equals(TRANSMISSION_PRECONDITION_SELECTION)) {
                tabBar.removeTab(tabItem);
                break;
            }
            if (tabItem.isSelected() && tabItem.getTabId().equals(TRANSMISSION_CLUTCH_TEST_SELECTION_SCREEN)) {
                tabBar.removeTab(tabItem);
                break;
            }
        }
        // The static flag is set before the command is queued, so isResultData already returns the
        // new value when the command is dispatched.
        setResultData(result);
        hookupDataCommand();
    }

    public void processSignals() {

        // Same single-removal pattern as hookUpData, for the vehicle-in-park and test option tabs.
        for (TabItem tabItem : tabBar.getTabItems()) {
            if (tabItem.isSelected() && tabItem.getTabId().equals(VEHICLE_INPARK_PRECONDITION_SCREEN)) {
                tabBar.removeTab(tabItem);
                break;
            }
            if (tabItem.isSelected() && tabItem.getTabId().equals(TRANSMISSION_CLUTCH_TEST_OPTION_SCREEN)) {
                tabBar.removeTab(tabItem);
                break;
            }

        }
        processSignalCommand();
    }

    /**
     * Runs on the display thread only to queue the command; invokeCommandAsync hands it off, so
     * the command does not run inside this call.
     */
    private static void hookupDataCommand() {
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                CommandUtil.invokeCommandAsync(new TransmissionClutchCircuitCommand());
            }
        });

    }

    private static void processSignalCommand() {
        DisplayUtils.syncExec(new Runnable() {

            @Override
            public void run() {
                CommandUtil.invokeCommandAsync(new ProcessSignalTransmissionClutchCommand());
            }
        });
    }

    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public void readDidUpdateValueCommand() {

        // Queues a ReadDidAndUpdateValueCommand through the display thread, in the same way as
        // hookupDataCommand.
        DisplayUtils.syncExec(new Runnable() {

            @Override
            public void run() {
                CommandUtil.invokeCommandAsync(new ReadDidAndUpdateValueCommand());
            }
        });
    }

    public boolean isRetry() {
        return retry;
    }

    public void setRetry(boolean retryFlag) {
        this.retry = retryFlag;
    }

    /**
     * Static getter for the flag that hookUpData sets, so it can be read without an instance.
     */
    public static boolean isResultData() {
        return resultData;
    }

    public static void setResultData(boolean resultData) {
        TransmissionclutchCircuitleakTestApplicationView.resultData = resultData;
    }

    public Map<String, Double> getResultValueMap() {
        return resultValue;
    }

    /**
     * Keeps the caller's map itself, not a copy, so later changes to that map by the caller appear
     * in the next updateResultData.
     */
    public void setResultValueMap(Map<String, Double> resultValue) {
        this.resultValue = resultValue;
    }

    public static synchronized boolean displayResultScreen(final Screen screen, final Argument[] arguments) {
        boolean ret = false;

        // Same pattern as displayScreen, routed to the result tab.
        if (instance != null && !instance.isDisposed()) {
            Display display = Display.getDefault();
            if (display != null && !display.isDisposed()) {
                display.syncExec(new Runnable() {

                    @Override
                    public void run() {
                        instance.showResultScreen(screen, arguments);
                    }
                });
            }
            ret = true;
        }

        return ret;
    }

    private void showResultScreen(Screen screen, Argument[] arguments) {
        hmiApplication = this.getHmiApplication();
        // The result tab is recreated only after clearObjectsFromView resets
        // browserFunctionsResult.
        if (browserFunctionsResult == null && hmiApplication instanceof TransmissionClutchCircuitleakTestHmiApplication) {
            transmissionClutchVehicleResultTabView = addWebApplicationTabView(TRANSMISSION_RESULT_DATA,
                    Translator.getMessage("mode6.results"), null, true);

            browserFunctionsResult = new TransmissionClutchLeakTestBrowserFunction(this);
            transmissionClutchVehicleResultTabView.registerCustomBrowserFunctions(browserFunctionsResult);
            // The listener deregisters but leaves both fields set, which is why the check above
            // relies on clearObjectsFromView to allow a rebuild.
            transmissionClutchVehicleResultTabView.addDisposeListener(new DisposeListener() {

                public void widgetDisposed(DisposeEvent e) {
                    if (transmissionClutchVehicleResultTabView != null) {
                        transmissionClutchVehicleResultTabView.deregisterCustomBrowserFunction(browserFunctionsResult);
                    }
                }
            });
        }
        screens.add(screen);

        LOG.info("called transmission clutch result screen");
        setAngularViewUri("#!/result", transmissionClutchVehicleResultTabView);

    }

    /**
     * Disposes the functions of the instruction, vehicle-in-park and result tabs before clearing
     * their fields. Selection, test and in-park tab fields stay set here, and hookupHmiExecutor is
     * left for widgetDisposed. After this call tabBar is null, so hookUpData, processSignals and
     * another clearObjectsFromView need a tab bar again before they can run.
     */
    public void clearObjectsFromView() {
        if (browserFunctionsCT != null) {
            browserFunctionsCT.disposeFunctions();
        }
        browserFunctionsCT = null;

        if (browserFunctionsVehicleInPark != null) {
            browserFunctionsVehicleInPark.disposeFunctions();
        }
        browserFunctionsVehicleInPark = null;

        if (browserFunctionsResult != null) {
            browserFunctionsResult.disposeFunctions();
        }
        browserFunctionsResult = null;

        // Nulling these, together with the browser function fields, lets the next
        // showPreconditionScreen and showResultScreen build new tabs.
        transmissionClutchTabView = null;
        transmissionClutchVehicleResultTabView = null;
        hmiApplication = null;
        if (popupHookupHmiExecutor != null) {
            // The popup executor's own objects are cleared before it is deregistered.
            popupHookupHmiExecutor.clearObjects();
            HookupHmiManager.getInstance().removeHookupHmiExecutor(popupHookupHmiExecutor);
        }
        popupHookupHmiExecutor = null;
        if (tabbedHookupHmiExecutor != null) {
            HookupHmiManager.getInstance().removeHookupHmiExecutor(tabbedHookupHmiExecutor);
        }
        tabbedHookupHmiExecutor = null;
        if (screens != null) {
            screens.clear();
        }
        // The listener must be removed while tabBar is still set, since the field is nulled on the
        // next line.
        tabBar.removeTabSelectionListener(this);
        tabBar = null;

    }

    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public void updateResultData() {
        ObjectMapper mapper = new ObjectMapper();
        JsonFactory jf = new JsonFactory();
        StringWriter sw = new StringWriter();

        try {
            JsonGenerator jg = jf.createGenerator(sw);
            jg.useDefaultPrettyPrinter();
            // Copies resultValue into a map that can also hold a String, then adds testTypeOption,
            // defaulting to "CDF_TEST" when no option is set; for example, with a single entry
            // k=1.5 and no option, the page receives k 1.5 and testTypeOption "CDF_TEST".
            Map<String, Object> extendedMap = new HashMap<>(resultValue);
            extendedMap.put("testTypeOption", (getTestTypeOption() == null ? "CDF_TEST" : getTestTypeOption()));
            mapper.writeValue(jg, extendedMap);
        } catch (IOException e) {
            LOG.info("exception:{}", e);
        }

        final String jsonString = sw.toString();
        LOG.trace(jsonString);
        // Pushes only to the result tab, and only when that view and its browser exist, using the
        // same __fdtUpdateData call as updatePreconditionData.
        if (transmissionClutchVehicleResultTabView != null) {
            Display display = Display.getDefault();
            final Browser browser = transmissionClutchVehicleResultTabView.getBrowser();
            if (display != null && !display.isDisposed() && browser != null) {
                display.syncExec(new Runnable() {
                    @Override
                    public void run() {
                        // Pass the JSON data to the web page
                        final String jsCodeToExec = String.format("__fdtUpdateData(%s)", jsonString);
                        BrowserHelper.executeJs(browser, jsCodeToExec);
                    }
                });
            }
        }
    }

    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public void resultUpdateValueCommand() {
        // Queues a ResultDataUpdateCommand through the display thread, in the same way as the
        // other command helpers.
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                CommandUtil.invokeCommandAsync(new ResultDataUpdateCommand());
            }
        });
    }

    public void setPreconditionOption(String option) {
        // Read when the vehicle-in-park route is built, so it must be set before
        // displayVehicleInParkPreConditionScreen for the route to carry it.
        this.preconditionOption = option;
    }

    public String getPreconditionOption() {
        return preconditionOption;
    }

    public String getTestTypeOption() {
        return testTypeOption;
    }

    public void setTestTypeOption(String testTypeOption) {
        // Read by updateResultData; when this is null the result page gets "CDF_TEST" instead.
        this.testTypeOption = testTypeOption;
    }

    public void setTestFunction(boolean option) {
        this.testFunction = option;
    }

    public boolean getTestFunction() {
        return testFunction;
    }

    public CountDownLatch getToolSelectionLatch() {
        return toolSelectionLatch;
    }

    public void setToolSelectionLatch(CountDownLatch latch) {
        this.toolSelectionLatch = latch;
    }

    /**
     * @param hex The hex string
     * @param enumParams The enumerated parameters to look the value up in
     * @return description of the matching enum member, or " " if none matches
     */
    public String convertWithEnumeratedParams(String hex, EnumeratedParameters enumParams)
            throws NumberFormatException {
        // Parses the text as base 16, so "0A" gives 10; text that is null, has a "0x" prefix or is
        // above 7FFFFFFF throws NumberFormatException to the caller.
        int enumValue = Integer.parseInt(hex, 16);
        String enumValueStr = " ";
        // Returns the description of the first member whose value matches; if none matches, the
        // result is a single space, not null or an empty string.
        for (EnumMember enumMember : enumParams.getEnumMember()) {
            if (enumMember.getEnumValue() == enumValue) {
                return enumMember.getDescription();
            }
        }
        return enumValueStr;
    }

}
// END OF FILE
