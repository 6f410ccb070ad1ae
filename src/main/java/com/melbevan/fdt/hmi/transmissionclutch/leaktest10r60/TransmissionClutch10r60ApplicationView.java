/*
 * Hosts the 10R60 transmission clutch leak test as a single tabbed SWT view whose tabs are
 * embedded web pages, all routes of one HTML app. The static display methods take the class lock,
 * move onto the SWT display thread and call a matching show method. That method creates its
 * browser tab when needed, registers a browser-function bridge, records the Screen and points the
 * tab at a route. Values the pages set through the setters are later turned into JSON and pushed
 * back into the vehicle-in-park or result page with a JavaScript call. hookUpData and
 * processSignals remove the selected step tab and start asynchronous commands, and createSingleton
 * must run before the display methods, which otherwise return false.
 */
package com.melbevan.fdt.hmi.transmissionclutch.leaktest10r60;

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
 * Transmission Clutch application view.
 */
@SuppressWarnings({"PMD.TooManyMethods", "PMD.CyclomaticComplexity", "FE_FLOATING_POINT_EQUALITY",
    "PMD.NPathComplexity", "checkstyle:designforextension"})
public class TransmissionClutch10r60ApplicationView extends TabbedSwtApplicationView
    implements ITransmissionClutchLeakTestAbstractApplicationView {

    /** Logger. */
    private static final transient Logger LOG = LoggerFactory.getLogger(
            TransmissionClutch10r60ApplicationView.class);
    // The one shared view. createSingleton sets it and removeSingleton clears it, and every static
    // display method checks it and does nothing when it is null or disposed.
    private static TransmissionClutch10r60ApplicationView instance = null;
    // Latch handed in through setToolSelectionLatch and handed back by getToolSelectionLatch; this
    // class only stores it and does not count it down.
    private CountDownLatch toolSelectionLatch;
    private boolean retry = false;
    // Static rather than per instance, so the flag is shared through the class. hookUpData sets it
    // before it starts the circuit command, and isResultData exposes it.
    private static boolean resultData;
    // Serves as the marker for the instruction tab: showPreconditionScreen only builds that tab
    // while this is null, and the tab's dispose listener does not reset it.
    private TransmissionClutchLeakTest10r60BrowserFunction browserFunctionsCT;
    // Holds the bridge registered by whichever of showTestTypeOptionScreen or showSelectionScreen
    // created its tab most recently.
    private TransmissionClutchLeakTest10r60BrowserFunction selectionBrowserFunctions;
    private String preconditionOption;
    private WebApplicationTabPaneView transmissionClutchTabView;
    private WebApplicationTabPaneView transmissionClutchVehicleInParkTabView;
    // Test results keyed by name. setResultValueMap replaces the reference, and updateResultData
    // copies the entries into the JSON sent to the result page.
    private Map<String, Double> resultValue = new HashMap<>();
    private TransmissionClutchLeakTest10r60BrowserFunction browserFunctionsVehicleInPark;
    private TransmissionClutchLeakTest10r60BrowserFunction browserFunctionsResult;
    private WebApplicationTabPaneView preconditionSelectionTabView;
    // Key/value pairs gathered through setPreconditionMap, where a repeated key overwrites the
    // earlier value. updatePreconditionData serialises the whole map.
    private Map<String, String> preconditionMap = new HashMap<>();
    // The three hookup executors below are registered with the global HookupHmiManager in the
    // constructor and removed again in widgetDisposed.
    private DefaultSwtPopUpHookupExecutor popupHookupHmiExecutor;
    private DefaultSwtTabbedHookupExecutor hookupHmiExecutor;
    private HmiApplication hmiApplication;
    private DefaultSwtTabbedHookupExecutor tabbedHookupHmiExecutor;
    private boolean testFunction;
    private String testTypeOption;
    private WebApplicationTabPaneView transmissionClutchVehicleResultTabView;
    private WebApplicationTabPaneView transmissionClutchTestTypeOptionTabView;
    // Screens shown so far, in order. Each show method appends one entry, even when it reuses an
    // existing tab, so the same Screen can appear more than once until closeScreens drains the
    // list.
    private List<Screen> screens = new ArrayList<>();

    // Tab ids. hookUpData and processSignals compare them with the selected tab's id to decide
    // which tab to remove, and the show methods pass them when they create their tabs.
    public static final String TRANSMISSION_LEAK_TEST_INSTRUCTION = "TransmissionclutchCircuitleakTest10R60Instructions";
    public static final String TRANSMISSION_PRECONDITION_SELECTION = "TransmissionPreconditionSelection10R60";
    public static final String TRANSMISSION_LEAK_TEST_HOOKUP = "TransmissionclutchCircuitleakTestHookup";
    public static final String VEHICLE_INPARK_PRECONDITION_SCREEN = "VehicleInParkPreConditionScreen10R60";
    public static final String TRANSMISSION_CLUTCH_TEST_SELECTION_SCREEN = "TransmissionClutchTestSelection10R60";
    public static final String TRANSMISSION_CLUTCH_TEST_OPTION_SCREEN = "TransmissionClutchTestTypeOption10R60";
    public static final String TRANSMISSION_RESULT_DATA = "TransmissionResultData10R60";

    /**
     *
     * @param parent The parent component.
     */
    private TransmissionClutch10r60ApplicationView(final Composite parent) {
        super(parent, null);
        // Registers this view for its own tab-bar selection events.
        tabBar.addTabSelectionListener(this);
        // Sends disposal to the private widgetDisposed method, so the executors registered below
        // are removed from the global manager when the view goes away.
        addDisposeListener(new DisposeListener() {
            public void widgetDisposed(final DisposeEvent e) {
                TransmissionClutch10r60ApplicationView.this.widgetDisposed(e);
            }
        });
        // This executor uses the same tab id as the web tab created by showPreconditionScreen.
        tabbedHookupHmiExecutor = new DefaultSwtTabbedHookupExecutor(this, TRANSMISSION_LEAK_TEST_INSTRUCTION,
                Translator.getMessage("datalogger.introduction"));
        HookupHmiManager.getInstance().addHookupHmiExecutor(tabbedHookupHmiExecutor);
        hookupHmiExecutor = new DefaultSwtTabbedHookupExecutor(this, TRANSMISSION_LEAK_TEST_HOOKUP,
                Translator.getMessage("application.status.instruction"));
        HookupHmiManager.getInstance().addHookupHmiExecutor(hookupHmiExecutor);
        popupHookupHmiExecutor = new DefaultSwtPopUpHookupExecutor("TransmissionclutchCircuitleakTestPopup",
                Translator.getMessage("keystateManager.popup"));
        HookupHmiManager.getInstance().addHookupHmiExecutor(popupHookupHmiExecutor);
    }

    // Removes each executor from the shared manager and nulls its field, so the manager no longer
    // holds executors that point at this disposed view.
    private void widgetDisposed(final DisposeEvent e) {
        HookupHmiManager.getInstance().removeHookupHmiExecutor(this.hookupHmiExecutor);
        this.hookupHmiExecutor = null;
        HookupHmiManager.getInstance().removeHookupHmiExecutor(this.popupHookupHmiExecutor);
        this.popupHookupHmiExecutor = null;
        HookupHmiManager.getInstance().removeHookupHmiExecutor(this.tabbedHookupHmiExecutor);
        this.tabbedHookupHmiExecutor = null;
    }

    // Synchronized on the class, so concurrent first calls create only one view. parent is used
    // only on the first call; later calls ignore it and return the existing instance.
    public synchronized static TransmissionClutch10r60ApplicationView createSingleton(final Composite parent) {
        if (instance == null) {
            LOG.info("Creating TransmissionclutchCircuitleakTest Application View singleton...");
            instance = new TransmissionClutch10r60ApplicationView(parent);
        }
        return instance;
    }

    // Returns null before createSingleton has run or after removeSingleton.
    public synchronized static TransmissionClutch10r60ApplicationView getSingleton() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    protected void closeScreens() {
        // Iterates over a copy so that closing screens cannot disturb the list being walked.
        // removeAll then drops only the screens that were closed and keeps any added in the
        // meantime.
        List<Screen> openScreens = new ArrayList<>(screens);
        for (Screen openScreen : openScreens) {
            closeScreen(openScreen);
        }
        screens.removeAll(openScreens);
    }

    /**
     * Closes the passed in screen.
     *
     * @param targetScreen
     *            the screen to be closed
     */
    @SuppressWarnings("unchecked")
    private void closeScreen(Screen targetScreen) {
        // A failing close is logged and swallowed, so closeScreens still tries every remaining
        // screen.
        try {
            CommandHelper.getCommandInvoker().invoke(new ScreenClosed(targetScreen));
        } catch (Exception e) {
            LOG.error("Could not invoke CloseScreen command.", e);
        }
    }

    // Only clears the static reference. The widget itself is not disposed here, and the next
    // createSingleton call builds a new view.
    protected synchronized static void removeSingleton() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     *
     * @param latch .
     *            {@link CountDownLatch}
     */
    public void setToolSelectionLatch(final CountDownLatch latch) {
        this.toolSelectionLatch = latch;
    }

    public static void setResultData(final boolean resultData) {
        TransmissionClutch10r60ApplicationView.resultData = resultData;
    }

    // Removes at most one tab: the first one that is both selected and carries the instruction,
    // precondition selection or test selection id. It then stores result in the static flag before
    // starting the command, so the command can read it through isResultData. For example, with the
    // selection screen selected, that tab is removed and the flag is set.
    public void hookUpData(boolean result) {
        for (TabItem tabItem : this.tabBar.getTabItems()) {
            if (tabItem.isSelected() && tabItem.getTabId().equals(TRANSMISSION_LEAK_TEST_INSTRUCTION)) {
                this.tabBar.removeTab(tabItem);
                break;
            } else if (tabItem.isSelected() && tabItem.getTabId().equals(TRANSMISSION_PRECONDITION_SELECTION)) {
                this.tabBar.removeTab(tabItem);
                break;
            } else if (tabItem.isSelected() && tabItem.getTabId().equals(TRANSMISSION_CLUTCH_TEST_SELECTION_SCREEN)) {
                this.tabBar.removeTab(tabItem);
                break;
            }
        }
        setResultData(result);
        hookupDataCommand();
    }

    private static void hookupDataCommand() {
        // syncExec blocks the caller until the runnable has run on the UI thread, but the command
        // is only started there asynchronously, so this returns before the command has finished.
        DisplayUtils.syncExec(new Runnable() {

            @Override
            public void run() {
                CommandUtil.invokeCommandAsync(new TransmissionClutchCircuitCommand());
            }
        });
    }

    public static boolean isResultData() {
        return TransmissionClutch10r60ApplicationView.resultData;
    }

    public boolean isRetry() {
        return retry;
    }

    public boolean getTestFunction() {
        return testFunction;
    }

    // Same pattern as hookUpData, but for the vehicle-in-park and test-type option tabs. It
    // removes at most one selected tab, then starts the signal-processing command.
    public void processSignals() {
        for (TabItem tabItem : this.tabBar.getTabItems()) {
            if (tabItem.isSelected() && tabItem.getTabId().equals(VEHICLE_INPARK_PRECONDITION_SCREEN)) {
                this.tabBar.removeTab(tabItem);
                break;
            } else if (tabItem.isSelected() && tabItem.getTabId().equals(TRANSMISSION_CLUTCH_TEST_OPTION_SCREEN)) {
                this.tabBar.removeTab(tabItem);
                break;
            }
        }
        processSignalCommand();
    }

    private static void processSignalCommand() {
        DisplayUtils.syncExec(new Runnable() {

            @Override
            public void run() {
                CommandUtil.invokeCommandAsync(new ProcessSignalTransmissionClutchCommand());
            }
        });
    }

    // Must be set before the vehicle-in-park screen is shown, because
    // showVehicleInParkPreconditionScreen puts this value into the page route.
    public void setPreconditionOption(String option) {
        preconditionOption = option;
    }

    public void setPreconditionMap(String key, String value) {
        preconditionMap.put(key, value);
    }

    public String getPreconditionOption() {
        return preconditionOption;
    }

    public void setTestFunction(boolean option) {
        testFunction = option;
    }

    public CountDownLatch getToolSelectionLatch() {
        return toolSelectionLatch;
    }

    public void setTestTypeOption(String testTypeOption) {
        this.testTypeOption = testTypeOption;
    }

    /*
     * Removes the precondition tabs and closes the application.
     */

    @SuppressWarnings("PMD.AvoidInstantiatingObjectsInLoops")
    public void closeAllScreens(boolean result) {
        // Shadows the tabBar field with the result of getTabBar(). Each tab is found through its
        // view's browser and removed only when both the view and the tab still exist.
        final TabBar tabBar = getTabBar();
        if (tabBar != null && transmissionClutchTabView != null) {
            final TabItem webApplicationTabItem = tabBar.findTab(transmissionClutchTabView.getBrowser());
            if (webApplicationTabItem != null) {
                tabBar.removeTab(webApplicationTabItem);
            }

        }
        // Only the instruction tab and the vehicle-in-park tab are removed explicitly before the
        // application is closed.
        if (tabBar != null && transmissionClutchVehicleInParkTabView != null) {
            final TabItem webApplicationTabItem = tabBar.findTab(transmissionClutchVehicleInParkTabView.getBrowser());
            if (webApplicationTabItem != null) {
                tabBar.removeTab(webApplicationTabItem);
            }

        }
        // Refreshes the field before use, since closeApplication is called on this object.
        hmiApplication = getHmiApplication();
        this.hmiApplication.getHmiApplicationManager().closeApplication(this.hmiApplication);
    }

    /*
     * A readDid Command is given here to update the value.
     */
    public void readDidUpdateValueCommand() {
        // Same pattern: the command is started asynchronously from the UI thread while the caller
        // waits only for that start.
        DisplayUtils.syncExec(new Runnable() {

            @Override
            public void run() {
                CommandUtil.invokeCommandAsync(new ReadDidAndUpdateValueCommand());
            }
        });

    }

    public void setRetry(boolean retryFlag) {
        retry = retryFlag;

    }

    public void resultUpdateValueCommand() {
        DisplayUtils.syncExec(new Runnable() {

            @Override
            public void run() {
                CommandUtil.invokeCommandAsync(new ResultDataUpdateCommand());

            }
        });

    }

    // Returns true whenever the singleton exists and is not disposed, even when the default
    // display is missing or disposed and nothing was shown. It returns false otherwise. The class
    // lock stays held while the UI thread runs showPreconditionScreen.
    public synchronized static boolean displayScreen(final Screen screen, final Argument[] arguments) {

        boolean ret = false;

        if ((instance != null) && !(instance.isDisposed())) {
            final Display display = Display.getDefault();
            if ((display != null) && !(display.isDisposed())) {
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

    // Same guard and return rule as displayScreen, routed to showResultScreen.
    public synchronized static boolean displayResultScreen(final Screen screen, final Argument[] arguments) {

        boolean ret = false;

        if ((instance != null) && !(instance.isDisposed())) {
            final Display display = Display.getDefault();
            if ((display != null) && !(display.isDisposed())) {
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

    // Same guard and return rule as displayScreen, routed to showVehicleInParkPreconditionScreen.
    public synchronized static boolean displayVehicleInParkPreConditionScreen(final Screen screen,
        final Argument[] arguments) {

        boolean ret = false;

        if ((instance != null) && !(instance.isDisposed())) {
            final Display display = Display.getDefault();
            if ((display != null) && !(display.isDisposed())) {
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

    // Same guard and return rule as displayScreen, routed to showTestTypeOptionScreen.
    public synchronized static boolean displayTestTypeOptionScreen(final Screen screen, final Argument[] arguments) {

        boolean ret = false;

        if ((instance != null) && !(instance.isDisposed())) {
            final Display display = Display.getDefault();
            if ((display != null) && !(display.isDisposed())) {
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

    // Creates the tab only when it is missing or disposed and the current application is a
    // TransmissionClutch10r60HmiApplication; otherwise it reuses the existing tab. The screen is
    // recorded in either case.
    private void showTestTypeOptionScreen(final Screen screen, Argument[] arguments) {
        hmiApplication = getHmiApplication();
        if ((transmissionClutchTestTypeOptionTabView == null || transmissionClutchTestTypeOptionTabView.isDisposed())
                && hmiApplication instanceof TransmissionClutch10r60HmiApplication) {
            LOG.info("adding test Type in selection tab view");
            transmissionClutchTestTypeOptionTabView = addWebApplicationTabView(TRANSMISSION_CLUTCH_TEST_OPTION_SCREEN,
                    Translator.getMessage("transmission.selection.m2"), null, true);

            final TransmissionClutchLeakTest10r60BrowserFunction testTypeFunctions =
                new TransmissionClutchLeakTest10r60BrowserFunction(this);
            selectionBrowserFunctions = testTypeFunctions;
            transmissionClutchTestTypeOptionTabView.registerCustomBrowserFunctions(testTypeFunctions);

            // On disposal this deregisters the bridge and nulls the field, so the next call
            // creates a fresh tab and a fresh bridge.
            transmissionClutchTestTypeOptionTabView.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(final DisposeEvent e) {
                    if (transmissionClutchTestTypeOptionTabView != null) {
                        transmissionClutchTestTypeOptionTabView
                            .deregisterCustomBrowserFunction(testTypeFunctions);
                        transmissionClutchTestTypeOptionTabView = null;
                    }
                }
            });

        }
        screens.add(screen);
        LOG.info("called test selection screen");
        // If the application check failed and no tab exists, the route is not set and only a log
        // line records it.
        if (transmissionClutchTestTypeOptionTabView != null) {

            setAngularViewUri("#!/testOption", transmissionClutchTestTypeOptionTabView);
        } else {
            LOG.info("transmissionClutchTestTypeOptionTabView is null.");
        }
    }

    // The tab is rebuilt after disposal, because its dispose listener nulls the field. The bridge
    // is kept in a field so the listener can deregister it.
    private void showVehicleInParkPreconditionScreen(final Screen screen, Argument[] arguments) {
        hmiApplication = getHmiApplication();
        if ((transmissionClutchVehicleInParkTabView == null || transmissionClutchVehicleInParkTabView.isDisposed())
                && hmiApplication instanceof TransmissionClutch10r60HmiApplication) {
            transmissionClutchVehicleInParkTabView = addWebApplicationTabView(VEHICLE_INPARK_PRECONDITION_SCREEN,
                    Translator.getMessage("rc.precondition"), null, true);
            browserFunctionsVehicleInPark = new TransmissionClutchLeakTest10r60BrowserFunction(this);
            transmissionClutchVehicleInParkTabView.registerCustomBrowserFunctions(browserFunctionsVehicleInPark);
            transmissionClutchVehicleInParkTabView.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(final DisposeEvent e) {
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
        // The route carries preconditionOption. For example, option "A" gives
        // "#!vehicleInParkPreCondition/A", and an unset option gives
        // "#!vehicleInParkPreCondition/null".
        setAngularViewUri("#!vehicleInParkPreCondition/" + preconditionOption, transmissionClutchVehicleInParkTabView);
    }

    // Guarded by browserFunctionsCT rather than by tab disposal. Its listener deregisters the
    // bridge but leaves both fields set, so this tab is built at most once per view, and later
    // calls only record the screen and re-route the existing tab.
    private void showPreconditionScreen(final Screen screen, Argument[] arguments) {
        hmiApplication = getHmiApplication();
        if (browserFunctionsCT == null && hmiApplication instanceof TransmissionClutch10r60HmiApplication) {
            transmissionClutchTabView = addWebApplicationTabView(TRANSMISSION_LEAK_TEST_INSTRUCTION,
                    Translator.getMessage("datalogger.introduction"), null, true);
            browserFunctionsCT = new TransmissionClutchLeakTest10r60BrowserFunction(this);
            transmissionClutchTabView.registerCustomBrowserFunctions(browserFunctionsCT);
            transmissionClutchTabView.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(final DisposeEvent e) {
                    if (transmissionClutchTabView != null) {
                        transmissionClutchTabView.deregisterCustomBrowserFunction(browserFunctionsCT);
                    }
                }
            });

        }
        screens.add(screen);
        LOG.info("called precondition screen");
        setAngularViewUri("#!/precondition", transmissionClutchTabView);
    }

    /**
     * Update the vehicle-in-park precondition page with the precondition data.
     */
    @SuppressWarnings("PMD.AvoidInstantiatingObjectsInLoops")
    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public void updatePreconditionData() {
        // Writes preconditionMap as pretty-printed JSON into the StringWriter. An IOException is
        // logged, and the method carries on with whatever the writer holds.
        final ObjectMapper mapper = new ObjectMapper();
        JsonFactory jf = new JsonFactory();
        final StringWriter sw = new StringWriter();
        try {
            final JsonGenerator jg = jf.createGenerator(sw);
            jg.useDefaultPrettyPrinter();
            mapper.writeValue(jg, preconditionMap);
        } catch (IOException e) {
            LOG.info("exception:{}", e);
        }
        final String jsonString = sw.toString();
        LOG.trace(jsonString);
        // The data is pushed only when the vehicle-in-park tab, the display and the browser all
        // exist. For example, a map {"k": "v"} becomes a JavaScript call __fdtUpdateData({ "k" :
        // "v" }) run on the UI thread.
        if (transmissionClutchVehicleInParkTabView != null) {
            final Display display = Display.getDefault();
            final Browser browser = transmissionClutchVehicleInParkTabView.getBrowser();
            if ((display != null) && (!display.isDisposed()) && (browser != null)) {
                display.syncExec(new Runnable() {

                    @Override
                    public void run() {
                        final String jsCodeToExec = String.format("__fdtUpdateData(%s)", jsonString);
                        BrowserHelper.executeJs(browser, jsCodeToExec);

                    }
                });
            }
        }

    }

    // Parses hex in base 16 and returns the description of the first member with that value. For
    // example, "0A" becomes 10 and matches a member whose value is 10. If no member matches, it
    // returns a single space. Non-hex text, or a value beyond the int range, throws
    // NumberFormatException.
    public String convertWithEnumeratedParams(String hex, EnumeratedParameters enumParams) throws NumberFormatException {
        int enumValue = Integer.parseInt(hex, 16);
        String enumValueStr = " ";
        for (EnumMember enumMember : enumParams.getEnumMember()) {
            if (enumMember.getEnumValue() == enumValue) {
                return enumMember.getDescription();
            }
        }
        return enumValueStr;
    }

    /**
     * Update the main result page with test results.
     */
    @SuppressWarnings("PMD.AvoidInstantiatingObjectsInLoops")
    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public void updateResultData() {
        // Builds the result JSON the same way as updatePreconditionData and pushes it only into
        // the result tab.
        final ObjectMapper mapper = new ObjectMapper();
        JsonFactory jf = new JsonFactory();
        final StringWriter sw = new StringWriter();
        try {
            final JsonGenerator jg = jf.createGenerator(sw);
            jg.useDefaultPrettyPrinter();
            // Copies the results into an Object-valued map so a String entry can be added without
            // changing the shared map. A null result map would throw here, and only IOException is
            // caught.
            Map<String, Object> extendedMap = new HashMap<>(resultValue);
            // Defaults to "CDF_TEST" when no test type has been set, and replaces any results
            // entry that uses the same key. For example, {pressure=2.5} with no option set becomes
            // {"pressure": 2.5, "testTypeOption": "CDF_TEST"}.
            extendedMap.put("testTypeOption", getTestTypeOption() == null ? "CDF_TEST" : getTestTypeOption());
            mapper.writeValue(jg, extendedMap);
        } catch (IOException e) {
            LOG.info("exception:{}", e);
        }
        final String jsonString = sw.toString();
        LOG.trace(jsonString);
        if (transmissionClutchVehicleResultTabView != null) {
            final Display display = Display.getDefault();
            final Browser browser = transmissionClutchVehicleResultTabView.getBrowser();
            if ((display != null) && (!display.isDisposed()) && (browser != null)) {
                display.syncExec(new Runnable() {

                    @Override
                    public void run() {
                        final String jsCodeToExec = String.format("__fdtUpdateData(%s)", jsonString);
                        BrowserHelper.executeJs(browser, jsCodeToExec);

                    }
                });
            }
        }

    }

    public String getTestTypeOption() {
        return testTypeOption;
    }

    // Stores the caller's map reference, so later changes the caller makes to that map show up in
    // the next updateResultData.
    public void setResultValueMap(Map<String, Double> resultValue) {
        this.resultValue = resultValue;

    }

    // Same guard and return rule as displayScreen, routed to showSelectionScreen.
    public synchronized static boolean displaySelectionScreen(final Screen screen, final Argument[] arguments) {

        boolean ret = false;

        if ((instance != null) && !(instance.isDisposed())) {
            final Display display = Display.getDefault();
            if ((display != null) && !(display.isDisposed())) {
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

    private void showResultScreen(final Screen screen, Argument[] arguments) {
        hmiApplication = getHmiApplication();
        // Like the instruction tab, this tab is built only while browserFunctionsResult is null.
        // The field is never reset, so the tab is created at most once per view and later calls
        // just re-route it.
        if (browserFunctionsResult == null && hmiApplication instanceof TransmissionClutch10r60HmiApplication) {

            transmissionClutchVehicleResultTabView = addWebApplicationTabView(TRANSMISSION_RESULT_DATA,
                    Translator.getMessage("mode6.results"), null, true);
            browserFunctionsResult = new TransmissionClutchLeakTest10r60BrowserFunction(this);
            transmissionClutchVehicleResultTabView.registerCustomBrowserFunctions(browserFunctionsResult);
            transmissionClutchVehicleResultTabView.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(final DisposeEvent e) {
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

    // Rebuilt after disposal, because the dispose listener deregisters this tab's own bridge and
    // nulls the field.
    private void showSelectionScreen(final Screen screen, Argument[] arguments) {
        hmiApplication = getHmiApplication();
        if ((preconditionSelectionTabView == null || preconditionSelectionTabView.isDisposed())
                && hmiApplication instanceof TransmissionClutch10r60HmiApplication) {
            LOG.info("adding selection tab view");
            preconditionSelectionTabView = addWebApplicationTabView(TRANSMISSION_PRECONDITION_SELECTION,
                    Translator.getMessage("rc.precondition"), null, true);

            final TransmissionClutchLeakTest10r60BrowserFunction selectionFunctions =
                new TransmissionClutchLeakTest10r60BrowserFunction(this);
            selectionBrowserFunctions = selectionFunctions;
            preconditionSelectionTabView.registerCustomBrowserFunctions(selectionFunctions);

            preconditionSelectionTabView.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(final DisposeEvent e) {
                    if (preconditionSelectionTabView != null) {
                        preconditionSelectionTabView.deregisterCustomBrowserFunction(selectionFunctions);
                        preconditionSelectionTabView = null;
                    }
                }
            });

        }
        screens.add(screen);
        LOG.info("called precondition selection screen");
        setAngularViewUri("#!/preconditionSelection", preconditionSelectionTabView);
    }

    /**
     * Set the URI for the given Angular web app view.
     *
     * @param location relative location within angular directory (include anchor with prefix '#').
     * @param tabView the Angular web app view.
     */
    private void setAngularViewUri(final String location, WebApplicationTabPaneView tabView) {
        // Appends the route to a fixed app path. For example, "#!/result" gives
        // "apps/complextools/transmissionclutch/transmissionClutchtest-initial.html#!/result".
        // Installation then resolves that path against the local web server and the result is set
        // on the tab.
        final String baseAppUri = "apps/complextools/transmissionclutch/transmissionClutchtest-initial.html"
            + location;
        final URI tabUri = Installation.getLocalServerWebAppsUri(baseAppUri);
        LOG.info(tabUri.toString());
        tabView.setUri(tabUri);
    }
}
