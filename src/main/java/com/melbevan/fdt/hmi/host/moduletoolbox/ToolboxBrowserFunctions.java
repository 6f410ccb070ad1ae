package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions;

import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages the events from GUI.
 */
public class ToolboxBrowserFunctions implements CustomBrowserFunctions {

    /** The Constant LOG. */
    private static final Logger LOG = LoggerFactory.getLogger(ToolboxBrowserFunctions.class);

    /**
     * Keeps every registered function so that disposeFunctions can release them from the browser.
     */
    private ArrayList<BrowserFunction> browserFunctions = new ArrayList<>();

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<BrowserFunction> getBrowserFunctions() {
        return browserFunctions;
    }

    /**
     * Register All Browser Functions here.
     *
     * @param browser the browser to register the functions in
     * @return true,if successful
     */
    public boolean createFunctions(Browser browser) {

        // Non-short-circuit & ensures every function is still created after a false result.
        // ArrayList.add always returns true, so in practice success stays true.
        boolean success = true;

        // Constructing a BrowserFunction installs it in the browser at once, so registration
        // happens here, not when it is added to the list.
        GetToolboxDataFunction function = new GetToolboxDataFunction(browser);
        success = success & browserFunctions.add(function);
        success = success & browserFunctions.add(new DownloadToolFunction(browser));
        success = success & browserFunctions.add(new RunToolFunction(browser));
        success = success & browserFunctions.add(new StopToolFunction(browser));
        success = success & browserFunctions.add(new ToggleFavouriteToolFunction(browser));
        success = success & browserFunctions.add(new ToolboxModuleSelectViewFunction(browser));
        success = success & browserFunctions.add(new RefreshNetworkTest(browser));
        success = success & browserFunctions.add(new GetIsOnlineFunction(browser));
        success = success & browserFunctions.add(new GetDidNetworkTestRun(browser));
        success = success & browserFunctions.add(new GetLastNetworktestRanTime(browser));
        success = success & browserFunctions.add(new GetSimulationMode(browser));
        success = success & browserFunctions.add(new GetDefaultModuleSelectView(browser));
        success = success & browserFunctions.add(new RefreshDownloadTool(browser));
        success = success & browserFunctions.add(new AbortDownloadTool(browser));
        success = success & browserFunctions.add(new HandlePopupFunction(browser));
        success = success & browserFunctions.add(new GetApplicationTitlesFunction(browser));
        success = success & browserFunctions.add(new GetIsVehicleSelected(browser));
        success = success & browserFunctions.add(new GetNoVehicleToolboxDataFunction(browser));
        success = success & browserFunctions.add(new DisplayRefreshNotAvailablePopupFunction(browser));
        success = success & browserFunctions.add(new GetOtxApplicationInfo(browser));
        success = success & browserFunctions.add(new GetOtxAppInfoEnabled(browser));
        success = success & browserFunctions.add(new DeleteOtxVehicleSoftware(browser));
        success = success & browserFunctions.add(new GetDataloggerModuleSelectView(browser));
        success = success & browserFunctions.add(new GetSelfTestModuleSelectView(browser));
        success = success & browserFunctions.add(new SelfTestModuleSelectViewFunction(browser));
        success = success & browserFunctions.add(new DataloggerModuleSelectViewFunction(browser));
        success = success & browserFunctions.add(new ProgrammableFeaturesViewFunction(browser));
        success = success & browserFunctions.add(new GetOtxManifestVersion(browser));
        success = success & browserFunctions.add(new ShowToolboxEmptyPopupFunction(browser));
        success = success & browserFunctions.add(new SubmitGVMSAsBuiltRequestFunction(browser));
        success = success & browserFunctions.add(new SetFullDownload(browser));
        success = success & browserFunctions.add(new GetVdrStatus(browser));
        success = success & browserFunctions.add(new GetFavouriteToolsFunction(browser));

        if (!success) {
            LOG.error("Failed to register functions!");
        }

        return success;
    }

    /**
     * Dispose all browser functions.
     */
    public void disposeFunctions() {
        // Disposing removes each function from the browser. Clearing afterwards prevents a second
        // call from disposing them again and lets createFunctions run anew.
        for (BrowserFunction temp : browserFunctions) {
            temp.dispose();
        }

        browserFunctions.clear();
    }
}
