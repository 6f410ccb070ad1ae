/*
 * Builds and owns the full set of JavaScript functions the self-test pages can call.
 * createFunctions constructs one BrowserFunction of each kind against a given browser; each
 * registers its own JS name while it is constructed. The functions are kept in a list that
 * getBrowserFunctions exposes, and disposeFunctions disposes every one, empties the list and drops
 * the self-test application reference. The expected order is construct, createFunctions, then
 * disposeFunctions once the browser is no longer used.
 */
package com.melbevan.fdt.hmi.selftest;

import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions;
import com.melbevan.fdt.hmi.core.application.web.corebrowserfunctions.GetSnapshotPiddesc;

import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for implementing browser function for selftest
 */
public class SelfTestBrowserFunctions implements CustomBrowserFunctions
{
    private static final Logger LOG = LoggerFactory.getLogger(SelfTestBrowserFunctions.class);
    /**
     * Holds every function created by createFunctions until disposeFunctions disposes and clears
     * them.
     */
    private ArrayList<BrowserFunction> browserFunctions;
    /**
     * Passed to most of the functions created and set to null by disposeFunctions, so a
     * createFunctions call after that would hand null to those constructors.
     */
    private SelfTestHmiApplication selfTestHmiApplication;

    /**
     * Constructor
     * 
     * @param hmiApplicationManager -
     * @param selfTestHmiApplication -
     */
    public SelfTestBrowserFunctions(HmiApplicationManager hmiApplicationManager,
            SelfTestHmiApplication selfTestHmiApplication)
    {
        // The list starts empty, so getBrowserFunctions returns no functions until createFunctions
        // has run.
        browserFunctions = new ArrayList<BrowserFunction>();
        this.selfTestHmiApplication = selfTestHmiApplication;
    }

    @Override
    public ArrayList<BrowserFunction> getBrowserFunctions()
    {
        // This is the live list, not a copy, so a caller that changes it changes what
        // disposeFunctions will dispose.
        return browserFunctions;
    }

    @Override
    public boolean createFunctions(Browser browser)
    {
        // success is combined with each add result using non-short-circuit &=. Every function is
        // still constructed and registered after a false result, and one false makes the whole
        // call return false.
        boolean success = true;

        // Setup browser functions
        // The following line exposes a function as a JS function
        // that can be called from the web pages loaded into the browser.
        // This function accepts an array of Objects and returns an Object
        // We typically return a string from our browser functions.
        success &= browserFunctions.add(new GetClearedDTCsFunction(browser, selfTestHmiApplication));
        // Each constructor registers its name with the browser as it runs, so a function is
        // callable before it is added to the list.
        success &= browserFunctions.add(new GetTestResultsFunction(browser, selfTestHmiApplication));
        success &= browserFunctions.add(new SelfTestContinueFunction(browser, selfTestHmiApplication));
        success &= browserFunctions.add(new SelfTestReadyFunction(browser, selfTestHmiApplication));
        success &= browserFunctions.add(new GetSelfTestStages(browser, selfTestHmiApplication));
        success &= browserFunctions.add(new CloseScreenFunction(browser, selfTestHmiApplication));
        success &= browserFunctions.add(new GetSelfTestModules(browser, selfTestHmiApplication));
        success &= browserFunctions.add(new GetSelfTestSystems(browser, selfTestHmiApplication));
        success &= browserFunctions.add(new ClearDTCsFunction(browser, selfTestHmiApplication));
        success &= browserFunctions.add(new RefreshModuleScreenFunction(browser, selfTestHmiApplication));
        success &= browserFunctions.add(new RetestSelfTest(browser, selfTestHmiApplication));
        success &= browserFunctions.add(new SnapshotCompleteFunction(browser, selfTestHmiApplication));
        success &= browserFunctions.add(new SelftestResultPageShown(browser, selfTestHmiApplication));
        success &= browserFunctions.add(new SetPermanentDtcsFunction(browser, selfTestHmiApplication));
        success &= browserFunctions.add(new GetPermanentDtcsFunction(browser, selfTestHmiApplication));
        success &= browserFunctions.add(new PermanentDtcPopupShownFunction(browser, selfTestHmiApplication));
        success &= browserFunctions.add(new GetTSBExpansionFunction(browser, selfTestHmiApplication));
        success &= browserFunctions.add(new SetHidePassFunction(browser, selfTestHmiApplication));
        success &= browserFunctions.add(new GetHidePassFunction(browser, selfTestHmiApplication));
        success &= browserFunctions.add(new SelfTestAllTestNotRunFunction(browser, selfTestHmiApplication));
        success &= browserFunctions.add(new GetShowPinPointsAllCmdtcs(browser, selfTestHmiApplication));
        success &= browserFunctions.add(new SetShowPinPointsAllCmdtcs(browser, selfTestHmiApplication));
        success &= browserFunctions.add(new GetShowSnapshotAllCmdtcs(browser, selfTestHmiApplication));
        success &= browserFunctions.add(new SetShowSnapshotAllCmdtcs(browser, selfTestHmiApplication));
        success &= browserFunctions.add(new SetFontSizeFunction(browser, selfTestHmiApplication));
        success &= browserFunctions.add(new GetFontSizeFunction(browser, selfTestHmiApplication));
        success &= browserFunctions.add(new PrintSelfTestScreenFunction(browser, selfTestHmiApplication));
        // Some functions take only the browser and never receive the self-test application.
        success &= browserFunctions.add(new IsOfflineModeFunction(browser));
        success &= browserFunctions.add(new RequestFreezeFrameFunction(browser, selfTestHmiApplication));
        success &= browserFunctions.add(new ShowMessagePopupFunction(browser));
        success &= browserFunctions.add(new ShowRdMessagePopupFunction(browser));
        success &= browserFunctions.add(new GetClearDtcRetestValue(browser));
        success &= browserFunctions.add(new SetInProgressFunction(browser, selfTestHmiApplication));
        success &= browserFunctions.add(new GetInProgressFunction(browser, selfTestHmiApplication));
        success &= browserFunctions.add(new SendToDataloggerFunction(browser, selfTestHmiApplication));
        success &= browserFunctions.add(new GetThreeDPlotEnabledFunction(browser, selfTestHmiApplication));
        success &= browserFunctions.add(new Mode2CompleteFunction(browser, selfTestHmiApplication));
        success &= browserFunctions.add(new BrowserOpenFunction(browser));
        success &= browserFunctions.add(new DiagnosticLinkEnableFunction(browser));
        success &= browserFunctions.add(new SetDefaultPrinterFunction(browser));
        success &= browserFunctions.add(new GetConnectivityModeSelftest(browser));
        success &= browserFunctions.add(new FreezeframeSnapshotLinkFunction(browser, selfTestHmiApplication));
        success &= browserFunctions.add(new DescriptionTabinFreezeFramepopupFunction(browser, selfTestHmiApplication));
        success &= browserFunctions.add(new SystemTabSelectedFunction(browser));
        // GetSnapshotPiddesc comes from the core browser-function package rather than this one,
        // but it is registered and disposed with the rest.
        success &= browserFunctions.add(new GetSnapshotPiddesc(browser));
        success &= browserFunctions.add(new PinPointStartFunction(browser, selfTestHmiApplication));
        success &= browserFunctions.add(new SelfTestIsViewCMDTCs(browser));
        success &= browserFunctions.add(new SnapshotStartFunction(browser, selfTestHmiApplication));
        success &= browserFunctions.add(new SnapshotFreezeframeSkipped(browser));
        success &= browserFunctions.add(new SortSelfTestResults(browser, selfTestHmiApplication));
        success &= browserFunctions.add(new SelfTestFreezeFrameEvents(browser));
        success &= browserFunctions.add(new SelfTestPrintResults(browser, selfTestHmiApplication));
        success &= browserFunctions.add(new GetSelfTestResultsDtcDisplayCount(browser, selfTestHmiApplication));

        // Calling createFunctions again without disposeFunctions appends a second set of
        // instances; a false result only logs, and the functions already created stay registered
        // and listed.
        if( !success )
        {
            LOG.error("Failed to register functions!");
        }
        return success;
    }

    @Override
    public void disposeFunctions()
    {
        // Dispose the self test BrowserFunctions
        for( BrowserFunction browserFunction : browserFunctions )
        {
            // Disposing a BrowserFunction removes its JS name from the browser, so page script can
            // no longer call it.
            browserFunction.dispose();
        }
        // Clearing the list keeps a second disposeFunctions call from disposing the same objects
        // again, and a later createFunctions starts from an empty list.
        browserFunctions.clear();

        // Remove references to the SelfTestHmiApplication instance
        selfTestHmiApplication = null;
    }
}
