/*
 * Creates and tracks the JavaScript-callable browser functions for the Vehicle ID page.
 * createFunctions builds each function against the given browser, passing the shared application
 * view to those that need it, and collects them in one list. The combined result of the list
 * additions is returned, and a failure is logged. disposeFunctions disposes every collected
 * function and empties the list, so a later createFunctions starts from an empty list.
 */
package com.melbevan.fdt.hmi.vehicleid;

import com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions;
import com.melbevan.fdt.hmi.core.application.web.corebrowserfunctions.GetSnapshotPiddesc;
import com.melbevan.fdt.hmi.host.moduletoolbox.DownloadToolFunction;
import com.melbevan.fdt.hmi.host.moduletoolbox.GetToolStatusFunction;
import com.melbevan.fdt.hmi.host.moduletoolbox.ViewCMDTCsFunction;
import com.melbevan.fdt.hmi.selftest.SelfTestFreezeFrameEvents;
import com.melbevan.fdt.hmi.selftest.SetDefaultPrinterFunction;

import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers browser functions for VehicleID.
 */
public class VehicleIdBrowserFunctions implements CustomBrowserFunctions {
    private static final Logger LOG = LoggerFactory.
                    getLogger(VehicleIdBrowserFunctions.class);
    /**
     * Stores all browser functions that are created.
     */
    private ArrayList<BrowserFunction> browserFunctions =
            new ArrayList<BrowserFunction>();
    /**
     * Stores the application view.
     */
    private VehicleIdTabbedApplicationView applicationView;

    /**
     * Constructor.
     * @param view Instance of VehicleIdTabbedApplicationView.
     */
    public VehicleIdBrowserFunctions(VehicleIdTabbedApplicationView view) {
        // This one view is passed to every function that needs the application view.
        applicationView = view;
    }
    /**
     * Get all the browser functions.
     * @return BrowserFunction arraylist.
     */
    @Override
    public ArrayList<BrowserFunction> getBrowserFunctions() {
        return browserFunctions;
    }


    /**
     * Each function registers itself with the browser in its SWT BrowserFunction constructor, so
     * the list mainly records what to dispose later. success is ANDed with every add, and
     * ArrayList.add returns true for each element it adds.
     */
    @Override
    public boolean createFunctions(Browser browser) {
        // Create the JavaScript functions that are called in the JavaScript code
        boolean success = true;

        ReadVinFunction readVinFunction =
                new ReadVinFunction(browser, applicationView);
        success &= browserFunctions.add(readVinFunction);

        success &= browserFunctions.add(new GetPreviousVinsFunction(browser));

        success &= browserFunctions.add(new DisplayAnnouncementFunction(browser, applicationView));
        
        success &= browserFunctions.add(new GetAllModules(browser));
        
        success &= browserFunctions.add(new GetCurrentWorkingDirectory(browser));
        
        success &= browserFunctions.add(new GetSelfTestResultsDtcDisplayCount(browser));
        
        // SelectVehicleFunction guards against overlapping selections itself, so registering a
        // single instance is enough.
        SelectVehicleFunction selectVehicleFunction = new SelectVehicleFunction(browser, applicationView);
        success &= browserFunctions.add(selectVehicleFunction);

        success &= browserFunctions.add(new GetVehicleDetail(browser, applicationView));

        success &= browserFunctions.add(new GetVehicleInfo(browser, applicationView));

        success &= browserFunctions.add(new ContinueToToolboxFunction(browser, applicationView));

        success &= browserFunctions.add(new GetVinDetail(browser));

        success &= browserFunctions.add(new GetMYEFunction(browser));
        
        success &= browserFunctions.add(new GetYmeFeatureFlagFunction(browser));

        success &= browserFunctions.add(new GetHistorySessions(browser));

        success &= browserFunctions.add(new GetHistoryEventsBySession(browser));

        success &= browserFunctions.add(new GetUsers(browser));

        success &= browserFunctions.add(new GetVehicleModel(browser));

        success &= browserFunctions.add(new ViewCMDTCsFunction(browser));

        success &= browserFunctions.add(new DownloadToolFunction(browser));

        success &= browserFunctions.add(new GetToolStatusFunction(browser));

        success &= browserFunctions.add(new DeletePreviousVinsFunction(browser, applicationView));

        DeletePreviousVinsFunction deletePreviousVinsFunction =
                new DeletePreviousVinsFunction(browser, applicationView);

        success &= browserFunctions.add(deletePreviousVinsFunction);

        success &= browserFunctions.add(new DisplayModuleLastUpdatedInformationFunction(browser));

        success &= browserFunctions.add(new CancelVehicleIDActionFunction(browser, applicationView));
        
        success &= browserFunctions.add(new SetDefaultPrinterFunction(browser));
        
        success &= browserFunctions.add(new GetSnapshotPiddesc(browser));
        
        success &= browserFunctions.add(new PrintVehicleHistoryScreenFunction(
                browser, applicationView));
        
        success &= browserFunctions.add(new CloseSessionFunction(
                browser, applicationView));

        success &= browserFunctions.add(new SelfTestFreezeFrameEvents(
                browser));

        // The failure is logged here and also returned to the caller.
        if (!success) {
            LOG.error("Failed to register functions!");
        }

        return success;
    }


    @Override
    public void disposeFunctions() {
        // Disposing a BrowserFunction removes it from its browser. Clearing afterwards prevents a
        // second disposeFunctions call from disposing the same functions again.
        for (BrowserFunction browserFunction : browserFunctions) {
            browserFunction.dispose();
        }
        browserFunctions.clear();
    }
}
