package com.melbevan.fdt.hmi.complextools.evap;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.core.utils.UnitsConverter;
import com.melbevan.fdt.hmi.complextools.common.ComplextoolsBrowserFunctions;
import com.melbevan.fdt.hmi.complextools.evap.commands.RetestCpvToolCommand;
import com.melbevan.fdt.hmi.complextools.evap.commands.RetestHybridCpvToolCommand;
import com.melbevan.fdt.hmi.complextools.evap.commands.RetestVbvToolCommand;
import com.melbevan.fdt.hmi.complextools.evap.commands.StartCpvToolCommand;
import com.melbevan.fdt.hmi.complextools.evap.commands.StartHybridCpvToolCommand;
import com.melbevan.fdt.hmi.complextools.evap.commands.StartVbvToolCommand;
import com.melbevan.fdt.hmi.complextools.evap.commands.StopCpvToolCommand;
import com.melbevan.fdt.hmi.complextools.evap.commands.StopHybridCpvToolCommand;
import com.melbevan.fdt.hmi.complextools.evap.commands.StopVbvToolCommand;
import com.melbevan.fdt.hmi.complextools.evap.common.EvapTbResults;
import com.melbevan.fdt.hmi.complextools.evap.common.FTPDataBuffer;
import com.melbevan.fdt.hmi.complextools.evap.common.VbvScreenData;
import com.melbevan.fdt.hmi.complextools.evap.common.VbvScreenSignals;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.application.swt.TabbedSwtApplicationView;
import com.melbevan.fdt.hmi.core.application.web.WebApplicationTabPaneView;
import com.melbevan.fdt.hmi.core.application.web.WebBrowserViewEvent;
import com.melbevan.fdt.hmi.core.application.web.WebBrowserViewListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.units.command.DeregisterUnitChangeListener;
import com.melbevan.fdt.hmi.core.units.command.RegisterUnitChangeListener;
import com.melbevan.fdt.hmi.core.units.command.UnitChangeListener;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.host.ApplicationManagerBrowserFunctions;
import com.melbevan.fdt.hmi.host.popups.ScreenCapture;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.ScreenHelper;
import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiExecutor;
import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiManager;
import com.melbevan.fdt.hmi.tools.common.hookup.web.EmbeddedWebHookupBrowserFunctions;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.ui.command.CloseScreen;
import com.melbevan.otx.services.vehicle.model.Signal;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.awt.image.BufferedImage;
import java.net.URI;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * User interface for the Evap tool.
 */
public class EvapApplicationView extends TabbedSwtApplicationView implements UnitChangeListener {

    private static final Logger LOG = LoggerFactory.getLogger(EvapApplicationView.class);
    private static EvapApplicationView instance = null;
    public static final String EVAP_INSTRUCTIONS = "EvapInstruction";
    public static final String EVAP_VBV_CHECK_SCREEN = "EvapVbvCheckScreen";
    public static final String EVAP_ENTRY_CONDITION_DISPLAY = "EvapEntryCondition";
    private ArrayList<Screen> screens = new ArrayList<>();
    private List<String> evapToolList;
    private EmbeddedWebHookupBrowserFunctions embeddedWebHookupBrowserFunctions;
    private WebApplicationTabPaneView tabView;
    private ComplextoolsBrowserFunctions browserFunctions;
    private EvapBrowserFunctions evapBrowserFunctions;
    private EvapSimulationBrowserFunctions evapSimulationBrowserFunctions;
    private VbvScreenSignals chtSignalVariable;
    private VbvScreenSignals fliSignalVariable;
    private VbvScreenSignals vpwrSignalVariable;
    private VbvScreenSignals ftpSignalVariable;
    private VbvScreenSignals ftpvSignalVariable;
    private GuardedValue<EvapTbResults> vbvResults;
    private HmiApplication hmiApp = null;
    private boolean unitChangeEnabled = false;
    private EvapUnitsConverter evapUnitsConverter = new EvapUnitsConverter();
    private ApplicationManagerBrowserFunctions appManBrowserFunctions;
    private String applicationId;

    /**
     * Private constructor
     * @param parent SWT parent
     * @param hmiApplication application
     */
    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    private EvapApplicationView(Composite parent, HmiApplication hmiApplication) {
        super(parent, null);

        tabBar.addTabSelectionListener(this);
        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                EvapApplicationView.this.widgetDisposed();
            }
        });
        tabView = addWebApplicationTabView(EVAP_INSTRUCTIONS, Translator.getMessage("evaptb.test"), null, true);
        applicationId = hmiApplication.getBundleApplication().getProcUid();

        // Only an EvapHmiApplication gets the tool-list functions. For any other application
        // browserFunctions stays null, and the dispose listener checks for that.
        if (browserFunctions == null && hmiApplication instanceof EvapHmiApplication) {
            //for Evap Tool List selection
            browserFunctions = new ComplextoolsBrowserFunctions((EvapHmiApplication) hmiApplication);
            tabView.registerCustomBrowserFunctions(browserFunctions);
        }

        if (evapBrowserFunctions == null) {
            evapBrowserFunctions = new EvapBrowserFunctions(this);
            tabView.registerCustomBrowserFunctions(evapBrowserFunctions);
        }

        embeddedWebHookupBrowserFunctions = new EmbeddedWebHookupBrowserFunctions();
        tabView.registerCustomBrowserFunctions(embeddedWebHookupBrowserFunctions);

        appManBrowserFunctions = new ApplicationManagerBrowserFunctions(hmiApplication.getHmiApplicationManager(),
                getHmiApplication());
        tabView.registerCustomBrowserFunctions(appManBrowserFunctions);

        // Cleans up in the order things were set up on the tab: first the hookup executor stored
        // under "<procUid>-EvapInstruction", then each browser function set. The null checks cover
        // sets that may never have been created: tool-list functions for non-Evap applications,
        // and simulation functions before the VBV check screen.
        tabView.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                HookupHmiExecutor evapInstructions = HookupHmiManager.getInstance().getHookupHmiExecutor
                        (applicationId + "-" + EVAP_INSTRUCTIONS);
                if (evapInstructions != null) {
                    HookupHmiManager.getInstance().removeHookupHmiExecutor(evapInstructions);
                }

                if (EvapApplicationView.this.browserFunctions != null) {
                    EvapApplicationView.this.tabView.deregisterCustomBrowserFunction(EvapApplicationView.this.browserFunctions);
                }
                if (EvapApplicationView.this.evapBrowserFunctions != null) {
                    EvapApplicationView.this.tabView.deregisterCustomBrowserFunction(EvapApplicationView.this.evapBrowserFunctions);
                }
                if (EvapApplicationView.this.evapSimulationBrowserFunctions != null) {
                    EvapApplicationView.this.tabView.deregisterCustomBrowserFunction(EvapApplicationView.this.evapSimulationBrowserFunctions);
                }
                EvapApplicationView.this.tabView.deregisterCustomBrowserFunction(EvapApplicationView.this.embeddedWebHookupBrowserFunctions);
            }
        });

        //Initalize the layout
        tabView.layout(true);

        // Start with the base view
        setAngularViewUri("");

        tabView.addWebBrowserViewListener(new WebBrowserViewListener() {
            @Override
            public void browserContentReady(WebBrowserViewEvent e) {
                if (hmiApplication instanceof EvapHmiApplication) {
                    ((EvapHmiApplication) hmiApplication).browserReady();
                }
                LOG.info("The web browser is now ready");
                HmiApplicationView.setBrowserReady(true);

            }
        });

        // Registered last, once the view is fully built. widgetDisposed deregisters it when the
        // view goes away.
        registerUnitChangeListener();
    }

    /**
     * Display a list of Evap Tools To be Tested
     * @param screen screen to display
     * @param args args for the screen
     * @return True if the screen was display successfully
     */
    public static boolean displayToolListScreen(final Screen screen, final Argument[] args) {
        boolean ret = false;

        //in case we haven't created our object yet
        if (instance != null) {
            Display display = Display.getDefault();
            if (display != null) {
                // The work runs later on the UI thread. instance is checked again there because
                // removeSingleton may clear it before the runnable runs.
                display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        LOG.info("showEvapToolListScreen(): {} {}", EvapApplicationView.instance, screen);
                        if (EvapApplicationView.instance != null) {
                            EvapApplicationView.instance.showEvapToolListScreen(screen, args);
                        }
                    }
                });
            }
            // true only means an instance existed; it is returned even when no display was found
            // and nothing was queued.
            ret = true;
        }
        return ret;
    }

    /**
     * Populates the view with the EvapToolListScreen.
     * @param screen The screen to populate
     * @param args Arguments to the screen
     * @return true if successfully populated, otherwise false.
     */
    @SuppressFBWarnings("BC_UNCONFIRMED_CAST_OF_RETURN_VALUE")
    public boolean showEvapToolListScreen(Screen screen, Argument[] args) {
        LOG.info("Creating tab for evap tool List");

        //if this is a new screen, add it to our collection so that we know
        //what to clean up later.
        screens.add(screen);

        GuardedValue<?> operationVariable = ScreenHelper.getGuardedValueVariable("EVAP_TOOL_LIST", args);
        if (operationVariable != null) {
            // Unchecked cast to a list of names. If the variable is missing, the previous list, or
            // null, is kept.
            evapToolList = (List<String>) operationVariable.getValue();
        } else {
            LOG.error("Variable EVAP_TOOL_LIST has not been supplied!");
        }

        setAngularViewUri("evaptoollist");
        return true;
    }

    /**
     * Create the singleton
     * @param parent the SWT composite to contain the view
     * @param hmiApplication HMI App
     * @return EvapApplicationView object
     */
    public static synchronized EvapApplicationView createSingleton(Composite parent, HmiApplication hmiApplication) {
        if (instance == null) {
            LOG.info("Creating Evap application view singleton...");
            // Created only once. Later calls return the existing view and ignore the parent and
            // application they pass.
            instance = new EvapApplicationView(parent, hmiApplication);
        }

        return instance;
    }

    /**
     * Return the singleton.
     * @return the existing object, or null if it hasn't been created yet.
     */
    public static synchronized EvapApplicationView getSingleton() {
        return instance;
    }

    /**
     * Display the Entry Condition screen.
     * @param screen the screen to be displayed
     * @param arguments the arguments
     * @return true if the screen was able to be shown; false otherwise.
     */
    public static synchronized boolean displayEntryConditionScreen(final Screen screen, final Argument[] arguments) {
        boolean ret = false;

        // Unlike displayToolListScreen, a disposed view or display also returns false, and nothing
        // is queued.
        if (instance != null && !instance.isDisposed()) {
            final Display display = Display.getDefault();
            if (display != null && !display.isDisposed()) {
                display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        EvapApplicationView view = EvapApplicationView.instance;
                        if (view != null) {
                            view.showToolBoxEntryConditionScreen(screen, arguments);
                        }
                    }
                });
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Display entry condition screen.
     * @param screen   the screen
     * @param arguments the arguments
     */
    private void showToolBoxEntryConditionScreen(Screen screen, Argument[] arguments) {
        //store the screen object
        screens.add(screen);

        // CHT Signal Variable
        GuardedValue<VbvScreenSignals> chtGuardedSignalVariable =
                ScreenHelper.getGuardedValueVariable("EVAP_CHT_SIGNAL_RESULT", arguments);
        // Each of these four arguments must be supplied, since getValue is called on the result
        // directly. FTP is not read here; only the VBV check screen sets it.
        chtSignalVariable = chtGuardedSignalVariable.getValue();

        // FLI Signal Variable
        GuardedValue<VbvScreenSignals> fliGuardedSignalVariable =
                ScreenHelper.getGuardedValueVariable("EVAP_FLI_SIGNAL_RESULT", arguments);
        fliSignalVariable = fliGuardedSignalVariable.getValue();

        // Vpwr Signal Variable
        GuardedValue<VbvScreenSignals> vpwrGuardedSignalVariable =
                ScreenHelper.getGuardedValueVariable("EVAP_VPWR_SIGNAL_RESULT", arguments);
        vpwrSignalVariable = vpwrGuardedSignalVariable.getValue();

        // FTP_V Signal Variable
        GuardedValue<VbvScreenSignals> ftpvGuardedSignalVariable =
                ScreenHelper.getGuardedValueVariable("EVAP_FTPV_SIGNAL_RESULT", arguments);
        ftpvSignalVariable = ftpvGuardedSignalVariable.getValue();

        setAngularViewUri("entrycondition");
    }

    /**
     * Returns the entry condition signals of the given type, converted to user units.
     * @param signalType   the signalType
     * @return VbvScreenSignals signals the vbv screen signals
     */
    public VbvScreenSignals getVbvEntryConditionSignals(String signalType) {
        VbvScreenSignals vbvScreenSignals = null;
        if ("CHT".equalsIgnoreCase(signalType)) {
            vbvScreenSignals = chtSignalVariable;
        } else if ("FLI".equalsIgnoreCase(signalType)) {
            vbvScreenSignals = fliSignalVariable;
        } else if ("VPWR".equalsIgnoreCase(signalType)) {
            vbvScreenSignals = vpwrSignalVariable;
        } else if ("FTP_V".equalsIgnoreCase(signalType)) {
            vbvScreenSignals = ftpvSignalVariable;
        } else if ("FTP".equalsIgnoreCase(signalType)) {
            vbvScreenSignals = ftpSignalVariable;
        }
        // An unrecognised type leaves vbvScreenSignals null; convertVbvData skips null, so null is
        // returned.
        convertVbvData(vbvScreenSignals, signalType);

        return vbvScreenSignals;
    }

    /**
     * Convert the VBV screen signal data to user units
     * @param currentVbvSignal  the current screen signal
     * @param signalType the signal type
     */
    private void convertVbvData(VbvScreenSignals currentVbvSignal, String signalType) {
        if (currentVbvSignal != null) {
            VbvScreenData vbvSignal = currentVbvSignal.getVbvScreenData();
            Signal signal = currentVbvSignal.getVbvScreenData().getSignal();
            Application application = getHmiApplication().getBundleApplication();
            HmiSignal hmiSig = new HmiSignal(vbvSignal.getSignal(), application);
            String units = hmiSig.getUserUnits();

            // FTP keeps the unit already set on its screen data because its values go through
            // evapUnitsConverter rather than the signal's user-unit conversion; every other type
            // takes the HmiSignal user unit.
            if (!"FTP".equalsIgnoreCase(signalType)) {
                vbvSignal.setUnit(units);
            }
            // Every scaled value is recomputed from its Original* counterpart and overwrites the
            // displayed one, so calling this again (for example after a unit change) never
            // converts an already converted number twice.
            vbvSignal.setMinScaleValue((float) convertToUserUnits(vbvSignal.getOriginalMinScaleValue(),
                    signal, vbvSignal, true, signalType));
            vbvSignal.setMaxScaleValue((float) convertToUserUnits(vbvSignal.getOriginalMaxScaleValue(),
                    signal, vbvSignal, true, signalType));
            vbvSignal.setLowerTriggerValue((float) convertToUserUnits(vbvSignal.getOriginalLowerTriggerValue(),
                    signal, vbvSignal, true, signalType));
            vbvSignal.setUpperTriggerValue((float) convertToUserUnits(vbvSignal.getOriginalUpperTriggerValue(),
                    signal, vbvSignal, true, signalType));
            currentVbvSignal.setMeasuredValue((float) convertToUserUnits(currentVbvSignal.getOriginalMeasuredValue(),
                    signal, vbvSignal, true, signalType));
        }
    }

    /**
     * Return the converted FTP signal value to user units without using signal unit change listener
     * @param initialValue signal value
     * @return convertValue
     */
    public double convertToUserUnits(double initialValue) {
        // ftpSignalVariable is assigned only in showEvapVbvCheckScreen, so the VBV check screen
        // must have been shown before this is called.
        Signal ftpSingal = ftpSignalVariable.getVbvScreenData().getSignal();
        // No screen data and no unit-change flag are passed, so the pressure converter works from
        // the value alone.
        return convertToUserUnits(initialValue, ftpSingal, null, false, "FTP");
    }

    /**
     * Return the converted signal value to user units using signal unit change listener
     * @param initialValue signal value
     * @param signal  the signal
     * @param vbvSignal  the vbv signal screen data
     * @param signalType  the signal type
     * @param isUnitChange true/false
     * @return the converted signal value
     */
    public double convertToUserUnits(double initialValue, Signal signal, VbvScreenData vbvSignal,
        boolean isUnitChange, String signalType) {
        NumberFormat nf = NumberFormat.getInstance();

        double convertedDoubleVal = getConvertedValue(initialValue, signal, vbvSignal, isUnitChange, signalType);

        int precisionValue = getPrecisionValue(signal, signalType);
        String formatSpec = "%." + precisionValue + "f";

        try {
            // Rounds by formatting and parsing back, e.g. precision 3 turns 1.23456 into "1.235"
            // and then 1.235. String.format and NumberFormat.getInstance both use the default
            // locale, so a comma decimal separator such as "1,235" still parses back to 1.235. On
            // ParseException the unrounded value is returned.
            convertedDoubleVal = nf.parse(String.format(formatSpec, convertedDoubleVal)).doubleValue();
        } catch (ParseException ex) {
            LOG.error("convertToUserUnits failed", ex);
        }
        return convertedDoubleVal;
    }

    /**
     * The precision value for the signal type
     * @param signal   the signal
     * @param signalType   the signal type
     * @return the precision value
     */
    public int getPrecisionValue(Signal signal, String signalType) {
        // FTP is always shown with 3 decimals. Other signals take their precision from the
        // signal's own parameter.
        return signalType.equalsIgnoreCase("FTP") ? 3 : getDisplayPrecision(signal);
    }

    /**
     * The converted signal value
     * @param initialValue    the signal value
     * @param signal  the signal
     * @return the converted signal value
     */
    public double getConvertedValue(double initialValue, Signal signal, VbvScreenData vbvSignal,
        boolean isUnitChange, String signalType) {
        // FTP goes through the evap pressure converter, which also gets the screen data and the
        // unit-change flag. All other types use the generic MDX-to-user-units conversion of the
        // signal.
        return signalType.equalsIgnoreCase("FTP") ? evapUnitsConverter.convertPressureValueToUserunits(initialValue,
                vbvSignal, isUnitChange) : convertValueMdxToUserUnits(signal, initialValue);
    }

    /**
     * Utility method that takes any signal along with a value in Mdx units and converts it to user units.
     * @param signal signal
     * @param value original value
     * @return value in user units
     */
    private double convertValueMdxToUserUnits(Signal signal, double value) {

        UnitsConverter unitsConverter = new UnitsConverter(signal, getHmiApplication().getBundleApplication());
        return unitsConverter.convertValueMdxToUserUnits(value, true);
    }

    /**
     * Returns display precision of a signal from its signal parameter, or 1 if the parameter is empty.
     * @param signal  the signal
     * @return Display precision
     */
    private int getDisplayPrecision(Signal signal) {
        int defVal = 1;
        String param = CommonParamUtils.getSignalParameter(signal, "DATALOGGER_DISPLAY_PRECISION");
        // An empty parameter gives a precision of 1. A non-numeric value makes Integer.parseInt
        // throw NumberFormatException.
        return param.isEmpty() ? defVal : Integer.parseInt(param);
    }

    /**
     * Open Evap screen.
     * @param screen   the screen
     * @param arguments the arguments
     * @return true/false
     */
    public static synchronized boolean displayEvapVbvCheckScreen(final Screen screen, final Argument[] arguments) {
        boolean ret = false;

        if (instance != null && !instance.isDisposed()) {
            final Display display = Display.getDefault();
            if (display != null && !display.isDisposed()) {
                display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        EvapApplicationView view = EvapApplicationView.instance;
                        if (view != null) {
                            view.showEvapVbvCheckScreen(screen, arguments);
                        }
                    }
                });
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Releases exclusive control of Evap.
     */
    public void removeExclusive() {
        hmiApp = getHmiApplication();
        hmiApp.getHmiApplicationManager().removeAppExclusive();
    }

    /**
     * Populates the view with the EvapVbvCheckScreen
     * @param screen The screen to populate
     * @param arguments the arguments
     */

    private void showEvapVbvCheckScreen(Screen screen, Argument[] arguments) {
        //get the application and make it exclusive
        hmiApp = getHmiApplication();
        // Makes this application exclusive; removeExclusive releases it. hmiApp is also stored
        // here for later use by retestApplication.
        hmiApp.getHmiApplicationManager().makeAppExclusive(hmiApp);
        //store the new screen object
        screens.add(screen);

        GuardedValue<FTPDataBuffer> ftpDataBufferVariable = ScreenHelper.getGuardedValueVariable(
                "EVAP_FTP_VBV_DATA_BUFFER", arguments);

        GuardedValue<VbvScreenSignals> ftpGuardedSignalVariable =
                ScreenHelper.getGuardedValueVariable("EVAP_FTP_SIGNAL_RESULT", arguments);
        ftpSignalVariable = ftpGuardedSignalVariable.getValue();

        // vbvResults is assigned only here, so getVbvResults needs this screen to have been shown
        // first.
        vbvResults = ScreenHelper.getGuardedValueVariable("EVAP_VBV_RESULTS_DATA", arguments);

        FTPDataBuffer ftpDataBuffer = ftpDataBufferVariable.getValue();

        // Set up the JavaScript browser functions for the Evap Screen
        if (evapSimulationBrowserFunctions == null) {
            evapSimulationBrowserFunctions = new EvapSimulationBrowserFunctions(ftpDataBuffer, this);
            tabView.registerCustomBrowserFunctions(evapSimulationBrowserFunctions);
        } else {
            evapSimulationBrowserFunctions.setDataBuffer(ftpDataBuffer);
            tabView.registerCustomBrowserFunctions(evapSimulationBrowserFunctions);
        }
        setAngularViewUri("vbvcheckscreen");
    }

    /**
     * Set the view of the Angular-based tabs
     * @param location tab location
     */
    private void setAngularViewUri(final String location) {
        final String baseAppUri = "apps/complextools/evap/evap-initial.html#!/" + location;
        URI tabUri = Installation.getLocalServerWebAppsUri(baseAppUri);
        LOG.info(" {} ", tabUri);
        tabView.setUri(tabUri);
    }

    /**
     * Reset the singleton, so that a new instance is created the next time.
     */
    public static synchronized void removeSingleton() {
        if (instance != null) {
            // Only the static reference is dropped. The view itself is not disposed here, and the
            // next createSingleton builds a new one.
            instance = null;
        }
    }

    /**
     * Close all application screens, as well as the Evap tab.
     */
    public void closeAllScreens() {
        TabBar tabBar = getTabBar();
        if (tabBar != null && tabView != null) {
            // The tab hosting this view's browser is removed before the screens are closed.
            TabItem webApplicationTabItem = tabBar.findTab(tabView.getBrowser());
            if (webApplicationTabItem != null) {
                tabBar.removeTab(webApplicationTabItem);
            }
        }
        //close all the registered screens
        closeScreens();
    }

    /**
     * Stops the selected tool.
     * @param selectedTool   the selectedTool
     */
    public void stopSimulation(final String selectedTool) {
        DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
                LOG.info("Stopping evap tool: " + selectedTool);
                // Tool names must match exactly, case included. An unknown name sends no command.
                if (selectedTool.equals("VBV Check")) {
                    CommandUtil.invokeCommandAsync(new StopVbvToolCommand(selectedTool));
                }
                if (selectedTool.equals("CPV Check")) {
                    CommandUtil.invokeCommandAsync(new StopCpvToolCommand(selectedTool));
                }
                if (selectedTool.equals("Hybrid CPV Check")) {
                    CommandUtil.invokeCommandAsync(new StopHybridCpvToolCommand(selectedTool));
                }
            }
        });
    }

    /**
     * Close all registered screens.
     */
    public void closeScreens() {
        // An empty name matches none of the tool names, so no stop command is sent; only a log
        // entry is queued.
        stopSimulation("");
        // close all screens using CloseScreen command
        // if we try to use the iterator and let closing the screen
        // remove it from the list we will get a concurrent modification exception
        List<Screen> openScreens = new ArrayList<Screen>(screens);
        for (Screen openScreen : openScreens) {
            closeScreen(openScreen);
        }
    }

    /**
     * Get Evap Tool List.
     * @return EvapToolList
     */
    public List<String> getEvapToolList() {
        return evapToolList;
    }

    /**
     * Get Ftp Signal Variable.
     * @return ftpSignalVariable
     */
    public VbvScreenSignals getFtpSignalVariable() {
        return ftpSignalVariable;
    }

    /**
     * Close a specific screen.
     * @param targetScreen   the targetScreen
     */
    public void closeScreen(Screen targetScreen) {
        try {
            CommandUtil.invokeCommand(new CloseScreen(targetScreen));
        } catch (Exception e) {
            LOG.error("Could not invoke CloseScreen command.", e);
        }

        // The screen is dropped from the list even when the CloseScreen command failed, so it is
        // not retried.
        screens.remove(targetScreen);
    }

    /**
     * Shuts down the Evap UI components in the case where the widget is about
     * to be disposed.
     */
    private void widgetDisposed() {
        deregisterUnitChangeListener();
        // appManBrowserFunctions is deregistered here with the whole view, not in the tab's own
        // dispose listener.
        tabView.deregisterCustomBrowserFunction(appManBrowserFunctions);
    }

    /**
     * Runs the Application.
     * @param selectedTool   the selectedTool
     */
    public void runApplication(final String selectedTool) {
        DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
                LOG.info("Selected evap tool: " + selectedTool);
                if (selectedTool.equals("VBV Check")) {
                    CommandUtil.invokeCommandAsync(new StartVbvToolCommand(selectedTool));
                }
                if (selectedTool.equals("CPV Check")) {
                    CommandUtil.invokeCommandAsync(new StartCpvToolCommand(selectedTool));
                }
                if (selectedTool.equals("Hybrid CPV Check")) {
                    CommandUtil.invokeCommandAsync(new StartHybridCpvToolCommand(selectedTool));
                }
            }
        });
    }

    /**
     * Re-tests the Application.
     * @param selectedTool   the selectedTool
     */
    public void retestApplication(final String selectedTool) {
        DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
                // Resets to the base route before the retest starts.
                setAngularViewUri("");
                LOG.info("Retesting evap tool: " + selectedTool);
                AuthorLogUtil.createAuthorLogInfo(getHmiApplication().getBundleApplication(), "Retesting evap tool: " + selectedTool);
                if (selectedTool.equals("VBV Check")) {
                    CommandUtil.invokeCommandAsync(new RetestVbvToolCommand(selectedTool));
                }
                if (selectedTool.equals("CPV Check")) {
                    CommandUtil.invokeCommandAsync(new RetestCpvToolCommand(selectedTool));
                }
                if (selectedTool.equals("Hybrid CPV Check")) {
                    CommandUtil.invokeCommandAsync(new RetestHybridCpvToolCommand(selectedTool));
                }
            }
        });
    }

    /**
     * Gets the Vbv Results.
     * @return vbvResults.getValue()
     */
    public EvapTbResults getVbvResults() {
        return vbvResults.getValue();
    }

    /**
     * Register unit change listener
     */
    private void registerUnitChangeListener() {
        CommandUtil.invokeCommand(new RegisterUnitChangeListener(this));
    }

    /**
     * De-register unit change listener
     */
    private void deregisterUnitChangeListener() {
        CommandUtil.invokeCommand(new DeregisterUnitChangeListener(this));
    }

    /**
     * This method will get executed every time unit change notification is sent
     */
    @Override
    public void unitChangeNotification() {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        GetBatonOwner getBatonOwner = new GetBatonOwner();
        BatonOwner batonOwner = commandInvoker.invoke(getBatonOwner);
        // The browser is refreshed only while the baton owner is the application with this exact
        // proc UID. Any other owner, or no owner, just sets unitChangeEnabled.
        if (batonOwner != null && batonOwner.getApplication().getProcUid().equals("G2123875")) {
            HmiApplication hmiApplication = getHmiApplication();
            if (hmiApplication instanceof EvapHmiApplication) {
                final String jsCode = "__fdtRefresh()";
                // The flag is false after a notification that queued a refresh and true after one
                // that did not, so isUnitChangeEnabled reports which branch the latest
                // notification took.
                unitChangeEnabled = false;
                DisplayUtils.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        // A false return from execute is logged; the refresh is not retried.
                        if (tabView != null && !tabView.getBrowser().execute(jsCode)) {
                            LOG.error("*** CALL FAILED ***");
                        }
                    }
                });
            }
        } else {
            unitChangeEnabled = true;
        }
    }

    /**
     * Gets unitChangeEnabled
     * @return unitChangeEnabled
     */
    public boolean isUnitChangeEnabled() {
        return unitChangeEnabled;
    }

    /**
     * For taking part of full screen image and save it.
     */
    public void screenCaptureToVehicleHistory() {
        // A fixed region in screen pixels, 1140 wide by 200 high, starting at (380, 460). It
        // covers x 380 to 1519 and y 460 to 659; a window that does not hold it gives no image,
        // and then nothing is saved.
        final int start_x = 380;
        final int start_y = 460;
        final int rectangleWidth = 1140;
        final int rectangleHeight = 200;
        BufferedImage bufferedImage = ScreenCapture.capturePartialScreen(start_x, start_y, rectangleWidth,
                rectangleHeight);
        /* Now save only the given width and height from whole captured screen */
        if (bufferedImage != null) {
            ScreenCapture.savePartialImage(bufferedImage);
        }
    }
}
