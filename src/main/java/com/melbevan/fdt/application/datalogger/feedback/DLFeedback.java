package com.melbevan.fdt.application.datalogger.feedback;

import com.melbevan.fdt.application.datalogger.DataLoggerImpl;
import com.melbevan.fdt.hmi.core.FeedbackPackets;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.usersettings.UserSettingsService;
import com.melbevan.fdt.hmi.datalogger.commands.FeedbackConfigDataCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.livedisplay.FeedbackConfigurationData;
import com.melbevan.fdt.hmi.datalogger.livedisplay.SettingsProperties;
import com.melbevan.fdt.hmi.datalogger.recording.RecordingFactory;
import com.melbevan.fdt.hmi.tools.common.CaptureSettings;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.TriggerSettings;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.command.GetRecordingWorkingDirectory;
import com.melbevan.otx.services.user.config.LogLevel;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes data logger events as feedback test blocks. Each block opens with startTest and
 * createTestResultInstance and closes with finishDataBlock and stopTest.
 */
public class DLFeedback implements FeedbackConfigDataCommandReceiver
{
    private UserSettingsService userSettings;
    private static final transient Logger LOG = LoggerFactory.getLogger(DLFeedback.class);
    private DataLoggerImpl dlObj;
    private FeedbackPackets oFeedback = new FeedbackPackets();
    private Set<String> recordingBeforeCurrentSession;
    /**
     * feedback instance
     * @param obj datalogger instance
     */
    public DLFeedback(DataLoggerImpl obj)
    {
        dlObj = obj;

    }

    /**
     * Must run before writeRecordingFeedbackData, which reads the log level from userSettings.
     */
    public void initialize() {
        userSettings = new UserSettingsService();

        try {
            // The event factory is created only when a complex tool application exists. Its
            // failure is logged and not rethrown.
            if (dlObj.getComplexToolApplication() != null) {
                oFeedback.createEventFactory(dlObj.getComplexToolApplication().getApplication());
            }
        } catch (ComplexToolException ex) {
            LOG.error("Datalogger : DLFeedback CreateEvent factory failed", ex);
        }
    }

    private LogLevel getLogLevel() {
        return userSettings.getLogLevel();
    }

    /**
     * Load the previous recordings
     *
     */
    public void loadExistingRecording()
    {
        // Snapshot of recordings before this session. writeRecordingMetaData compares against it,
        // so this must run first.
        recordingBeforeCurrentSession =
                RecordingFactory.getRecordingFileName();
    }

    /**
     * @return feedback object
     */
    public FeedbackPackets getFeedbackInstance()
    {
        return oFeedback;
    }

    /**
     * @param latestRecordings current latest recording present in recording
     * folder
     */
    public void writeRecordingMetaData(Set<RecordingMetadata> latestRecordings)
    {
        boolean bFeedbackReq = false;
        for (RecordingMetadata rec : latestRecordings)
        {
            //check if the latest recording list contains the previous list .
            // If not its considered as new
            boolean bIsRecordFound = false;
            for (String currentRec : recordingBeforeCurrentSession)
            {
                // An earlier entry with the same file name counts as already present.
                if (currentRec.equals(rec.getRecordingFileName()))
                {
                    bIsRecordFound = true;
                    break;
                }
            }
            //new record file
            if (!bIsRecordFound)
            {
                //create feedback instance
                if (!bFeedbackReq)
                {
                    oFeedback.startTest("DL_Recording");
                    oFeedback.createTestResultInstance("DL_RecordingResult");
                    bFeedbackReq = true;
                    oFeedback.addorAppendDataBlock("Path| " + getRecordingDirectory(), true);
                }
                //write meta data
                String strOutput = rec.getRecordingFileName() + "|" + rec.
                        getRecordingDate();
                oFeedback.addorAppendDataBlock(strOutput, true);
            }
        }
        // Closes the block only if it was opened above.
        if (bFeedbackReq)
        {
             oFeedback.finishDataBlock();
             oFeedback.stopTest();
        }
    }

    /**
     * feedback recorded file meta data
     *
     */
    public void writeRecordingFeedbackData()
    {
        // Recording feedback is written only at INFO log level.
        if (getLogLevel() == LogLevel.INFO)
        {
            // get all the recording from the recording folder
            Set<RecordingMetadata> latestRecordings = RecordingFactory.
                    getAvailableRecordings();
            // write recording data
            writeRecordingMetaData(latestRecordings);
        }
    }

    /**
     * Write user selected module info
     *
     */
    public void writeUserSelectionFeedbackData()
    {
        ArrayList<Module> lstModule = dlObj.getSelectedModules();
        // No block is written when no module is selected.
        if (lstModule.size() > 0)
        {
            oFeedback.startTest("DL_UserSelection");

            oFeedback.createTestResultInstance("DL_SelResult");

            String strOutput = "ModuleCount|" + lstModule.size();
            oFeedback.addorAppendDataBlock(strOutput, true);
            for (Module modObj : lstModule)
            {
                strOutput = modObj.getAcronym();
                oFeedback.addorAppendDataBlock(strOutput, true);
            }
            oFeedback.finishDataBlock();
            oFeedback.stopTest();
        }
    }

    private void writesignalList(List<Signal> lstSelSignals)
    {
        for (Signal selSig : lstSelSignals)
        {
            // One line per signal: acronym | node address | signal ID | name | msb | lsb.
            String strOutput = selSig.getModule().getAcronym() + " | " + selSig.getNodeAddress() + " | ";
            strOutput += selSig.getSignalId() + " | " + selSig.getName() + " | " + selSig.getMsb() + " | " + selSig.getLsb();
            oFeedback.addorAppendDataBlock(strOutput, true);
        }
    }
    /**
     * feedback selected signal data
     *
     */
    public void writeSelectedSignalsFeedbackData()
    {
        // Unlike the module block, this one is written even when empty, with a count of 0.
        List<Signal> lstSelSignals = dlObj.getSelectedSignals();
        oFeedback.startTest("DL_UserSel_Signals");
        oFeedback.createTestResultInstance("DL_SelSignalsResult");
        String strOutput = "SignalsCount|" + lstSelSignals.size();
        oFeedback.addorAppendDataBlock(strOutput, true);
        writesignalList(lstSelSignals);
        oFeedback.finishDataBlock();
        oFeedback.stopTest();
    }
    /**
     * register listener to get notified when setting obj changed
     */
    public void registerFeedbackConfigDataReceiver() {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker!=null) {
            // Registered under the receiver interface. Deregistration also passes only that
            // interface, not this instance.
            commandInvoker.registerReceiver(FeedbackConfigDataCommandReceiver.class,this);
        }
    }
    /**
     * remove listener to get notified when setting obj changed
     */
    public void unregisterFeedbackConfigDataReceiver() {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker!=null) {
           commandInvoker.deregisterReceiver(FeedbackConfigDataCommandReceiver.class);
        }
    }
    /**
     * write trigger setting settings
     * @param feedback feedback object
     */
    private void writeTriggerData(FeedbackConfigurationData feedback)
    {
        SettingsProperties oldSet = feedback.getOldSetting();
        SettingsProperties newSet = feedback.getNewSetting();

        // Each section's last line is written by the trailing add below. Unchanged settings write
        // only "Trigger|0", and a changed section's SelState line is written there. Adding a write
        // inside the branch would duplicate it.
        String strOutput = "Trigger|0";
        if(feedback.isTriggerSettingChanged())
        {
            TriggerSettings oldTri = oldSet.getTriggerSettings();
            TriggerSettings newTri = newSet.getTriggerSettings();

            strOutput = "Trigger|1";
            oFeedback.addorAppendDataBlock(strOutput, true);
            strOutput = "Type| " + oldTri.getTriggerType() + " | " + newTri.getTriggerType();
            oFeedback.addorAppendDataBlock(strOutput, true);
            strOutput = "AutoCaptureBtn| " + oldTri.getAutoCapture() + " | " + newTri.getAutoCapture();
            oFeedback.addorAppendDataBlock(strOutput, true);
            strOutput = "BeepBtn| " + oldTri.getBeepFlag() + " | " + newTri.getBeepFlag();
            oFeedback.addorAppendDataBlock(strOutput, true);
            strOutput = "TransitionBtn| " + oldTri.getTransitionFlag() + " | " + newTri.getTransitionFlag();
            oFeedback.addorAppendDataBlock(strOutput, true);
            strOutput = "StateNotEqual| "+oldTri.isStateNotEqualTo() + " | " + newTri.isStateNotEqualTo();
            oFeedback.addorAppendDataBlock(strOutput, true);
            strOutput = "LowerLimit| "+oldTri.getLowerLimit() + " | "+newTri.getLowerLimit();
            oFeedback.addorAppendDataBlock(strOutput, true);
            strOutput = "UpperLimit| "+oldTri.getUpperLimit() + " | "+newTri.getUpperLimit();
            oFeedback.addorAppendDataBlock(strOutput, true);
            strOutput = "SelState| "+oldTri.getSelectedState()+ " | "+newTri.getSelectedState();
        }
        oFeedback.addorAppendDataBlock(strOutput, true);
    }
    /**
     * write capture setting data
     * @param feedback feedback object
     */
    private void writeCaptureData(FeedbackConfigurationData feedback)
    {
        SettingsProperties oldSet = feedback.getOldSetting();
        SettingsProperties newSet = feedback.getNewSetting();

        // The last line, "Capture|0" or PreDuration, is written by the add after the branch.
        String strOutput = "Capture|0";
        if(feedback.isCaptureSettingsChanged())
        {
            strOutput = "Capture|1";
            oFeedback.addorAppendDataBlock(strOutput, true);
            CaptureSettings oldCap = oldSet.getCaptureSettings();
            CaptureSettings newCap = newSet.getCaptureSettings();

            strOutput = "PlayDuration|"+oldCap.getPlayBackDuration() +" | " +newCap.getPlayBackDuration();
            oFeedback.addorAppendDataBlock(strOutput, true);
            strOutput = "PreDuration|"+oldCap.getPreTriggerDuration() + " | " + newCap.getPreTriggerDuration();
        }
        oFeedback.addorAppendDataBlock(strOutput, true);
    }
    /**
     * write range data
     * @param feedback feedback object
     */
    private void writeRangeData(FeedbackConfigurationData feedback)
    {
        SettingsProperties oldSet = feedback.getOldSetting();
        SettingsProperties newSet = feedback.getNewSetting();

        // The last line, "Range|0" or RangeHigh, is written by the add after the branch.
        String strOutput = "Range|0";
        if(feedback.isRangeChanged())
        {
            strOutput = "Range|1";
            oFeedback.addorAppendDataBlock(strOutput, true);
            strOutput = "RangeLow|"+oldSet.getLowValue() + " | " + newSet.getLowValue();
            oFeedback.addorAppendDataBlock(strOutput, true);
            strOutput = "RangeHigh|"+oldSet.getHighValue() + " | " + newSet.getHighValue();
        }
        oFeedback.addorAppendDataBlock(strOutput, true);
    }
    /**
     * Write ping signal data
     *
     */
    public void writePingData()
    {
        List<Signal> lstPingSig = dlObj.getValidatedSignals();

        oFeedback.startTest("DL_Ping_Signals");
        oFeedback.createTestResultInstance("DL_PingResult");
        String strOutput = "PingSigCount| " + lstPingSig.size();
        oFeedback.addorAppendDataBlock(strOutput, true);
        writesignalList(lstPingSig);
        oFeedback.finishDataBlock();
        oFeedback.stopTest();
    }
    /**
     * get recording directory
     *
     * @return recording directory
     *
     */
    public String getRecordingDirectory()
    {
        CommandInvoker invoker = CommandHelper.getCommandInvoker();
        if (invoker != null)
        {
            File recordingDir = null;
            try
            {
                // Failures are logged at debug level only and yield an empty path.
                recordingDir = invoker.invoke(new GetRecordingWorkingDirectory());
            } catch (CommandInvokerException | UserServiceException ex)
            {
                LOG.debug("Datalogger : getRecordingDirectory failed", ex);
            }
            if (recordingDir != null)
            {
                return recordingDir.getAbsolutePath();
            }
        }
        // An empty path is returned when there is no invoker or the lookup fails.
        return "";
    }
    /**
     * notification received from the Settings property panel when
     * configuration changed
     *
     * @param feedback feedback object
     * @return null value
     */
    public Void feedbackConfigData(FeedbackConfigurationData feedback)
    {
        /*
        * Name of signal
        * Plot|X (X=1, when plot data changed else X=0)
        *              Type | old data filters | new data filters
        * Filled| old data filters | new data filters
        * Trigger|X (X=1, when trigger data changed else X=0)
        *              Type| old data filters| new data filters
        * AutoCaptureBtn| old data filters| new data filters
        * BeepBtn| old data filters| new data filters
        * TransitionBtn| old data filters| new data filters
        * StateNotEqual| old data filters|new data filters
        * LowerLimit| old data filters|new data filters
        * UpperLimit| old data filters|new data filters
        * SelState| old data filters| new data filters
        * Capture|X (X=1, when capture data changed else X=0)
        * PlayDuration| old data filters|new data filters
        * PreDuration| old data filters| new data filters
        * Range|X (X=1, when range data changed else X=0)
        * RangeLow| old data filters|new data filters
        * RangeHigh| old data filters|new data filters
        */

        // name of the signal
        oFeedback.startTest("DL_Config_Signal");
        oFeedback.createTestResultInstance("DL_ConfigResult");

        // Lines follow the fixed order of the format above; the signal name comes first.
        String strOutput = feedback.getDIDName();
        oFeedback.addorAppendDataBlock(strOutput, true);

        // plot setting
        strOutput = "Plot|0";
        // As in the helper methods, "Plot|0" or the Type line is written by the add after the
        // branch.
        if (feedback.isPlotSelectionChanged())
        {
            strOutput = "Plot|1";
            oFeedback.addorAppendDataBlock(strOutput, true);
            strOutput = "Type| " + feedback.getPlotSelectionold().name() + " | " + feedback.getPlotSelectionnew().name();
        }
        oFeedback.addorAppendDataBlock(strOutput, true);
        strOutput = "Filled| " + feedback.isFilledold() + " | " + feedback.isFillednew();
        oFeedback.addorAppendDataBlock(strOutput, true);
        //trigger setting data
        writeTriggerData(feedback);
        //capture setting data
        writeCaptureData(feedback);
         //range setting data
        writeRangeData(feedback);

        oFeedback.finishDataBlock();
        oFeedback.stopTest();
        // Always null; the Void return type requires one.
        return null;
    }
    /**
     * feedback hmi signals for live display
     *
     * @param hmiSignals list of live signals
     * @return null
     */
    public Void feedbackLiveData(List<HmiSignal> hmiSignals)
    {
        oFeedback.startTest("DL_Live_Signals");
        oFeedback.createTestResultInstance("DL_LiveResult");
        String strOutput = "LiveSignalCount|" + hmiSignals.size();
        oFeedback.addorAppendDataBlock(strOutput, true);
        // Seven lines per signal, in a fixed order, after the count.
        for (HmiSignal hmiSignal : hmiSignals)
        {
            strOutput = "Name| " + hmiSignal.getAppVariable().getName();
            oFeedback.addorAppendDataBlock(strOutput, true);
            strOutput = "Desc| " + hmiSignal.getDescription();
            oFeedback.addorAppendDataBlock(strOutput, true);
            strOutput = "DID| " + hmiSignal.getDidNumber();
            oFeedback.addorAppendDataBlock(strOutput, true);
            strOutput = "Addr| " + hmiSignal.getNodeAddress();
            oFeedback.addorAppendDataBlock(strOutput, true);
            strOutput = "Msb| " + hmiSignal.getMsb();
            oFeedback.addorAppendDataBlock(strOutput, true);
            strOutput = "Lsb| " + hmiSignal.getLsb();
            oFeedback.addorAppendDataBlock(strOutput, true);
            strOutput = "Signal DID| " + hmiSignal.getAppVariable().toString();
            oFeedback.addorAppendDataBlock(strOutput, true);
        }
        oFeedback.finishDataBlock();
        oFeedback.stopTest();
        return null;
    }

}
