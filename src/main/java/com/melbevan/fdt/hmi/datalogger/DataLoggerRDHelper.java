package com.melbevan.fdt.hmi.datalogger;

import com.melbevan.etis.runtime.mdx.Units;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdsp.quantity.unitspec.NoSuchUnitSpecElementException;
import com.melbevan.fdsp.quantity.unitspec.Unit;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayScreen;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayScreenRD;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplaySignalConfig;
import com.melbevan.fdt.hmi.datalogger.parameterselect.ParameterRdSelectScreen;
import com.melbevan.fdt.hmi.datalogger.parameterselect.ParameterSelectScreen;
import com.melbevan.fdt.hmi.datalogger.strategy.remotediag.DetermineNewHmiRDStrategy;
import com.melbevan.fdt.hmi.host.popups.ToolTipPopup;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfoList;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.TriggerSettings;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;
import com.melbevan.fdt.hmi.tools.common.recording.RecordingUtils;
import com.melbevan.otx.osgi.utils.json.OsgiJsonSerializerDeserializer;
import com.melbevan.otx.services.user.command.GetRecordingWorkingDirectory;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.Command;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.WidgetType;
import com.melbevan.utils.io.SerializerDeserializer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The DataloggerRDHelper Class contains some of the methods which performs certain actions/functions  
 */
public class DataLoggerRDHelper {
    /**
     * The logger is registered under DataLoggerHelper, so these messages appear under that class's
     * logger name.
     */
    private static final Logger LOG = LoggerFactory.getLogger(DataLoggerHelper.class);

    /**
     * The string constant for archive path
     */
    private static final String ARCHIVE_PATH = "\\archive";

    /**
     * Gets the argument.
     *
     * @param name the name of the argument
     * @param arguments the list of arguments
     * @return arg the argument.
     */
    public static Argument getArgument(String name, Argument[] arguments) {
        // The loop keeps going after a match, so if several arguments share the category, the last
        // one wins. Returns null when none match or the array is empty.
        Argument foundArg = null;
        for (Argument arg : arguments) {
            if (arg.getCategory().equals(name)) {
                foundArg = arg;
            }
        }
        return foundArg;
    }

    /**
     * Updates the signal live display configuration.
     *
     * @param hmiSignal the hmi signal
     * @param isCFRMode CFR mode or Blackbox mode
     */
    public static void updateSignalLiveDisplayConfiguration(HmiSignal hmiSignal,boolean isCFRMode) {    
        // These defaults apply when the signal has no trigger settings and no existing layout:
        // digital widget, height 10, order -1, no trigger, and limits 0 to 100.
        WidgetType wt = WidgetType.DIGITAL;
        int areaHeight = 10;
        int ordering = -1;
        RangeLimitsType triggerType = RangeLimitsType.NONE;
        double triggerLowerLimit = 0.0;
        double triggerUpperLimit = 100.0;
        boolean isTransition = false;
        int selectedState = -1;
        boolean stateNotEqualTo = false;
        int triggerId=0;
        double minRange = hmiSignal.getDisplayRangeLow();
        double maxRange = hmiSignal.getDisplayRangeHigh();

        Signal signal = hmiSignal.getDiagnosticSignal();
        Command command = hmiSignal.getDiagnosticCommand();
        Units units = getunits(signal,command,hmiSignal);
        TriggerSettings trigSettings = hmiSignal.getTriggerSettings();
        if (trigSettings != null) {
            triggerType = trigSettings.getTriggerType();
            // Trigger limits are entered in the user's unit and stored converted to MDX units,
            // which matches the units object passed into the config below.
            triggerLowerLimit = hmiSignal.convertValueUserToMdxUnits(trigSettings.getLowerLimit());
            triggerUpperLimit = hmiSignal.convertValueUserToMdxUnits(trigSettings.getUpperLimit());
            isTransition = trigSettings.getTransitionFlag();
            selectedState = trigSettings.getSelectedState();
            stateNotEqualTo = trigSettings.isStateNotEqualTo();
            triggerId=trigSettings.getTriggerId();
        }
        XyPlotSeries.PlotType plotType = hmiSignal.getPlotType();

        LiveDisplayConfiguration currentLDConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();  
        
        // When a config for this signal already exists, its widget type, height and order are
        // kept, so only range, trigger and plot settings are replaced.
        if (currentLDConfig != null) {
            Map<Signal,SignalLiveDisplayConfiguration> currentsignalConfiguration = currentLDConfig.getSignalLiveDisplayConfigurations();
            // This lookup uses the diagnostic signal as it came in. For a command-only parameter
            // that is still null here, because the substitute signal is built further down.
            SignalLiveDisplayConfiguration signalConfig = currentsignalConfiguration.get(signal);
            if(signalConfig!=null){ // keep the existing widget layout for this signal
                wt = signalConfig.getWidgetType(); 
                areaHeight = signalConfig.getAreaHeight(); 
                ordering = signalConfig.getOrder();
            }
            
        }
        boolean isfilledPlot = isFilledPlotType(plotType);

        //create SignalliveDisplayConfiguration object from well-known elements
        SignalLiveDisplayConfiguration config = new SignalLiveDisplayConfiguration(wt, ordering, areaHeight,
                minRange, maxRange,isfilledPlot, triggerType, triggerLowerLimit, triggerUpperLimit, isTransition, selectedState,
                stateNotEqualTo, null, units,hmiSignal.getConveter());
        config.setTriggerId(triggerId);
        // A command-only parameter has no diagnostic signal. One is built from the command's
        // fields so the config can be keyed by SignalId and stored in the live display map.
        if(signal==null){
            signal = new Signal(command.getMdlId(), command.getName(), command.getSignalId(), command.getLsb(), command.getMsb(), command.getSpec(), command.getModule(), command.getParameters(), command.getTitle(), command.getHelpTextId());
        }
        // The key is node address, name, signal id, lsb and msb. Signals that agree on all five
        // share one config entry in the strategy map.
        SignalId tempID  = new SignalId(signal.getNodeAddress(), signal.getName(),
                signal.getSignalId(), signal.getLsb(), signal.getMsb());
        // The same config object goes into the mode's strategy map and, in the next call, into the
        // current live display configuration.
        DetermineNewHmiRDStrategy.getStrategy(isCFRMode).updateConfigMap(tempID, config);
        updateExistingLiveDisplayConfiguration(signal, config);
    }
    /**
     * Returns true if filledPlot is enabled.
     * 
     * @param plotType the plotType instance
     * @return boolean
     */
    private static boolean isFilledPlotType(XyPlotSeries.PlotType plotType) {
        return (plotType == XyPlotSeries.PlotType.FILL);
    }

    /**
     * Gets the units.
     *
     * @param signal the signal
     * @param command the command
     * @param hmiSignal the hmi signal
     * @return units the mdx units
     */
    private static Units getunits(Signal signal,Command command,HmiSignal hmiSignal) {
        // The command's user unit is used when there is no diagnostic signal. Returns null when no
        // user unit is found or it has no MDX unit; that failure is logged, not thrown.
        Unit cachedUnit = null;
        if(signal==null){
            cachedUnit = Common.getUserUnit(command,hmiSignal.getApplication());
            
        }else{
             cachedUnit = Common.getUserUnit(signal,hmiSignal.getApplication());
        }
        Units units = null;
        if(cachedUnit!=null){
            try {
                units = cachedUnit.getMdxUnit();
            } catch (NoSuchUnitSpecElementException e) {
                LOG.error("Could not get mdx unit : {}",e);
            }
         }
        return units;
    }

    /**
     * Update the current live-display-configuration for selected Signal
     *
     * @param signal the signal
     * @param config the config
     */
    private static void updateExistingLiveDisplayConfiguration(Signal signal, SignalLiveDisplayConfiguration config) {
        LiveDisplayConfiguration currentLDConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
              
        // Nothing is stored when no live display configuration is current. put replaces any
        // earlier entry for the same signal.
        if (currentLDConfig != null) {
        Map<Signal, SignalLiveDisplayConfiguration> currentsignalConfiguration = currentLDConfig.getSignalLiveDisplayConfigurations();
        currentsignalConfiguration.put(signal,config);       
        currentLDConfig.setSignalLiveDisplayConfigurations(currentsignalConfiguration);
        }
    }
  
    /**
     * read the ModuleDTCInfo data using the provided strModuleDTCFileName
     *
     * @param cfrDataDirectory the CFR data directory
     * @param strDTCFileName the file name of .cdtc file
     * @return moduleDTCInfoList the ModuleDTCInfoList
     */
    public static ModuleDTCInfoList readDtcFormatData(String cfrDataDirectory, String strDTCFileName) {
        File file = null;
        // Archived recordings are read from an "archive" subfolder. The separator is a backslash,
        // so "dir" becomes "dir\archive".
        if(PlaybackFileManagerEvent.isArchiveRecording()) {
            file = new File(cfrDataDirectory+ARCHIVE_PATH, strDTCFileName);
        }
        else {
            file = new File(cfrDataDirectory, strDTCFileName);
        }
        BundleContext context = FrameworkUtil.getBundle(Activator.class).getBundleContext();
        SerializerDeserializer readerWriter = new OsgiJsonSerializerDeserializer(context);
        ModuleDTCInfoList moduleDTCInfoList = null;
        // Any read or parse failure is logged and null is returned, so callers must handle null.
        try {
            moduleDTCInfoList = readerWriter.readValue(file, ModuleDTCInfoList.class);      
            
        } catch (Exception e) {
            LOG.error("Object not received", e); //$NON-NLS-1$
        }
        return moduleDTCInfoList;
    }
    
   /**
    * Gets the current record DTC Data.
    *
    * @param strDTCFileName the file name of the DTC file
    * @return the list of ModuleDTCInfo
    */
  public static List<ModuleDTCInfo> getCurrentRecordDTCData(String strDTCFileName) {
      ModuleDTCInfoList moduleDTCInfoList = getModuleDTCInfoList(strDTCFileName);
      if (null != moduleDTCInfoList) {
    	  return moduleDTCInfoList.getModuleDtcInfoList();
      }
      // An unreadable file yields an empty list rather than null.
      return new ArrayList<>();
  }
  
  /**
   * Gets the module not respond list.
   *
   * @param strDTCFileName the file name of the DTC file
   * @return the map of module not respond list
   */
  public static Map<String, List<String>> getModuleNotRespondList(String strDTCFileName) {
      ModuleDTCInfoList moduleDTCInfoList = getModuleDTCInfoList(strDTCFileName);
      if (null != moduleDTCInfoList) {
    	  return moduleDTCInfoList.getNotRespondPIDs();
      }
      // An unreadable file yields an empty map, so the popups below simply show nothing.
      return new HashMap<>();
  }
  
  /**
   * Display not respond PID popup.
   *
   * @param strMetaFileName the file name of the meta file
   * @param isCFRMode CFR mode or Blackbox mode
   */
  public static void displayNotRespondPIDPopup(String strMetaFileName,boolean isCFRMode){
	  if (isCFRMode) {
		  List<String> messageLines = new ArrayList<>();
		  List<String> trigReason = new ArrayList<>();
		  // This derives the DTC file from the meta file, so "rec.cjson" becomes "rec.cdtc". Every
		  // occurrence of ".cjson" is replaced.
		  String strCDTCFileName = strMetaFileName.replace(".cjson", ".cdtc");
		  Map<String,List<String>> mapNotRespond = getModuleNotRespondList(strCDTCFileName);
		  for(Map.Entry<String, List<String>> entry : mapNotRespond.entrySet()) {
		        // In CFR mode, keys containing "TRIG" hold trigger reasons and go to a separate
		        // popup instead of the module list. Entries with an empty list are skipped in both
		        // cases.
		        if (!entry.getValue().isEmpty() && !entry.getKey().contains("TRIG")) {
		        	messageLines.add(Translator.getMessage("module.name") + " : " +entry.getKey());
		        	for (String strPIDName : entry.getValue()) {
		        		// Each PID name is indented with a tab under its module line.
		        		messageLines.add("\t" +strPIDName);
		        	}
		        } else if (!entry.getValue().isEmpty() && entry.getKey().contains("TRIG")) {
		        	LOG.info("PY add the trig reason 1/26");
		        	trigReason.add(entry.getKey() + ": "+ entry.getValue());
		        }
		    }
		  // The module popup is shown before the trigger popup, and each is skipped when its list
		  // is empty.
		  showCFRNotRespondingPidPopup(messageLines);
		  showTriggerPopup(trigReason);
		  
	  } else {
		  // In Blackbox mode "TRIG" keys are not treated specially; every non-empty entry is
		  // listed as a module.
		  List<String> messageLines = new ArrayList<>();
		  String strCDTCFileName = strMetaFileName.replace(".cjson", ".cdtc");
		  Map<String,List<String>> mapNotRespond = getModuleNotRespondList(strCDTCFileName);
		  for(Map.Entry<String, List<String>> entry : mapNotRespond.entrySet()) {
		        if (!entry.getValue().isEmpty()) {
		        	messageLines.add(Translator.getMessage("module.name") + " : " +entry.getKey());
		        	for (String strPIDName : entry.getValue()) {
		        		messageLines.add("\t" +strPIDName);
		        	}
		        }
		    }
		  showCFRNotRespondingPidPopup(messageLines);
	  }
  }
  
  /**
   * Shows the trigger popup.
   *
   * @param trigReason the trigger reasons to display
   */
  private static void showTriggerPopup(List<String> trigReason) {
	  if (!trigReason.isEmpty()) {
		  String[] messagesTrig = trigReason.toArray(new String[trigReason.size()]);
		  SimplePopupRunnable.showPopup(Translator.getMessage("Trig Reason"), messagesTrig, "fdt.ok", true);
	  }
  }
  
  /**
   * Shows the not responding PID popup.
   *
   * @param messageLines list of not responded PIDs
   */
  private static void showCFRNotRespondingPidPopup(List<String> messageLines) {
	  if (!messageLines.isEmpty()) {
		  String[] messages = messageLines.toArray(new String[messageLines.size()]);
		  SimplePopupRunnable.showPopup(Translator.getMessage("cfr.notrespondpid"), messages, "fdt.ok", true);
	  }
  }
  
  /**
   * Gets the Module DTC info list.
   *
   * @param strDTCFileName the file name of DTC file
   * @return the ModuleDTCInfoList, or null if it could not be read
   */
  private static ModuleDTCInfoList getModuleDTCInfoList(String strDTCFileName) {
	  // Returns null when the framework gives an empty directory path or the file name is empty.
	  File recordingDir = CommandUtil.invokeCommand(new GetRecordingWorkingDirectory());
      String cfrDataDirectory = recordingDir.getPath();
      if(cfrDataDirectory.isEmpty()) {
          LOG.error("Could not get cfr data directory from framework!! : {}");
          return null;
      }
      else if (!strDTCFileName.isEmpty()) {		  
    	  return DataLoggerHelper.readDtcFormatData(cfrDataDirectory, strDTCFileName);
      }
      return null;
  }
  
  /**
   * Displays a popup message before displaying live data for selected PIDs.
   */
  public static void showEntryPopupforSTpids()
  {
	  // syncExec runs the popup on the UI thread and blocks the caller until the modal popup is
	  // closed.
	  DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                String title = "ff.ss.data";
                // The array mixes message keys with the markers "LARGFONT", "BOLDFONT" and "\n".
                // It is handed to ToolTipPopup as is, while the title is translated first.
                String[] messages = {"LARGFONT", "ff.ss.is.temporary" , "\n","\n" ,"BOLDFONT", "nav.straight.to.live.disp" , "\n" ,"\n" ,"other.nav.will.fail","linx.ff.ss","datalogger.data" , "\n" , "\n" ,
                        "add.modules.pids.dont.bkup", "linx.ff.ss","datalogger.data", "\n","\n" ,"to.view",  "linx.ff.ss" , "start.again.from.self.tst", "\n" ,"\n" , "\n" ,
                        "fdt.note","controls.disabled", "linx.ff.ss","data.viewed.in.dl"};

                ToolTipPopup popup = new ToolTipPopup(Translator.getMessage("ff.ss.data"), messages, "fdt.ok", true);
                popup.doModal();
            }
        });
  }
  
  /**
   * Closes the live display and also helps to update the Parameter Screen.
   * 
   * @param isCFRMode CFR mode or Blackbox mode
   * @param liveDisplayTab the live display tab
   * @param liveDisplayScreen the live display screen
   * @param parameterSelectScreen the parameter select Screen
   */
  public static void closeLiveDisplayAndUpdateParameterScreenHelper(boolean isCFRMode, TabItem liveDisplayTab,
          LiveDisplayScreen liveDisplayScreen, ParameterSelectScreen parameterSelectScreen) {

      DataLoggerApplicationView appView = DataLoggerApplicationView.getSingleton(isCFRMode);
      // The order matters: the screen is stopped before it is closed and disposed. The signal
      // config and selection are cleared before the display restarts. Nothing happens when the tab
      // is null.
      if (liveDisplayTab != null) {
          liveDisplayScreen.stop();
          appView.closeExistingLiveDisplayScreen();
          liveDisplayScreen.dispose();
          LiveDisplaySignalConfig.clearConfig(isCFRMode);
          parameterSelectScreen.clearSignalSelectionStatic();
          parameterSelectScreen.restartLiveDisplay();
      }
  }
  
  /**
   * Creates the recording file name with the recording date in the current date format.
   *
   * @param strFile the file name
   * @return the new recording file name
   */
  public static String createRecordingFileName(String strFile) {
      Date recordDate = RecordingUtils.getRecordingDate(strFile);
      // The format for the filename should be, <Pattern>_<Date>_<Time>.extension
      // So copying the date and time to a string variable.
      String dateAndTimeValue = strFile.subSequence(strFile.indexOf('_') + 1, strFile.lastIndexOf('_')).toString();
      // Now, creating a date format for the new recording date.
      SimpleDateFormat dateFormat = new SimpleDateFormat("MMM_dd_yyyy_hh:mm:ssa");
      // Replacing the old date and time part of the file name with the formatted recording date.
      String recFileName = strFile.replace(dateAndTimeValue, dateFormat.format(recordDate));
      recFileName = recFileName.replace(".cdtc", "");
      return recFileName;
  }
  
  /**
   * Asks whether the previous parameter selection should be restored.
   *
   * @return the result of the popup
   */
  public static boolean showAddLastSelectedPidsPopUp() {
	  String[] messages = { Translator.getMessage("previous.pids.apply") + "\n", Translator.getMessage("restore.selected.pids?") };
      return SimplePopupRunnable.showPopup(Translator.getMessage("datalogger.pidsselected"), messages, "fdt.no", "fdt.yes", true);
  }

  /**
     * display an information popup for the user to select a button.
     *
     * @return the result of the popup
     */
  public static boolean showInfoPopUp() {
      String[] messages = new String[1];
      messages[0] = Translator.getMessage("send.Configuration.To.CFR");
      return SimplePopupRunnable.showPopup("datalogger.info", messages, "fdt.cancel", "fdt.continue", true);
  }
  
  /**
   * This method checks whether every hmiSignal is present in the SignalID list.
   *
   * @param hmiSignals the list of selected hmiSignals
   * @param signal     the list of SignalID
   * @return true, if every entry in hmiSignals has a matching SignalID; false otherwise
   */
  public static boolean isSignalsAlreadyPresent(List<HmiSignal> hmiSignals,
          List<SignalId> signal) {
      // An empty hmiSignals list returns true. A non-empty one against an empty SignalId list
      // returns false. The match compares getSignalID with SignalId.getId.
      for (int i = 0; i < hmiSignals.size(); i++) {
          boolean bHmiSignFound = false;
          for (int j = 0; j < signal.size(); j++) {
              if (hmiSignals.get(i).getSignalID().equals(signal.get(j).getId())) {
                  bHmiSignFound = true;
                  break;
              }
          }
          if (!bHmiSignFound) {
              return false;
          }
      }
      return true;
  }
  
  /**
   * Closes the RDlive display and also helps to update the ParameterRd Screen.
   * 
   * @param isCFRMode CFR mode or Blackbox mode
   * @param liveDisplayTab the live display tab
   * @param liveDisplayScreen the rd live display screen
   * @param parameterSelectScreen the parameter RD select Screen
   */
  public static void closeRdLiveDisplayAndUpdateParameterScreenHelper(boolean isCFRMode,
          TabItem liveDisplayTab, LiveDisplayScreenRD liveDisplayScreen,
          ParameterRdSelectScreen parameterSelectScreen) {
      DataLoggerRdApplicationView appView = DataLoggerRdApplicationView.getSingleton(isCFRMode);
      // The same teardown order as the non-RD variant: stop, close, dispose, clear config, clear
      // selection, then restart.
      if (liveDisplayTab != null) {
          liveDisplayScreen.stop();
          appView.closeExistingLiveDisplayScreen();
          liveDisplayScreen.dispose();
          LiveDisplaySignalConfig.clearConfig(isCFRMode);
          parameterSelectScreen.clearSignalSelectionStatic();
          parameterSelectScreen.restartLiveDisplay();
      }
  }  

}
