package com.melbevan.fdt.hmi.complextools.program.param;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.HmiApplicationStopWatch;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenData;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenManager;
import com.melbevan.fdt.hmi.vehicleid.GetVehicleInfo;
import com.melbevan.fdt.hmi.vehicleid.ModuleInfoData;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Browser function that loads module parameters on a worker thread while a busy screen is shown,
 * then hands the result to the view.
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class GetModuleParameters extends BrowserFunction {

    /**
     * The function name with which this Browser Function is accessed in
     * JavaScript.
     */
    private static final String JS_FUNCTION_NAME = "_fdtGetParameters";
    /**
     * Obtain a handle to the logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger(GetModuleParameters.class);
    /**
     * Implements get module parameters functions for this class.
     */
    private GetModuleParametersImpl getModuleParametersImpl;
    /**
     * Data for the busy screen.
     */
    private BusyScreenData busyScreenData = null;
    /**
     * Reference to the program param view.
     */
    private ProgramParamApplicationView programParamAppView;
    /**
     * Constructor for this class.
     * @param browser Browser used for functions callback from java script
     * @param programParamAppView reference to the program param view
     */
    public GetModuleParameters(Browser browser, ProgramParamApplicationView programParamAppView) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        getModuleParametersImpl = new GetModuleParametersImpl(programParamAppView);
        this.programParamAppView = programParamAppView;
    }
    
    /**
     * Action to take after get parameters function is called. Show busy Screen, if parameters 
     * for feature are selected then call displayFeatureParameters function from GetModuleParametersImpl 
     * class else call function method of it and close busy screen. Send the results to loadingParameterScreen() 
     * method of ProgramParamApplicationView class.
     * @return null
     */
    @Override
    @JsonIgnoreProperties(ignoreUnknown = true)
    public Object function(final Object[] arguments) {
        long start = System.nanoTime();
        HmiApplicationStopWatch.getInstance().addStartTime(start, "before");
        // This runs synchronously on the UI thread before the worker starts, so the busy screen is
        // up before any work runs.
        showBusyScreen(true);
        

        // The work runs off the calling thread so the browser call returns at once. The JavaScript
        // caller always gets null, and the result reaches the page through loadingParameterScreen.
        new HmiThread(new Runnable() {
            @Override
            public void run() {
                Object resultValue = null;

                // A feature option of -1 takes the general path; any other value shows the
                // parameters for the selected feature.
                try {
                    if (GetModuleParametersImpl.getFeatureOption() == -1){
                         resultValue = getModuleParametersImpl.function(arguments);
                    }else{
                        resultValue = getModuleParametersImpl.displayFeatureParameters(arguments);
                    }
                } catch (RuntimeException e) {
                    LOG.error("Loading module parameters failed", e);
                }

                // The busy screen closes before the view gets the result. If either impl call
                // throws, the view gets a null result and the busy screen still closes.
                showBusyScreen(false);
                programParamAppView.loadingParameterScreen(resultValue);

            }
        }).start();

        return null;
    }
    
    /**
     * Method to get the assembly part number.
     * @param moduleAddress is the node address for which the assembly part number
     *                      is required.
     * @return assemblyPartNumber is the assembly part number for the given
     *                       node Address
     */
    public static String getPartNumber(String moduleAddress) {
        // Stays empty when no module matches the address.
        String assemblyPartNumber = "";
        List<ModuleInfoData> moduleInfoData = GetVehicleInfo.getModuleInfoData();
        for (ModuleInfoData moduleData : moduleInfoData) {
            // Integer.toHexString gives lower-case hex with no prefix or leading zeros, so node
            // 0x7E0 matches "7e0" but not "7E0" or "07e0".
            if (Integer.toHexString(moduleData.getNodeAddress()).equals(moduleAddress)) {
                assemblyPartNumber = moduleData.getAssemblyPartNum();
                LOG.info("assembly part number for node:{} is {}", moduleAddress,
                        moduleData.getAssemblyPartNum());
                break;
            }
        }
        return assemblyPartNumber;
    }

    private void showBusyScreen(final boolean showScreen) {
        // syncExec blocks the caller until the UI thread has run this, so busyScreenData is set or
        // cleared before the method returns.
        Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
                if (showScreen) {
                    busyScreenData = BusyScreenManager.getInstance().showBusyScreen(
                            Translator.getMessage("program.param.tab"),
                            Translator.getMessage("processing.pleasewait"));
                } else if (busyScreenData != null) {
                    BusyScreenManager.getInstance().closeBusyScreen(busyScreenData);
                    // Cleared so that a second close request does nothing.
                    busyScreenData = null;
                }
            }
        });
    }
}
