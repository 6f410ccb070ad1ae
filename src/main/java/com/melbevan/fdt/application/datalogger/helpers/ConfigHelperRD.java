/*
 * Configures data logging for the session of a DataLoggerRDImpl: it sizes the live stream buffer,
 * fills VCMM capture settings from system properties, and installs or removes triggers for one
 * signal. configureTrigger is the entry point for triggers. It returns early on a fake connection
 * or a reached recording limit. Otherwise it takes a DAQ path, which builds Trigger objects
 * (optionally a forward/reverse pair that re-arm each other), or a VCMM path, which converts a
 * range condition into the device unit and sets it as the measurement trigger. Installing a DAQ
 * trigger first clears the signal's old triggers through removeTigger, which also zeroes the
 * trigger id in the saved live display configuration. The helper keeps no state of its own beyond
 * the datalogger reference; all changes land in the session, its configuration and the HmiSignal
 * passed in.
 */
package com.melbevan.fdt.application.datalogger.helpers;

import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.services.measurement.core.utils.TimeUnits;
import com.melbevan.etis.runtime.services.vehicle.comms.core.Time;
import com.melbevan.fdt.application.core.Signal.GenericConverterWrapper;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.datalogger.livedisplay.DataloggerTriggerActions;
import com.melbevan.fdt.application.datalogger.remote.diag.DataLoggerRDImpl;
import com.melbevan.fdt.comms.measurement.MeasurementHelper;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.datalogger.commands.RecordingLimitConfigureCommand;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplaySignalConfig;
import com.melbevan.fdt.hmi.tools.common.CaptureSettings;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.TriggerSettings;
import com.melbevan.fdt.hmi.tools.common.recording.RecordingUtils;
import com.melbevan.fdt.runtime.dataAcquisition.core.Session;
import com.melbevan.fdt.runtime.dataAcquisition.core.config.VCMMSettings;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsUnitConverter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.MeasurementSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.trigger.Actions;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.trigger.TransitionRangeConditionImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Condition;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.RangeCondition;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Trigger;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.command.GetRecordingWorkingDirectory;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.model.InstrumentationSettingsConfiguration;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.MMSignal;
import com.melbevan.otx.services.vehicle.model.MinMaxType;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.measure.IncommensurableException;
import javax.measure.UnconvertibleException;
import javax.measure.UnitConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tec.units.ri.quantity.NumberQuantity;

public class ConfigHelperRD {

	/**
	 * Source of the session, the measurement signal list, the signal config map and the ini
	 * fallback buffer size; every method reads or changes state through it.
	 */
	private DataLoggerRDImpl datalogger;
	private static final Logger LOG = LoggerFactory.getLogger(ConfigHelperRD.class);
	/**
	 * Read with SystemProperties and parsed as a long, so a missing or non-numeric value makes
	 * setupVcmmCaptureSettings throw from Long.parseLong.
	 */
	private static final SystemPropertyType VCMM_NUMBER_OF_CAPTURE_BUFFERS = SystemPropertyType.VCMM_DL_NUMBERCAPTUREBUFFERS;
	private static final SystemPropertyType VCMM_AUTO_BUFFER_SWITCH = SystemPropertyType.VCMM_DL_CAPTUREBUFFERAUTOSWITCH;
	/**
	 * Read with System.getProperty, unlike the other two keys, and treated as false when absent.
	 */
	private static final String VCMM_AUTO_UPLOAD = "vcmm.dl.captureBufferAutoUplaod";

	public ConfigHelperRD(DataLoggerRDImpl dataLoggerRDImpl) {
		datalogger = dataLoggerRDImpl;
	}

	/**
	 * calculates the stream buffer size that will be applied to the buffer
	 * during live streaming.
	 * 
	 * Formula: (1/live sample period in second) x number of signals x (2 if min
	 * max is used else 1)
	 * 
	 * If signal configuration object for a signal is not available, the size
	 * from the ini file is used.
	 */
	public int calculateStreamBufferSize() {
		// Only the first measurement signal's configuration is consulted; its sample period and
		// min/max mode are assumed to apply to every signal in the count.
		if (!datalogger.getMeasurementSignals().isEmpty()) {
			try {
				MMSignal mmSignal = datalogger.getMeasurementSignals().get(0);

				SignalId signalId = new SignalId(mmSignal.getNodeAddress(), mmSignal.getName(), mmSignal.getSignalId(),
						mmSignal.getLsb(), mmSignal.getMsb());
				SignalLiveDisplayConfiguration signalConfig = null;

				if (datalogger.getSignalConfigMap() != null) {
					signalConfig = datalogger.getSignalConfigMap().get(signalId);

					// When the direct lookup fails for node address 0x9999, the key is rebuilt
					// with a probe node address derived from the signal's channel number and
					// looked up again.
					if (signalConfig == null && mmSignal.getNodeAddress() == 0x9999) {
						int nodeAddress = MeasurementHelper.makeProbeNodeAddress(mmSignal.getChannelNumber());
						SignalId altSignalId = new SignalId(nodeAddress, mmSignal.getName(), mmSignal.getSignalId(),
								mmSignal.getLsb(), mmSignal.getMsb());
						signalConfig = datalogger.getSignalConfigMap().get(altSignalId);
					}

					if (signalConfig != null) {
						InstrumentationSettingsConfiguration instrumentationConfiguration = signalConfig
								.getInstrumentationConfiguration();
						// Example: a live sample period of 1E9 gives 1000 samples per second; with
						// 3 signals and MIN_MAX the size is 1000 x 3 x 2 = 6000. The int cast
						// truncates fractional rates.
						int liveSamplePerSecond = (int) (1E12 / instrumentationConfiguration.getLiveSamplePeriod());
						int minMaxfactor = instrumentationConfiguration.getMinMaxType() == MinMaxType.MIN_MAX ? 2 : 1;
						int streamBufSize = liveSamplePerSecond * datalogger.getMeasurementSignals().size() * minMaxfactor;
						LOG.info("Datalogger: Stream buffer size is set to : {}", streamBufSize);
						return streamBufSize;
					}
				}
			} catch (Exception e) {
				// Any failure, such as a zero period or missing instrumentation configuration, is
				// only logged, and the ini file size is returned instead.
				LOG.warn(e.getMessage(), e);
			}
		}
		return datalogger.getSteamBufferSizeFromIniFile();
	}

	/**
	 * Sets autoRecordOnTrigger to true. For VCMM, sets the playback duration of
	 * the given configuration (15 s without one) as MeasurementCaptureTime, and
	 * sets numberOfCaptureBuffers, captureBufferAutoSwitch, the auto upload
	 * settings and the FPGA sample period.
	 */
	public void setupVcmmCaptureSettings(LiveDisplayConfiguration ldConfig) {
		// Auto record is switched on even on a fake connection or with no measurement signals;
		// only the VCMM-specific settings below are skipped in those cases.
		datalogger.getSession().setAutoRecordOnTrigger(true);
		if (!Common.checkFakeConnection() && !datalogger.getMeasurementSignals().isEmpty()) {
			// Example: a configuration with playback duration 30 gives a 30 s capture time; a null
			// configuration gives 15 s.
			int captureDurationSec = ldConfig != null ? ldConfig.getPlaybackDuration() : 15;
			datalogger.getSession().getConfiguration()
					.setMeasurementCaptureTime(NumberQuantity.of(captureDurationSec, TimeUnits.Time_s));

			VCMMSettings vcmmSettings = datalogger.getSession().getConfiguration().getVCMMSettings();

			if (vcmmSettings == null) {
				LOG.error("VCMM Settings are NULL, exiting setup!!!");
				// Returning here leaves the capture time already set but the buffer, switch,
				// upload and FPGA settings untouched.
				return;
			}

			vcmmSettings.setNumberCaptureBuffers(Long.parseLong(SystemProperties.getProperty(VCMM_NUMBER_OF_CAPTURE_BUFFERS)));
			boolean autoBufferSwitch = Boolean.parseBoolean(SystemProperties.getProperty(VCMM_AUTO_BUFFER_SWITCH));
			// The boolean property is stored as 1 or 0 because VCMMSettings takes a long flag.
			vcmmSettings.setCaptureBufferAutoSwitch(autoBufferSwitch ? 1L : 0L);

			// configure auto upload setting
			setVcmmAutoUploadSettings(vcmmSettings);
			vcmmSettings.setFpgaSamplePeriod(
					NumberQuantity.of(MeasurementHelper.getDefaultFPGASamplePeriod(), TimeUnits.Time_ps));

			// Reads the values back from the session configuration rather than the local variable,
			// so the log shows what the configuration actually holds.
			LOG.info("VCMM Settings :: Capture buffers :: {} CaptureBufferAutoSwitch set to :: {} CaptureBufferAutoUpload set to :: {}",
					datalogger.getSession().getConfiguration().getVCMMSettings().getNumberCaputureBuffers(),
					datalogger.getSession().getConfiguration().getVCMMSettings().getCaptureBufferAutoSwitch(),
					datalogger.getSession().getConfiguration().getVCMMSettings().getCaptureBufferAutoUpload());
		}
	}

	/**
	 * check if CaptureBufferAutoUpload setting is supposed to be on and if so
	 * configure the VCMM settings to set CaptureBufferAutoUpload and save the
	 * folder path in CaptureUploadPath property.
	 * 
	 * @param vcmmSettings
	 */
	private void setVcmmAutoUploadSettings(VCMMSettings vcmmSettings) {
		// Auto upload is enabled only when the property parses as true; any other value, including
		// a misspelling of true, turns it off with flag 0.
		if (Boolean.parseBoolean(System.getProperty(VCMM_AUTO_UPLOAD, "false"))) {
			vcmmSettings.setCaptureBufferAutoUpload(1L);
			String folderPath;
			try {
				folderPath = CommandHelper.getCommandInvoker().invoke(new GetRecordingWorkingDirectory())
						.getAbsolutePath();
			} catch (UserServiceException e) {
				// On failure a fixed fallback folder path is used so that the upload path is never
				// left unset when upload is enabled.
				LOG.error("Could not retrieve recording working directory!: {}", e);
				folderPath = "C:\\ProgramData\\Example Vendor\\FDRS\\fdrs\\data\\users\\default";
			}
			vcmmSettings.setCaptureUploadPath(folderPath);
		} else {
			vcmmSettings.setCaptureBufferAutoUpload(0L);
		}
	}

	/**
	 * Configures a trigger for the given signal. Nothing is done on a fake
	 * connection, and when the recording limit is reached the recording limit
	 * command is invoked instead. The method checks for the type of signal to
	 * decide whether the trigger is measurement or link based, and calls
	 * respective configure methods.
	 * 
	 * @param runtimeSignal
	 * @param condition
	 * @param reverseCondition
	 * @param triggerSettings
	 */
	public void configureTrigger(HmiSignal runtimeSignal, Condition condition, Condition reverseCondition,
			TriggerSettings triggerSettings) {
		try {
			if (Common.checkFakeConnection()) {
				return;
			}

			CaptureSettings captureSettings = DataloggerUtil.getCaptureSettings();

			// Counts existing DL recordings; the check is against the DL_RECORDING_LIMIT system
			// property.
			int recordCount = RecordingUtils.getAvailableRecordingData(ToolType.DL, false).size();

			// Example: with a limit of 10 and 10 recordings present, the count equals the limit,
			// so the limit command runs asynchronously and no trigger is configured.
			if (recordCount >= Integer.parseInt(SystemProperties.getProperty(SystemPropertyType.DL_RECORDING_LIMIT))) {
				CommandUtil.invokeCommandAsync(new RecordingLimitConfigureCommand());
				return;
			}

			// Only the DAQ path receives the reverse condition; the VCMM path ignores it.
			if (!runtimeSignal.getMDLItem().isVcmm()) {
				configureDaqBasedTrigger(runtimeSignal, condition, reverseCondition, triggerSettings, captureSettings);
				return;
			} else {
				configureVcmmBasedTrigger(runtimeSignal, condition, triggerSettings, captureSettings);
			}
		} catch (IOException e) {
			// Only IOException from the VCMM path is caught here; other runtime exceptions
			// propagate to the caller.
			LOG.error("Datalogger : Exception in configureTrigger", e);
		}
	}

	private void configureDaqBasedTrigger(HmiSignal runtimeSignal, Condition condition, Condition reverseCondition,
			TriggerSettings triggerSettings, CaptureSettings captureSettings) {
		// Triggers stay disabled while the configuration is changed and are reset to their initial
		// armed state before being enabled again, so half-built triggers never fire.
		datalogger.getSession().setTriggerEnabled(false);
		Trigger trigger = null;
		Trigger reverseTrigger = null;

		// The boolean passed to createTrigger differs by case: with a reverse condition the
		// forward trigger gets false and the reverse trigger true; without one the forward trigger
		// gets true.
		if (reverseCondition != null) {
			trigger = datalogger.getSession().getConfiguration().createTrigger(condition, false);
			reverseTrigger = datalogger.getSession().getConfiguration().createTrigger(reverseCondition, true);
		} else {
			trigger = datalogger.getSession().getConfiguration().createTrigger(condition, true);
		}

		// If createTrigger returns null the signal keeps its previous triggers, since removal
		// happens only inside updateTriggerSettings.
		if (trigger != null) {
			updateTriggerSettings(runtimeSignal, triggerSettings, captureSettings, trigger, reverseTrigger);
		}

		datalogger.getSession().resetTriggersToInitialArmedState();
		datalogger.getSession().setTriggerEnabled(true);
	}

	private void updateTriggerSettings(HmiSignal runtimeSignal, TriggerSettings triggerSettings,
			CaptureSettings captureSettings, Trigger trigger, Trigger reverseTrigger) {
		// Post-trigger time is the playback duration minus the pre-trigger duration, for example
		// 15 - 5 = 10 seconds; it is only logged here.
		Time recordDuration = new Time(
				captureSettings.getPlayBackDuration() - captureSettings.getPreTriggerDuration(), TimeUnit.SECONDS);
		LOG.debug("Datalooger : The current pretrigger time is : {} , post trigger time is : {}",
				captureSettings.getPreTriggerDuration(), recordDuration);
		// Clears the signal's previous forward, reverse and measurement triggers before the new
		// ones are attached, so a signal never carries two active triggers.
		removeTigger(runtimeSignal);

		if (triggerSettings.getAutoCapture()) {
			// VCMM capture is requested only when measurement signals exist and this triggering
			// signal is itself not a VCMM signal, i.e. a link-based trigger also starts VCMM
			// buffer recording.
			boolean captureVcmm = !datalogger.getMeasurementSignals().isEmpty()
					&& !runtimeSignal.getMDLItem().isVcmm();
			LOG.trace("Datalogger : Enable VCMM capture buffer recording with link based trigger : {}", captureVcmm);
			trigger.addAction(DataloggerTriggerActions.startRecordingandDisableTriggers(captureVcmm));
		}
		setupTransitionTrigger(runtimeSignal, trigger, reverseTrigger);

		runtimeSignal.setTrigger(trigger);
		// The new trigger's id is written into the signal's trigger settings so that it can later
		// be found and cleared.
		runtimeSignal.getTriggerSettings().setTriggerId(trigger.getID());

		LOG.debug("Datalogger : Trigger is configured for signal - {}",
				runtimeSignal.getDiagnosticSignal().getSignalId());
	}

	private void setupTransitionTrigger(HmiSignal runtimeSignal, Trigger trigger, Trigger reverseTrigger) {
		// Each trigger disarms itself and arms the other when it fires, so firing alternates:
		// forward fires, then only reverse is armed, then forward again. Without a reverse trigger
		// nothing is added.
		if (reverseTrigger != null) {
			reverseTrigger.addAction(Actions.disarmTrigger(reverseTrigger));
			trigger.addAction(Actions.disarmTrigger(trigger));
			reverseTrigger.addAction(Actions.armTrigger(trigger));
			trigger.addAction(Actions.armTrigger(reverseTrigger));
			runtimeSignal.setReverseTrigger(reverseTrigger);
		}
	}

	private void configureVcmmBasedTrigger(HmiSignal runtimeSignal, Condition condition,
			TriggerSettings triggerSettings, CaptureSettings captureSettings) throws IOException {
		// Nothing is configured unless auto capture is on and the condition is a range condition;
		// other condition types are silently ignored.
		if (triggerSettings.getAutoCapture() && condition instanceof RangeCondition<?>) {
			// A fresh recording name is reserved before the trigger is set, so the capture it
			// produces is written under that name.
			String recordingFileName = DataloggerUtil.getNextRecordingName();
			datalogger.getSession().setVCMMRecordingName(recordingFileName);
			configureMeasurementTrigger(runtimeSignal, (RangeCondition<?>) condition, captureSettings);
		}
	}

	private void configureMeasurementTrigger(HmiSignal runtimeSignal, RangeCondition<?> condition,
			CaptureSettings captureSettings) throws IOException {
		Session session = datalogger.getSession();
		session.setAutoRecordOnTrigger(true);
		// Here the capture time is the full playback duration from the capture settings, not the
		// pre/post split used for DAQ triggers.
		session.getConfiguration().setMeasurementCaptureTime(
				NumberQuantity.of(captureSettings.getPlayBackDuration(), TimeUnits.Time_s));
		LOG.debug("Datalogger : Measurement capture time set to {} picoseconds, ",
				session.getConfiguration().getMeasurementCaptureTime().to(TimeUnits.Time_ps).getValue().longValue());

		RangeCondition<?> vcmmRangeCondition = createMeasurementRangeCondition(condition,
				runtimeSignal.getTriggerSettings());

		// A live session takes the trigger immediately; otherwise it is stored in the
		// configuration to be applied when the session starts.
		if (session.isLive()) {
			session.setMeasurementTrigger(vcmmRangeCondition);
		} else {
			session.getConfiguration().setVCMMTriggerCondition(vcmmRangeCondition);
		}

		LOG.info("Datalogger : Measurement trigger is configured for signal : {} , session running = {} ",
				runtimeSignal.getMDLItem().getSignalId(), session.isLive());
	}

	/**
	 * used for a VCMM signal when auto capture option is selected. create a
	 * rangeCondition by converting the signal unit to VCMM unit and return it to
	 * be configured as a measurement trigger for the VCMM.
	 * 
	 * @param condition
	 * @param triggerSettings
	 * @return the converted range condition, or the given condition if no unit
	 *         converter is available
	 */
	@SuppressWarnings("unchecked")
	RangeCondition<?> createMeasurementRangeCondition(RangeCondition<?> condition, TriggerSettings triggerSettings) 
	{
		// Converts the bounds from the display unit back into the unit the VCMM compares against;
		// a null converter means neither known converter type applied.
		UnitConverter deconverter = getUnitConverter(condition);

		if (deconverter != null) {
			// A null bound stays null, so one-sided ranges survive conversion.
			Number minValue = condition.getMin() == null ? null : deconverter.convert(condition.getMin());
			Number maxValue = condition.getMax() == null ? null : deconverter.convert(condition.getMax());

			// For INSIDE triggers the converted bounds are swapped. Example: min 10 and max 20
			// become min 20 and max 10 before the transition condition is built.
			if (triggerSettings.getTriggerType() == RangeLimitsType.INSIDE) {
				Number tempValue = maxValue;
				maxValue = minValue;
				minValue = tempValue;
			}
			Condition rangeCond= (RangeCondition) new TransitionRangeConditionImpl(minValue, maxValue, condition.isRangeInclusive(),
					condition.getConverter(), triggerSettings.getTransitionFlag());

			LOG.info("Datalogger : Range condition created for Measurement trigger -  minValue"
					+ "{}, maxValue:{}  ", minValue, maxValue);
			return (RangeCondition<?>) rangeCond;
		} else {
			LOG.error("Datalogger : createMeasurementRangeCondition() failed!");
			// Falls back to the unconverted condition, so the trigger is still set but with limits
			// in the display unit.
			return condition;
		}
	}

	/**
	 * called inside createMeasurementRangeCondition methods to find the
	 * unitConverter for a particular condition
	 * 
	 * @param condition
	 * @return the unit converter, or null if none could be found
	 */
	private UnitConverter getUnitConverter(RangeCondition<?> condition) {
		UnitConverter deconverter = null;
		// For a CommsUnitConverter the converter runs from its Java unit to its original unit; for
		// a GenericConverterWrapper the wrapper supplies a VCMM range converter for its
		// measurement signal. Conversion errors are logged and yield null.
		if (condition.getConverter() instanceof CommsUnitConverter) {
			CommsUnitConverter unitConv = (CommsUnitConverter) condition.getConverter();
			try {
				deconverter = unitConv.getJavaUnit().getConverterToAny(unitConv.getOriginalUnit());
			} catch (UnconvertibleException | IncommensurableException e) {
				LOG.error(e.getMessage(), e);
			}
		} else if (condition.getConverter() instanceof GenericConverterWrapper) {
			try {
				GenericConverterWrapper<?> genericConverter = (GenericConverterWrapper<?>) condition.getConverter();
				deconverter = genericConverter.getVCMMTriggerRangeConverter((MeasurementSignal) genericConverter.getSignal());
			} catch (DataDecodingException e) {
				LOG.error(e.getMessage(), e);
			}
		}
		return deconverter;
	}

	/**
	 * Removes both daq trigger as well as measurement trigger. Also removes
	 * triggerID from the config.
	 * 
	 * @param runtimeSignal
	 */
	public void removeTigger(HmiSignal runtimeSignal) {
		// remove measurement trigger if a VCMM signal
		if (runtimeSignal.getMDLItem().isVcmm() && datalogger.getSession().getConfiguration() != null
				&& datalogger.getSession().getConfiguration().getVCMMTriggerCondition() != null) {
			try {
				datalogger.getSession().setMeasurementTrigger(null);
			} catch (IOException e) {
				LOG.error("Failed to remove measurment trigger!", e);
			}
		}

		Trigger trigger = runtimeSignal.getTrigger();
		// remove trigger from configuration
		if (trigger != null) {
			removeDaqTrigger(runtimeSignal, trigger);
		}

		Trigger reverseTrigger = runtimeSignal.getReverseTrigger();
		if (reverseTrigger != null) {
			// The reverse trigger is disarmed and removed from the configuration but, unlike the
			// forward trigger, no saved trigger id is cleared for it.
			reverseTrigger.setArmed(false);
			datalogger.getSession().getConfiguration().removeTrigger(reverseTrigger);
			LOG.trace("Datalogger : Removing trigger from {}", runtimeSignal.getDescription());
			runtimeSignal.setReverseTrigger(null);
		}
	}

	/**
	 * Disarms and removes the given trigger and clears the trigger id of the
	 * signal in the saved live display configuration.
	 * 
	 * @param hmiSignal
	 * @param trigger
	 */
	private void removeDaqTrigger(HmiSignal hmiSignal, Trigger trigger) {
		// Disarming before removal keeps the trigger from firing while it is being taken out of
		// the configuration.
		trigger.setArmed(false);
		datalogger.getSession().getConfiguration().removeTrigger(trigger);
		LOG.trace("Datalogger : Removing trigger from {}", hmiSignal.getDescription());
		hmiSignal.setTrigger(null);

		// remove triggerID from signal config
		LiveDisplayConfiguration ldConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
		Map<Signal, SignalLiveDisplayConfiguration> signalConfigMap = ldConfig.getSignalLiveDisplayConfigurations();
		for (Map.Entry<Signal, SignalLiveDisplayConfiguration> signalConfig : signalConfigMap.entrySet()) {
			Signal tempSignal = signalConfig.getKey();
			// Each configuration key is rebuilt into a SignalId so it can be compared with the
			// signal's id; the first match has its trigger id reset to 0 and the loop stops.
			SignalId tempID = new SignalId(tempSignal.getNodeAddress(), tempSignal.getName(), tempSignal.getSignalId(),
					tempSignal.getLsb(), tempSignal.getMsb());
			if (hmiSignal.getSignalId().equals(tempID)) {
				signalConfig.getValue().setTriggerId(0);
				break;
			}
		}
		// The whole live display configuration is saved again with its description, playback and
		// pre-trigger durations, even when no entry matched.
		LiveDisplaySignalConfig.saveConfigurations(ldConfig.getDescription(), signalConfigMap,
				ldConfig.getPlaybackDuration(), ldConfig.getPreTriggerDuration());
	}

}
