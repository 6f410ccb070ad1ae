/*
 * Writes datalogger activity into feedback packets: recordings new since a snapshot, selected
 * modules and signals, validated signals, signal configuration changes and live signals. Each
 * public writer opens its own test section on the shared FeedbackPackets instance, appends
 * pipe-separated rows, then calls finishDataBlock and stopTest. initialize must run before
 * writeRecordingFeedbackData, because the log level is read from the settings it creates, and
 * loadExistingRecording must run before writeRecordingMetaData. feedbackConfigData is reached
 * through the command invoker once registerFeedbackConfigDataReceiver has registered this object.
 */
package com.melbevan.fdt.application.datalogger.feedback;

import com.melbevan.fdt.application.datalogger.remote.diag.DataLoggerRDImpl;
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
 * Acts as receiver for Datalogger feedback configuration data
 * and writes Datalogger feedback packets.
 */

public class DLFeedbackRD implements FeedbackConfigDataCommandReceiver {

	/** Logger */
	private static final transient Logger LOG = LoggerFactory.getLogger(DLFeedbackRD.class);
	/**
	 * Set once by the constructor; supplies the selected modules, selected and validated signals,
	 * and the complex tool application.
	 */
	private DataLoggerRDImpl dlObj;
	/**
	 * Stays null until initialize runs, so getLogLevel and writeRecordingFeedbackData need
	 * initialize first.
	 */
	private UserSettingsService userSettings;
	/**
	 * Every writer method opens and closes its own test section on this one instance.
	 */
	private FeedbackPackets oFeedback = new FeedbackPackets();
	/**
	 * Snapshot of recording file names taken by loadExistingRecording; writeRecordingMetaData
	 * treats any name outside it as new.
	 */
	private Set<String> recordingBeforeCurrentSession;

	public DLFeedbackRD(DataLoggerRDImpl obj) {
		dlObj = obj;
	}

	public void initialize() { 
		userSettings = new UserSettingsService();
		try {
			// The event factory is created only when an application is present; otherwise the
			// packets are used without one.
			if(dlObj.getComplexToolApplication() !=null){
				oFeedback.createEventFactory(dlObj.getComplexToolApplication().getApplication());
			}
		} catch (ComplexToolException ex) {
			LOG.error("Datalogger : DLFeedback CreateEvent factory failed", ex);

		}
	}

	/**
	 * Private Method to get log level
	 * @return Log Level
	 */
	private LogLevel getLogLevel(){
		return userSettings.getLogLevel();
	}

	/**
	 * Stores the names of the recordings that already exist.
	 */
	public void loadExistingRecording () {
		// Calling this again moves the baseline, so later writes report only recordings created
		// after that call.
		recordingBeforeCurrentSession = RecordingFactory.getRecordingFileName();
	}

	public FeedbackPackets getFeedbackInstance() {
		return oFeedback;
	}

	/**
	 * This method is used to write all new recordings into feedback.
	 * @param latestRecordings recordings currently available
	 */
	public void writeRecordingMetaData (Set<RecordingMetadata> latestRecordings) {
		// The section is opened lazily; with snapshot {A} and latest {A, B, C}, one Path row is
		// written followed by rows for B and C, and if every recording already existed nothing is
		// written.
		boolean bFeedbackReq = false;
		for (RecordingMetadata rec : latestRecordings) {
			boolean bIsRecordFound = false;
			// loadExistingRecording must have run first, or this set is still null and the loop
			// throws. A recording counts as existing when an earlier name equals its file name.
			for (String currentRec : recordingBeforeCurrentSession) {
				if (currentRec.equals(rec.getRecordingFileName())) {
					bIsRecordFound = true;
					break;
				}

			}
			if(!bIsRecordFound) {
				if (!bFeedbackReq) {
					// First time record is found.
					// Fill the proper details to write feedback

					oFeedback.startTest("DL_Recording");
					oFeedback.createTestResultInstance("DL_RecordingResult");
					bFeedbackReq = true;
					// The Path row comes first and is written once per section; when no directory
					// is found it reads "Path| " with an empty path.
					oFeedback.addorAppendDataBlock("Path| "+getRecordingDirectory(), true);

				}
				// One row per new recording in the form name|date.
				String strOutput = rec.getRecordingFileName() +"|"+ rec.getRecordingDate();
				oFeedback.addorAppendDataBlock(strOutput, true);			
			}

		}
		// The section is closed only if it was opened, so no empty recording section is produced.
		if(bFeedbackReq) {
			// finish the writing into feedback
			oFeedback.finishDataBlock();
			oFeedback.stopTest();
		}
	}

	/**
	 * This interface is used to write any new recordings into Feedback
	 * when the log level is INFO.
	 */
	public void writeRecordingFeedbackData() {
		// At any level other than INFO no recording feedback is written.
		if (getLogLevel() == LogLevel.INFO){
			Set<RecordingMetadata> latestRecordings = RecordingFactory.getAvailableRecordings();
			writeRecordingMetaData(latestRecordings);
		}
	}
	
	/**
	 * Writes the selected modules into feedback.
	 */
	public void writeUserSelectionFeedbackData() {
		ArrayList<Module> lstModule = dlObj.getSelectedModules();
		// An empty selection writes no section at all, unlike the signal writers, which still
		// write a zero count.
		if(lstModule.size() > 0) {
			oFeedback.startTest("DL_UserSelection");
			oFeedback.createTestResultInstance("DL_SelResult");
			// The count row is followed by one acronym row per module, so three modules give four
			// rows.
			String strOutput = "ModuleCount|" + lstModule.size();
			oFeedback.addorAppendDataBlock(strOutput, true);
			for (Module modObj:lstModule) {
				strOutput = modObj.getAcronym();
				oFeedback.addorAppendDataBlock(strOutput, true);			
			}
			oFeedback.finishDataBlock();
			oFeedback.stopTest();
		}

	}

	/**
	 * Shared by the selected-signal and ping writers; the caller must have opened the section, and
	 * each signal becomes one row of module acronym, node address, signal id, name, MSB and LSB
	 * joined by " | ".
	 */
	private void writesignalList(List <Signal>lstSelSignals) {

		for (Signal selSig:lstSelSignals) {
			String strOutput = selSig.getModule().getAcronym() + " | "+ selSig.getNodeAddress() 
			+ " | "+ selSig.getSignalId() +" | "+ selSig.getName()+" | "+ selSig.getMsb()
			+" | "+ selSig.getLsb();
			oFeedback.addorAppendDataBlock(strOutput, true);

		}
	}

	/**
	 * Writes the selected signals into feedback.
	 */
	public void writeSelectedSignalsFeedbackData() {
		List <Signal>lstSelSignals = dlObj.getSelectedSignals();
		// The section is written even for an empty list, giving only the row "SignalsCount|0".
		oFeedback.startTest("DL_UserSel_Signals");
		oFeedback.createTestResultInstance("DL_SelSignalsResult");
		String strOutput = "SignalsCount|" + lstSelSignals.size();
		oFeedback.addorAppendDataBlock(strOutput, true);
		writesignalList(lstSelSignals);
		oFeedback.finishDataBlock();
		oFeedback.stopTest();
	}

	/**
	 * This method registers this receiver for feedback config data with the command invoker
	 */
	public void registerFeedbackConfigDataReceiver(){
		final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		if (commandInvoker != null) {
			// Without an invoker nothing is registered and feedbackConfigData is never called
			// through it.
			commandInvoker.registerReceiver(FeedbackConfigDataCommandReceiver.class,this);
		}
	}

	/**
	 * This method de-registers the command invoker for feedback config data
	 */
	public void unregisterFeedbackConfigDataReceiver() {
		final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		if (commandInvoker != null) {
			// Deregistration is by receiver interface, not by this instance.
			commandInvoker.deregisterReceiver(FeedbackConfigDataCommandReceiver.class);
		}
	}

	/**
	 * This private method writes the trigger settings changes
	 * of selected signals.
	 * @param feedback FeedbackConfigData
	 */
	private void writeTriggerData(FeedbackConfigurationData feedback) {
		SettingsProperties oldSet = feedback.getOldSetting(); 
		SettingsProperties newSet = feedback.getNewSetting();
		// An unchanged trigger yields the single row "Trigger|0"; a change yields "Trigger|1" and
		// eight old | new rows, Type through SelState.
		String strOutput = "Trigger|0";
		if (feedback.isTriggerSettingChanged()) {
			TriggerSettings oldTri = oldSet.getTriggerSettings();
			TriggerSettings newTri = newSet.getTriggerSettings();
			strOutput = "Trigger|1";
			oFeedback.addorAppendDataBlock(strOutput, true);			

			strOutput = "Type| "+ oldTri.getTriggerType() + " | "+ newTri.getTriggerType();
			oFeedback.addorAppendDataBlock(strOutput, true);

			strOutput = "AutoCaptureBtn| "+ oldTri.getAutoCapture() + " | "+ newTri.getAutoCapture();
			oFeedback.addorAppendDataBlock(strOutput, true);

			strOutput = "BeepBtn| "+ oldTri.getBeepFlag() + " | "+ newTri.getBeepFlag();
			oFeedback.addorAppendDataBlock(strOutput, true);

			strOutput = "TransitionBtn| "+ oldTri.getTransitionFlag() + " | "+ newTri.getTransitionFlag();
			oFeedback.addorAppendDataBlock(strOutput, true);

			strOutput = "StateNotEqual| "+ oldTri.isStateNotEqualTo() + " | "+ newTri.isStateNotEqualTo();
			oFeedback.addorAppendDataBlock(strOutput, true);

			strOutput = "LowerLimit| "+ oldTri.getLowerLimit() + " | "+ newTri.getLowerLimit();
			oFeedback.addorAppendDataBlock(strOutput, true);

			strOutput = "UpperLimit| "+ oldTri.getUpperLimit() + " | "+ newTri.getUpperLimit();
			oFeedback.addorAppendDataBlock(strOutput, true);

			// The SelState row is not appended here; the shared append below writes either it or
			// "Trigger|0".
			strOutput = "SelState| "+ oldTri.getSelectedState() + " | "+ newTri.getSelectedState();			
		}
		oFeedback.addorAppendDataBlock(strOutput, true);		

	}


	/**
	 * This private method writes the capture settings changes
	 * of selected signals.
	 * @param feedback FeedbackConfigData
	 */
	private void writeCaptureData(FeedbackConfigurationData feedback) {
		SettingsProperties oldSet = feedback.getOldSetting(); 
		SettingsProperties newSet = feedback.getNewSetting();
		// Same pattern: "Capture|0" alone, or "Capture|1", PlayDuration and PreDuration, with the
		// last row written by the shared append.
		String strOutput = "Capture|0";
		if (feedback.isCaptureSettingsChanged()) {
			strOutput = "Capture|1";
			oFeedback.addorAppendDataBlock(strOutput, true);
			CaptureSettings oldCap = oldSet.getCaptureSettings();
			CaptureSettings newCap = newSet.getCaptureSettings();						
			strOutput = "PlayDuration|" + oldCap.getPlayBackDuration() 
			+ " | "+ newCap.getPlayBackDuration();
			oFeedback.addorAppendDataBlock(strOutput, true);
			strOutput = "PreDuration|" + oldCap.getPreTriggerDuration() 
			+ " | "+ newCap.getPreTriggerDuration();				
		}
		oFeedback.addorAppendDataBlock(strOutput, true);		
	}


	/**
	 * This private method writes the range settings changes
	 * of selected signals.
	 * @param feedback FeedbackConfigData
	 */
	private void writeRangeData(FeedbackConfigurationData feedback) {
		SettingsProperties oldSet = feedback.getOldSetting(); 
		SettingsProperties newSet = feedback.getNewSetting();
		// Same pattern: "Range|0" alone, or "Range|1", RangeLow and RangeHigh, the last written by
		// the append after the branch.
		String strOutput = "Range|0";
		if (feedback.isRangeChanged()) {
			strOutput = "Range|1";
			oFeedback.addorAppendDataBlock(strOutput, true);
			strOutput = "RangeLow|" + oldSet.getLowValue() + " | "+ newSet.getLowValue();
			oFeedback.addorAppendDataBlock(strOutput, true);
			strOutput = "RangeHigh|" + oldSet.getHighValue() + " | " + newSet.getHighValue();		
		}

		oFeedback.addorAppendDataBlock(strOutput, true);
	}

	/**
	 * Writes the validated signals into feedback.
	 */
	public void writePingData() {
		List<Signal> lstPingSig = dlObj.getValidatedSignals();
		// Mirrors writeSelectedSignalsFeedbackData, with a "PingSigCount| " header over the
		// validated signals.
		oFeedback.startTest("DL_Ping_Signals");
		oFeedback.createTestResultInstance("DL_PingResult");		
		String strOutput = "PingSigCount| " + lstPingSig.size();
		oFeedback.addorAppendDataBlock(strOutput, true);
		writesignalList(lstPingSig);
		oFeedback.finishDataBlock();
		oFeedback.stopTest();
	}

	/**
	 * Method to get recording Directory path.
	 * 
	 * @return Recording directory.
	 */
	public String getRecordingDirectory() {


		// The invoker is looked up on each call rather than kept in a field.
		final CommandInvoker invoker = CommandHelper
				.getCommandInvoker();
		if (invoker != null) {
			File recordingDir = null;
			try {
				recordingDir = invoker
						.invoke(new GetRecordingWorkingDirectory());
			} catch (CommandInvokerException | UserServiceException e) {
				LOG.debug("Datalogger : getRecordingDirectory failed", e);
			}
			if (recordingDir != null) {
				return recordingDir.getAbsolutePath();
			}
		}
		// An empty string is returned when there is no invoker, the invocation fails or it yields
		// no directory.
		return "";
	}

	/**
	 *  This feedback config data receiver method triggered by the command Invoker
	 *  Which trigger method call writes all configuration data into feedback packets.
	 */
	@Override
	public Void feedbackConfigData(FeedbackConfigurationData feedback) {
		// One section holds, in order: the DID name, the plot rows, the Filled row, then the
		// trigger, capture and range rows.
		oFeedback.startTest("DL_Config_Signal");
		oFeedback.createTestResultInstance("DL_ConfigResult");
		String strOutput = feedback.getDIDName();
		oFeedback.addorAppendDataBlock(strOutput, true);

		// An unchanged plot gives "Plot|0"; a change gives "Plot|1" and a Type row with the old
		// and new enum names.
		strOutput = "Plot|0";
		if (feedback.isPlotSelectionChanged()) {
			strOutput = "Plot|1";
			oFeedback.addorAppendDataBlock(strOutput, true);

			strOutput = "Type| " + feedback.getPlotSelectionold().name()+ " | " 
					+ feedback.getPlotSelectionnew().name();

		}
		oFeedback.addorAppendDataBlock(strOutput, true);
		// The Filled row is written whether or not the plot selection changed.
		strOutput = "Filled| " + feedback.isFilledold() + " | " + feedback.isFillednew();
		oFeedback.addorAppendDataBlock(strOutput, true);
		
		writeTriggerData(feedback);

		writeCaptureData(feedback);

		writeRangeData(feedback);

		oFeedback.finishDataBlock();
		oFeedback.stopTest();		

		// The Void return type allows only null.
		return null;
	}

	/**
	 * Writes all the selected live data signals information to feedback.
	 */
	public Void feedbackLiveData(List<HmiSignal> hmiSignals) {
		// Each live signal adds seven rows after the count row, so two signals give fifteen rows.
		oFeedback.startTest("DL_Live_Signals");
		oFeedback.createTestResultInstance("DL_LiveResult");
		String strOutput = "LiveSignalCount|" + hmiSignals.size(); 	
		oFeedback.addorAppendDataBlock(strOutput, true);
		for (HmiSignal hmiSignal : hmiSignals) {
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
			// This row uses the app variable's toString, while the Name row above uses its name.
			strOutput = "Signal DID| " + hmiSignal.getAppVariable().toString();
			oFeedback.addorAppendDataBlock(strOutput, true);
		}
		oFeedback.finishDataBlock();
		oFeedback.stopTest();
		return null;
	}
}
