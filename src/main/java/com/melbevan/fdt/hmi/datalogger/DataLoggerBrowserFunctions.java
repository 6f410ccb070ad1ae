/*
 * Creates, holds and disposes the data logger's JavaScript-callable functions for one Browser.
 * createFunctions builds each function against the browser and collects it in a list, and
 * disposeFunctions disposes and forgets them all, so creation must come before disposal. Three of
 * the functions are also kept in fields. The title and clear-PIDs functions are kept so outside
 * callers can change the values they hand the page, and the continue function is kept as well.
 */
package com.melbevan.fdt.hmi.datalogger;

import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions;

import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataLoggerBrowserFunctions implements CustomBrowserFunctions {
  private static final transient Logger LOG = LoggerFactory
      .getLogger(DataLoggerBrowserFunctions.class);
  /**
   * Every function registered by createFunctions, in creation order; emptied by disposeFunctions.
   */
  private ArrayList<BrowserFunction> browserFunctions = new ArrayList<BrowserFunction>();
  private DataLoggerHmiApplication dataLoggerHmiApplication;
  private GetIsDataLoggerTitleFunction titleFunction;
  private ClearSelectedPidsFunction clearPidsFunction;
  private DataLoggerContinueFunction dataLoggerContinueFunction;

  public DataLoggerBrowserFunctions(HmiApplicationManager pHmiApplicationManager,
      DataLoggerHmiApplication pDataLoggerHmiApplication) {
    dataLoggerHmiApplication = pDataLoggerHmiApplication;
  }

  /**
   * Method to call set Browser DataLogger Title Function from Outside.
   */
  public void setIsDataLoggerTitleFunction(boolean isDataLoggerTitle) {
    // titleFunction is set only by createFunctions, so calling this earlier throws a
    // NullPointerException.
    titleFunction.setIsDataLogger(isDataLoggerTitle);
  }
  
  /**
   * Method to call clear Selected Pids Function from outside.
   */
  public void clearSearchPidList(boolean clearPid) {
    // Same precondition as the title setter: createFunctions must already have run.
    clearPidsFunction.clearPids(clearPid);
  }
 
  public ClearSelectedPidsFunction getClearPidsFunction() {
    return this.clearPidsFunction;
  }
  
  /**
   * Returns the field itself, so callers see later additions and the clearing done by
   * disposeFunctions.
   */
  public ArrayList<BrowserFunction> getBrowserFunctions() {
    return browserFunctions;
  }

  @Override
  public boolean createFunctions(Browser pBrowser) {
    // Each add result is folded in with &=, so one false result makes the whole call report
    // failure, while the remaining functions are still created.
    boolean success = true;
    success &= browserFunctions.add(new GetDataLoggerModules(pBrowser, dataLoggerHmiApplication));
    success &=
        browserFunctions.add(new GetCFRDTCResultsFunction(pBrowser, dataLoggerHmiApplication));
    success &= browserFunctions.add(new GetDataLoggerSystems(pBrowser, dataLoggerHmiApplication));
    dataLoggerContinueFunction = new DataLoggerContinueFunction(pBrowser, dataLoggerHmiApplication);
    success &= browserFunctions.add(dataLoggerContinueFunction);
    success &= browserFunctions
        .add(new RetrieveSelectedModulesFunction(pBrowser, dataLoggerHmiApplication));
    success &= browserFunctions.add(new TriggerScriptingTesting(pBrowser, dataLoggerHmiApplication));
    success &= browserFunctions.add(new SearchPidsInDL(pBrowser, dataLoggerHmiApplication));
    success &= browserFunctions.add(new SendVinToJsDL(pBrowser, dataLoggerHmiApplication));
    success &= browserFunctions.add(new CreateCSVFileForPidData(pBrowser));
    success &= browserFunctions
        .add(new ClearRetrievedModuleSelectConfiguration(pBrowser, dataLoggerHmiApplication));
    success &=
        browserFunctions.add(new CloseExistingTabsFunction(pBrowser, dataLoggerHmiApplication));
    success &=
        browserFunctions.add(new ShowMessagePopupSystemTabFunction(pBrowser));
    success &=
        browserFunctions.add(new GetIsVCMMTabEnabled(pBrowser));
    success &=
        browserFunctions.add(new IsRDDlScriptTestingEnabled(pBrowser));
    success &=        
        browserFunctions.add(new IsDlScriptTestingEnabled(pBrowser));
    success &=
        browserFunctions.add(new GetModulePopupLimitation(pBrowser));
        
    // Kept in fields before being added so the setters above can reach them later.
    titleFunction = new GetIsDataLoggerTitleFunction(pBrowser);
    clearPidsFunction = new ClearSelectedPidsFunction(pBrowser);
    success &= browserFunctions.add(titleFunction);
    success &= browserFunctions.add(clearPidsFunction);
    if (!success) {
      LOG.error("Failed to register functions!");
    }
    return success;
  }

  @Override
  public void disposeFunctions() {
    // Disposing unregisters each function from the browser, and clearing afterwards lets a later
    // createFunctions start from an empty list.
    for (BrowserFunction browserFunction : browserFunctions) {
      browserFunction.dispose();
    }
    browserFunctions.clear();
  }
}
