package com.melbevan.fdt.hmi.turbovane.charger;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.MapWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.application.web.WebApplicationTabPaneView;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.tools.HmiToolsEvent;
import com.melbevan.fdt.hmi.tools.common.MultiSignal;
import com.melbevan.fdt.hmi.tools.common.RecordingApplicationView;
import com.melbevan.fdt.hmi.turbovane.charger.commands.PerformDataAcquisitionCommand;
import com.melbevan.fdt.hmi.turbovane.charger.commands.PerformTurboChargerCommand;
import com.melbevan.fdt.hmi.turbovane.charger.commands.PerformTurboVaneRetest;
import com.melbevan.fdt.hmi.turbovane.charger.livedisplay.LiveDisplayScreen;
import com.melbevan.fdt.hmi.turbovane.charger.livedisplay.LiveDisplayScreenListener;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.SuccessType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.TurboVaneChargerTestResultType;
import com.melbevan.otx.services.ui.command.ScreenClosed;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Provides Variable Vane Measurement Test - Data Measurement Phase */
public class TurboVaneChargerMeasurementApplicationView extends RecordingApplicationView {

    /** Standard Java class level logger */
    private static final transient Logger LOG = LoggerFactory.getLogger(TurboVaneChargerMeasurementApplicationView.class);

    /** The singleton instance */
    private static TurboVaneChargerMeasurementApplicationView instance = null;

    /** The list of screens opened */
    private ArrayList<Screen> screens = new ArrayList<Screen>();

    /** The screen id for the turboChargerVariableVaneMeasurement instruction screen */
    public static final String TURBO_CHARGER_VARIABLE_TEST_INSTRUCTION = "TurboChargerVariableTestInstructions";

    /** The screen id for turboChargerVariableVaneMeasurementLD */
    public static final String TURBO_CHARGER_VARIABLE_TEST_LIVE_DISPLAY = "TurboChargerVariableTestLiveDisplay";

    /** The hmi application */
    private HmiApplication hmiApplication;

    /** The tab view used to load the turboChargerVariableVaneMeasurement web view. */
    private WebApplicationTabPaneView turboChargerVariableVaneTabView;

    /** The tab view used to load the turboChargerVariableVaneMeasurement web view live dispaly page . */
    private WebApplicationTabPaneView turboChargerVariableVaneLDTabView;

    /** The browser function for the live display web view */
    private TurboChargerVariableVaneBrowserFunction turboChargerVariableVaneBrowserLD;

    /** The browser function registered with the web view */
    private TurboChargerVariableVaneBrowserFunction turboChargerVariableVaneBrowserFunction;

    /** Page with charts showing data being read in real time */
    private LiveDisplayScreen liveDisplayScreen;

    /** Difference value of TC Variable Vane between IO_CONTROL and RESET_TO_DEFAULT */
    private double differenceValue = 0.0;
    
    /** Time stamp difference value in seconds of the last evaluated transition */
    private double seconds = 0.0;
    
    /** Turbocharger Variable Test result value */
    private String result = null;
    
    /** Time stamp difference values between IO_CONTROL and PID value(0x3302) decremented to 8-12% value */
    private long decrementTimeDifference =0L;
    
    /** Time stamp difference values between IO_CONTROL and PID value(0x3302) incremented to 0-90% from 0% position */
    private long timeDifference =0L;
    
    /**  Time stamp of peak position or 90% value of PID 0x3302.**/
    private long peakPositionTimestamp = 0;
    
    /** Time stamp while IO_CONTROL started */
    private long ioControlStartTimeVH = 0;
    
    /** Time stamp of PID 0x3302 reached to peak position(0-90%) **/
    private long peakPositionTimeStampVH = 0;
    
    /** Time stamp of PID 0x3302 hat failed to reach 88-90% **/
    private long failureTimeStampVH = 0;
    
    /** Time stamp of PID 0x3302 change from 8-12% **/ 
    private long decrementTimeStampVH = 0;
    
    /** Test Result Type Datalogging of Turbo Charger Variable vane. **/
    private TurboVaneChargerTestResultType turboVaneChargerResultType = new TurboVaneChargerTestResultType();
    /**
     * Create singleton instance
     * 
     * @param parent the parent composite
     */
    private TurboVaneChargerMeasurementApplicationView(Composite parent) {
        super(parent);
    }

    /**
     * Create instance of the singleton instance
     * 
     * @param parent the parent composite
     */
    public static synchronized TurboVaneChargerMeasurementApplicationView createSingleton(Composite parent) {
        // Later calls return the existing instance and ignore the parent that is passed in.
        if (instance == null) {

            LOG.info("Creating Turbocharger Variable Vane Measurement Test application view singleton...");
            instance = new TurboVaneChargerMeasurementApplicationView(parent);
        }
        return instance;
    }

    /**
     * Method to remove the singleton instance.
     */
    protected static synchronized void removeSingleton() {
        // This only clears the reference and does not dispose the view.
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Get the singleton instance
     * 
     * @return the singleton instance
     */
    public static synchronized TurboVaneChargerMeasurementApplicationView getSingleton() {
        return instance;
    }

    /**
     * Displays Turbocharger Variable Vane Measurement Test screen.
     * 
     * Note: If the singleton instance has not been created, then this call will
     * be ignored.
     * 
     * @param screen the screen to display
     * @param arguments the set of arguments supplied with the screen
     * 
     * @return Value indicating if the messages was successfully handled. true
     *         = handled, false = not handled
     */
    public static synchronized boolean displayScreen(final Screen screen, final Argument[] arguments) {
        boolean ret = false;
        final String screenName = screen.getName();
        // Returns true whenever a live instance exists, even if no display is available or the
        // screen name matches no case. The screen name is read before this check, so a null screen
        // throws.
        if (instance != null && !instance.isDisposed()) {
            Display display = Display.getDefault();
            if ((display != null) && !display.isDisposed()) {
                // syncExec blocks the caller until the UI thread has run the switch. The instance
                // is checked again inside because it can be removed or disposed before the
                // runnable runs.
                display.syncExec(new Runnable() {
                    @Override
                    public void run() {
                        switch (screenName) {
                        case TURBO_CHARGER_VARIABLE_TEST_INSTRUCTION:
                            if (instance != null && !instance.isDisposed()) {
                                instance.showInstructionScreen(screen, arguments);
                            }
                            break;
                        case TURBO_CHARGER_VARIABLE_TEST_LIVE_DISPLAY:
                            if (instance != null && !instance.isDisposed()) {
                                instance.showLiveDisplayPage(screen, arguments);
                            }
                            break;
                        default:

                        }
                    }
                });
            }
            ret = true;
        }
        return ret;
    }

 
    /**
     * CalculateTimeStampDifference  
     * @param currentTimeStamp PID 0x3302 is failed to reach 88-90% value 
     * @param peakPositionTimeStamp PID 0x3302 is reached to value(0-90%)
     * @param uptimeIoControlStartTime time stamp while IO_CONTROL uptime is started 
     * @param decrementTimestamp  decremented time stamp PID 0x3302 reached to value(8-12%) from 0-90%.
     * @param downtimeIoControlStartTime time stamp while IO_CONTROL downtime is started
     */
    public void calculateTimeStampDifference(long currentTimeStamp, long peakPositionTimeStamp, long uptimeIoControlStartTime, long decrementTimestamp, long downtimeIoControlStartTime) {
        
        peakPositionTimestamp = peakPositionTimeStamp;
        ioControlStartTimeVH = uptimeIoControlStartTime;
        
        /** PID 0x3302 failure time stamp */
        failureTimeStampVH = currentTimeStamp;
        
        /** custom property of time stamp */
        String thresholdTimestamp = PropertyManager.getProperty("turbovane.threshold.timestamp", "0.3");
        
        // The decrement check runs first and a failure there returns at once, so the peak timing
        // is not evaluated and the rise values are reset to zero.
        // For example, 2500 - 1200 = 1300 ms gives 1.3 s, which is over 1 s and fails.
        if(decrementTimestamp > 0) {
            
            decrementTimeDifference = decrementTimestamp - downtimeIoControlStartTime;
            decrementTimeStampVH = decrementTimeDifference;
            seconds= decrementTimeDifference / 1000.0;
            
            LOG.info("TimeStamp Difference value to reach 8-12% : {} ms",decrementTimeDifference);
            
            if(seconds > 1) {
                 timeDifference = 0L;
                 peakPositionTimeStampVH = 0;
                 result = "Fail";
                 return;
            }
        }
        
        // The rise must finish within the configured threshold, which defaults to 0.3 s. For
        // example, 1250 - 1000 = 250 ms gives 0.25 s and passes. A property value that is not a
        // number makes Double.parseDouble throw NumberFormatException.
        if(peakPositionTimeStamp > 0){
            
            /** subtract time stamp of IO_ control start time with PID 0x3302 value reached to 0-90% */
            timeDifference = peakPositionTimeStamp - uptimeIoControlStartTime;
            peakPositionTimeStampVH = timeDifference;
            seconds= timeDifference / 1000.0;
            
            LOG.info("TimeStamp Difference value to reach 88-92% from 0 : {} ms", timeDifference);
            
            if(seconds > Double.parseDouble(thresholdTimestamp)) {
                result = "Fail";
                return;
            }
        } else if(peakPositionTimeStamp == -1){
            
            timeDifference = currentTimeStamp - uptimeIoControlStartTime;
            failureTimeStampVH = timeDifference;
            seconds= timeDifference / 1000.0;
            result = "Fail";
            LOG.info("POS failed to reach >88% & <=90%");
            
            LOG.info("TimeDifference in seconds: {}", seconds);
            return;
        } 
       
        // Only -1 counts as failure. A peak time stamp of 0 or any other non-positive value
        // besides -1 reaches this line and passes.
        result = "Pass";
       
        
    }
    
    /**
     * Update the IO control start, peak and failure time stamp values, decrement time stamp 
     * and pass/fail status of Vane mechanism measuring unit.
     * @param testResultType TurboVaneChargerTestResultType
     */
    public void updateTimeStampVH(TurboVaneChargerTestResultType testResultType) {
        
        testResultType.setIOControlStartTime(ioControlStartTimeVH);
        testResultType.setDecrementTimestamp(decrementTimeStampVH);
        testResultType.setPeakPositionTimestamp(peakPositionTimeStampVH);
        testResultType.setFailureTimestamp(failureTimeStampVH);
        // Precondition: calculateTimeStampDifference must have run first, because result starts as
        // null and is only set there.
        if(result.equalsIgnoreCase("Pass")) {
            testResultType.setResult(SuccessType.PASS);
        } else {
            testResultType.setResult(SuccessType.FAIL);
        }
        setTestResultType(testResultType);
    }

	/**
	 * Setter method for TurboVane Test Result Type (Turbocharger Variable vane)
	 */
    public void setTestResultType(TurboVaneChargerTestResultType resultType) {
        turboVaneChargerResultType = resultType;
    }
    
    /**
     * Getter method for TurboVane Test Result Type (Turbocharger Variable vane)
     */
    public TurboVaneChargerTestResultType getTestResultType() {
        return turboVaneChargerResultType;
    }
    
    /**
     * Pass the calculated result data to the live display screen. 
     * @param resultValue the result value to display.
     * 
     */
    public void updateResultData(double resultValue) {
        // Precondition: the live display page must have been shown first, since liveDisplayScreen
        // is only assigned in showLiveDisplayPage. It passes the most recent decrement and rise
        // differences, in ms, as computed by calculateTimeStampDifference.
        liveDisplayScreen.setResult(result, resultValue,decrementTimeDifference,timeDifference,peakPositionTimestamp);
    }
    
    /**
     * Shows Turbocharger Variable Vane Measurement Test Instruction screen.
     * 
     * @param screen the screen to display
     * @param arguments the set of arguments supplied with the screen
     */
    private void showInstructionScreen(final Screen screen, Argument[] arguments) {

        hmiApplication = getHmiApplication();
        // The tab and browser function are created only on the first call. Later calls reuse the
        // existing tab and only load the instruction route again.
        if (turboChargerVariableVaneBrowserFunction == null
                && hmiApplication instanceof TurboVaneChargerMeasurementHmiApplication) {

            turboChargerVariableVaneTabView = addWebApplicationTabView(TURBO_CHARGER_VARIABLE_TEST_INSTRUCTION,
                    Translator.getMessage("mode9.Instruction"), null, true);
            turboChargerVariableVaneBrowserFunction = new TurboChargerVariableVaneBrowserFunction(this);
            turboChargerVariableVaneTabView.registerCustomBrowserFunctions(turboChargerVariableVaneBrowserFunction);
            // Deregisters the browser function when the tab is disposed. It uses the tab and
            // function held when the listener was added.
            final WebApplicationTabPaneView instructionTabView = turboChargerVariableVaneTabView;
            final TurboChargerVariableVaneBrowserFunction instructionBrowserFunction = turboChargerVariableVaneBrowserFunction;
            turboChargerVariableVaneTabView.addDisposeListener(new DisposeListener() {
                @Override
                public void widgetDisposed(DisposeEvent e) {
                    if (instructionTabView != null) {
                        instructionTabView
                                .deregisterCustomBrowserFunction(instructionBrowserFunction);
                    }
                }
            });
            
        }

        screens.add(screen);
        LOG.info("called Turbocharger Variable Vane Measurement Test Instruction screen");
        setAngularViewUri("#!/instruction", turboChargerVariableVaneTabView);
    }
    
    /**
     * Displays the live display screen.
     * 
     * @param screen the screen to display
     * @param arguments the set of arguments supplied with the screen
     */
    private void showLiveDisplayPage(Screen screen, Argument[] arguments) {

        // The tab is created only once, and the screen is recorded only at that point. A new
        // LiveDisplayScreen is still built on every call.
        if (liveDisplayTabView == null) {
            screens.add(screen);
            LOG.info("Showing live display screen.");
            liveDisplayTabView = addTabView("TURBO_CHARGER_VARIABLE_TEST_LIVE_DISPLAY",
                    Translator.getMessage("application.status.livedisplay"), null);

            // Zero margins and spacing let the live display fill the whole tab.
            GridLayout gridLayout = new GridLayout();

            gridLayout.numColumns = 1;
            gridLayout.marginHeight = 0;
            gridLayout.marginWidth = 0;
            gridLayout.horizontalSpacing = 0;
            gridLayout.verticalSpacing = 0;
            liveDisplayTabView.setLayout(gridLayout);

            GridData gd = new GridData();
            gd.grabExcessHorizontalSpace = true;
            gd.grabExcessVerticalSpace = true;
            gd.horizontalAlignment = GridData.FILL;
            gd.verticalAlignment = GridData.FILL;
            liveDisplayTabView.setLayoutData(gd);
        }
        // DATALOGGER: Get the signals and configuration from the screen arguments.
        GuardedValue<?> signalsListWrapper = getArgument("SIGNALS", arguments).getValue();
        GuardedValue<?> configMapVariable = getArgument("CONFIGMAP", arguments).getValue();

        MapWrapper<SignalId, SignalLiveDisplayConfiguration> configMapWrapper = null;

        // configMapWrapper stays null when no config variable is supplied. A supplied but empty
        // map is replaced with a new one so that signals can be added as they are selected.
        if (configMapVariable != null) {
            configMapWrapper = ((MapWrapper<SignalId, SignalLiveDisplayConfiguration>) configMapVariable.getValue());
            if (configMapWrapper != null && !configMapWrapper.isEmpty()) {
                LOG.error("Datalogger : Config from Parameter Select is supplied!");
            } else {
                // No config supplied, so start with an empty map to add the signals into as they are selected.
                configMapWrapper = new MapWrapper<SignalId, SignalLiveDisplayConfiguration>();
            }
        } else {

            LOG.error("Datalogger : No config map variable has been specified!");
        }
        ListWrapper<Converter<?>> convertersListWrapper = (ListWrapper<Converter<?>>) getArgument(
                "CONVERTERS", arguments).getValue().getValue();

        if (convertersListWrapper == null || convertersListWrapper.isEmpty()) {
            LOG.error("Datalogger : No converters have been supplied to the live display screen!");
        }
        List<MultiSignal> moduleSignals = (List<MultiSignal>) signalsListWrapper.getValue();
        GuardedValue<StreamWrapper> streamWrapper = getArgument("DATA_BUFFER", arguments)
                .getValue();
        liveDisplayScreen = new LiveDisplayScreen(getHmiApplication(), liveDisplayTabView, moduleSignals,
                configMapWrapper, convertersListWrapper, null, streamWrapper, this);
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        gd.verticalAlignment = GridData.FILL;
        liveDisplayScreen.setLayoutData(gd);
        liveDisplayTabView.layout(true);
        liveDisplayScreen.addLiveDisplayListener(new LiveDisplayScreenListener() {

            @Override
            public void recordingStopped(HmiToolsEvent e, RecordingMetaVehicleFile recordingData) {
                updatePlaybackTabStatus(getAllAvailableRecordingMetaVehicleFiles());
            }

            @Override
            public void goBack(HmiToolsEvent e) {

            }

            @Override
            @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
            public void clearData(HmiToolsEvent e) {
                liveDisplayScreen.clearValues();

            }
        });
        // The acquisition command is invoked only after the screen is started and its listener is
        // attached.
        liveDisplayScreen.start();
        performDataAcquisitionCommand();
    }

    /**
     * Set the uri to be loaded in the web application tab view.
     * 
     * @param location the key identifying which location to load.
     * @param tabView the tab view panel
     */
    private void setAngularViewUri(String location, WebApplicationTabPaneView tabView) {

        // The location is appended as the route fragment, for example "#!/instruction" or
        // "#!/result".
        String baseAppUri = "apps/complextools/turboChargerVariableVane/turboVariableVane-initial.html" + location;
        URI tabUri = Installation.getLocalServerWebAppsUri(baseAppUri);
        LOG.info(tabUri.toString());
        tabView.setUri(tabUri);
    }

    /**
     * Close the selected instruction screen tab and invoke the turbocharger command.
     */
    public void performTurboVaneKOEOProcess(boolean result) {
        // Only the instruction tab is removed, and only if it is the selected tab. The
        // turbocharger command is invoked in either case.
        for (TabItem tabItem : tabBar.getTabItems()) {
            if (tabItem.isSelected() && tabItem.getTabId().equals(TURBO_CHARGER_VARIABLE_TEST_INSTRUCTION)) {
                tabBar.removeTab(tabItem);
                break;
            }
        }
        perfromTurboVaneCommand();
    }
    
    /**
     * Invoke the command
     */
    private static void perfromTurboVaneCommand() {
        // syncExec runs on the UI thread, but the command itself is invoked asynchronously, so
        // this returns without waiting for the command to finish.
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                CommandUtil.invokeCommandAsync(new PerformTurboChargerCommand());
            }
        });
    }

    /**
     * Getter method to access the Live Display screen
     */
    public LiveDisplayScreen getLiveDisplayScreen() {
        return liveDisplayScreen;
    }

    /**
     * Closes the open screens, disposes the live display screen and invokes
     * the retest command.
     */
    public void performTurboVaneRetest() {

        // Screens are closed before the live display is disposed, and the retest command is
        // invoked only after both steps.
        closeScreens();

        if (liveDisplayScreen != null) {
            liveDisplayScreen.dispose();
        }

        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                CommandUtil.invokeCommandAsync(new PerformTurboVaneRetest());

            }
        });

    }

    private static void performDataAcquisitionCommand() {
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                CommandUtil.invokeCommandAsync(new PerformDataAcquisitionCommand());
            }
        });
    }

    /**
     * Close the screen
     */
    private void closeScreen(Screen targetScreen) {
        // A failure to close one screen is logged and does not stop the caller from closing the
        // rest.
        try {
            CommandHelper.getCommandInvoker().invoke(new ScreenClosed(targetScreen));
        } catch (Exception e) {
            LOG.error("Could not invoke CloseScreen command.", e);
        }
    }

    /**
	 * Close all the screen Closing the application View.
	 * 
	 * @param result
	 *            result of the test (not used).
	 */
	public void closeAllScreens(boolean result) {
		TabBar tabBar = this.getTabBar();
		TabItem webApplicationTabItem = null;
		// Tabs are looked up by their browser widget. A view that was never created, or a tab that
		// is already gone, is skipped.
		if (tabBar != null && turboChargerVariableVaneTabView != null) {
			webApplicationTabItem = tabBar.findTab(turboChargerVariableVaneTabView.getBrowser());
			if (webApplicationTabItem != null) {
				tabBar.removeTab(webApplicationTabItem);
			}
		}
		if (tabBar != null && turboChargerVariableVaneLDTabView != null) {
			webApplicationTabItem = tabBar.findTab(turboChargerVariableVaneLDTabView.getBrowser());
			if (webApplicationTabItem != null) {
				tabBar.removeTab(webApplicationTabItem);
			}
		}

		hmiApplication = getHmiApplication();
		// Closing the application follows tab removal regardless of whether any tab was found.
		hmiApplication.getHmiApplicationManager().closeApplication(hmiApplication);

	}
    
    /**
     * Close any open screens.
     */
    protected void closeScreens() {

        // Iterates over a copy, so changes to screens while the close commands run cannot break
        // the loop. The closed screens are then removed from the list.
        List<Screen> openScreens = new ArrayList<Screen>(screens);
        for (Screen openScreen : openScreens) {
            closeScreen(openScreen);
        }
        screens.removeAll(openScreens);
    }
    
    
    /**
     * Retrieve the named argument from the list of supplied arguments
     * 
     * @param name of argument
     * @param arguments list
     * @return the selected argument or null
     */
    private Argument getArgument(String name, Argument[] arguments) {
        Argument foundArg = null;
        // When more than one argument has the same category, the last one wins. Returns null when
        // none matches.
        for (Argument arg : arguments) {
            if (arg.getCategory().equals(name)) {
                foundArg = arg;
            }
        }
        return foundArg;
    }

    
    /**
     * Displays the Turbocharger Variable Vane Measurement Test Result screen.
     * 
     * @param screen the screen to display
     * @param arguments the set of arguments supplied with the screen
     * 
     * @return Value indicating if the messages was successfully handled. true
     *         = handled, false = not handled
     */
    public static synchronized boolean displayResultScreen(final Screen screen, final Argument[] arguments) {

        boolean ret = false;

        if (instance != null && !instance.isDisposed()) {

            Display display = Display.getDefault();
            if ((display != null) && !display.isDisposed()) {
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
    
    /**
     * Shows Turbo Charger Test Result Screen.
     * 
     * @param screen the screen to display
     * @param arguments the set of arguments supplied with the screen
     */
    private void showResultScreen(final Screen screen, Argument[] arguments) {
        hmiApplication = getHmiApplication();

        // Unlike the instruction screen, this creates a new result tab and browser function on
        // every call and replaces the stored fields.
        if (hmiApplication instanceof TurboVaneChargerMeasurementHmiApplication) {

            turboChargerVariableVaneTabView = addWebApplicationTabView( "TurboChargerVariableVaneResultData",
                    Translator.getMessage("mode6.results"), null, true);
            turboChargerVariableVaneBrowserFunction = new TurboChargerVariableVaneBrowserFunction(this);
            turboChargerVariableVaneTabView.registerCustomBrowserFunctions(turboChargerVariableVaneBrowserFunction);
            turboChargerVariableVaneTabView.addDisposeListener(new DisposeListener() {
                @Override
                public void widgetDisposed(DisposeEvent e) {
                    if (turboChargerVariableVaneTabView != null) {
                        turboChargerVariableVaneTabView
                                .deregisterCustomBrowserFunction(turboChargerVariableVaneBrowserFunction);
                    }
                }
            });

        }
        screens.add(screen);
        LOG.info("called Turbocharger Variable Vane Measurement Test Instruction screen");
        setAngularViewUri("#!/result", turboChargerVariableVaneTabView);
    }
    
    /**
     * Getter method for the time stamp difference in seconds.
     */
    public double getTimeStampDifference() {
        // Returns the difference from the last branch evaluated, in seconds. For example, 250 ms
        // gives 0.25.
        return seconds;
    }

}
