/*
 * Handles the page's continue step after modules are picked. It reads the selected modules, the
 * tab and the searched PIDs sent as JSON, and stores the PIDs on the data logger or
 * remote-diagnostic view. Unless the current view is on the fast track, it then tells the
 * system-select tab that the selection is confirmed. The running application's ID decides whether
 * the CFR variants of the views and strategy are used. Performance operations are started around
 * the parameter selection, and the step is written to the author log.
 */
package com.melbevan.fdt.hmi.datalogger;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdrs.core.perf.Operation;
import com.melbevan.fdrs.core.perf.OperationManager;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.variables.DataLoggerSelection;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.datalogger.strategy.remotediag.DetermineHmiRDStrategy;
import com.melbevan.fdt.hmi.host.moduletoolbox.SignalInfo;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class DataLoggerContinueFunction extends BrowserFunction {
  private static final String JS_FUNCTION_NAME = "__fdtDataLoggerContinue";
  private static final transient Logger LOG = LoggerFactory
      .getLogger(DataLoggerContinueFunction.class);
  private DataLoggerHmiApplication dataloggerHmiApplication;

  public DataLoggerContinueFunction(Browser pBrowser,
      DataLoggerHmiApplication pDataloggerHmiApplication) {
    super(pBrowser, JS_FUNCTION_NAME);
    LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    dataloggerHmiApplication = pDataloggerHmiApplication;

  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  @Override
  public Object function(Object[] arguments) {
    StringBuilder selectedModules = new StringBuilder();
    HmiApplicationView hmiApplicationView = dataloggerHmiApplication.getHmiApplicationView();
    String hmiApplicationId = hmiApplicationView.getHmiApplication().getConfiguration()
        .getApplicationId();
    // The CFR flag picks which singleton views and which strategy the rest of the method uses.
    boolean isCFR = checkIfCfr(hmiApplicationId);
    DataLoggerApplicationView appView = DataLoggerApplicationView
        .getSingleton(isCFR);

    DataLoggerRdApplicationView rdApplicationView = DataLoggerRdApplicationView
        .getSingleton(isCFR);
    // Nothing is parsed, tracked or logged unless the current view is one of these two types; the
    // arguments are still returned.
    if (hmiApplicationView instanceof DataLoggerApplicationView
        || hmiApplicationView instanceof DataLoggerRdApplicationView) {
      Operation opParam = OperationManager.getOperation(
          DataLoggerContinueFunction.class.getName(), "DL-Perf-ParamSelect", null,
          PropertyManager.getIntProperty("dl.operation.timeout", -1));
      opParam.start();
      OperationManager.startTracking(opParam);
      // These defaults are used if parsing fails, so an empty selection and an empty tab are then
      // passed to notifySelectionConfirmed.
      List<DataLoggerSelection> list = new ArrayList<>();
      String tab = "";
      ObjectMapper mapper = new ObjectMapper();
      try {
        // arguments: [0] selected modules as JSON, [1] tab, [2] searched PIDs as JSON
        list = mapper.readValue((String) arguments[0],
                new TypeReference<List<DataLoggerSelection>>() {});
        // Joins the acronyms with commas, so PCM and ABS become PCM,ABS, to name the second
        // operation.
        for (DataLoggerSelection selectedList : list) {
          if (selectedModules.length() != 0) {
            selectedModules = selectedModules.append(",");
          }
          selectedModules = selectedModules.append(selectedList.getModuleAcronym());
        }
        Operation opParamSelect = OperationManager.getOperation(
            DataLoggerContinueFunction.class.getName(), 
            "Selected modules:" + selectedModules, "DL-Perf-ParamSelect",
            PropertyManager.getIntProperty("dl.operation.timeout", -1));
        opParamSelect.start();
        OperationManager.startTracking(opParamSelect);
        tab = (String) arguments[1];

        // Applies only to reads made after this line, letting the PID JSON carry fields that
        // SignalInfo does not declare.
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        List<SignalInfo> searchPidList = mapper.readValue((String) arguments[2],
            new TypeReference<List<SignalInfo>>() {});
        // The data logger view takes the PID list whenever its singleton exists; the
        // remote-diagnostic view takes it only when that singleton is null.
        if (appView != null) {
          appView.setSerachPidList(searchPidList);
          LOG.info(
              "Total number of pids selected from search filter" + appView.getSerachPidList().size());
        } else if (rdApplicationView != null) {
          rdApplicationView.setSerachPidList(searchPidList);
          LOG.info("Total number of pids selected from search filter"
              + rdApplicationView.getSerachPidList().size());
        }

      } catch (IOException e) {
        // A parse failure is only logged, and the method goes on with whatever list and tab were
        // set before the failure.
        LOG.error("Failed to read a TypeReference", e);
      }

      if (!DetermineHmiRDStrategy.getStrategy(isCFR).isFastTrack(hmiApplicationView)) {
        DetermineHmiRDStrategy.getStrategy(isCFR)
            .getSystemSelectTabView(hmiApplicationView).notifySelectionConfirmed(list, tab);
      }
      LOG.debug("Module(s) coming back in {} \n {}", arguments[1], arguments[0]);
      AuthorLogUtil.createAuthorLogInfo(dataloggerHmiApplication.getBundleApplication(),
          "Module(s) coming back in " + arguments[1] + "\n" + arguments[0]);

    }

    return arguments;
  }

  /**
   * True only for the two CFR application IDs; a null ID gives false because equals is called on
   * the literal.
   */
  private boolean checkIfCfr(String hmiApplicationId) {
    return "FDT_APPLICATION_CFR_MAIN".equals(hmiApplicationId)
        || "FDT_APPLICATION_CFR_UPLOAD".equals(hmiApplicationId);
  }
}
