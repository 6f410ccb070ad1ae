/*
 * Configures a data logger session through its DataLoggerImpl: it sizes the live stream buffer,
 * applies VCMM capture settings read from system properties, and installs or removes per-signal
 * triggers. configureTrigger is the entry point for triggers. It checks the recording limit first.
 * It then sends non-VCMM signals to session triggers, with an optional paired reverse trigger and
 * a record-on-fire action, and VCMM signals to a converted range condition placed on the session
 * or its configuration. Installing session triggers first calls removeTigger, so a signal keeps
 * only the triggers last stored on its HmiSignal. All state lives in the shared DataLoggerImpl,
 * its session and the HmiSignal objects passed in.
 */
package com.melbevan.fdt.application.datalogger.helpers;

import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.services.measurement.core.utils.TimeUnits;
import com.melbevan.etis.runtime.services.vehicle.comms.core.Time;
import com.melbevan.fdt.application.core.Signal.GenericConverterWrapper;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.datalogger.DataLoggerImpl;
import com.melbevan.fdt.application.datalogger.livedisplay.DataloggerTriggerActions;
import com.melbevan.fdt.comms.measurement.MeasurementHelper;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.datalogger.commands.RecordingLimitConfigureCommand;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplaySignalConfig;
import com.melbevan.fdt.hmi.datalogger.playback.DlPlaybackScreenImpl;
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

/**
 * Holds no state of its own besides the data logger; every method reads or changes the session,
 * the measurement signals or the signal configuration map reached through it.
 */
public class ConfigHelper {

    /**
     * Methods dereference this and its session without null checks, except
     * configureDaqBasedTrigger, which does nothing when the session is null.
     */
    private DataLoggerImpl datalogger;

    private static final Logger LOG = LoggerFactory.getLogger(ConfigHelper.class);

    /**
     * These are system property keys; their values are read and parsed on every setup call, so a
     * changed property takes effect at the next call.
     */
    private static final SystemPropertyType VCMM_NUMBER_OF_CAPTURE_BUFFERS = SystemPropertyType.VCMM_DL_NUMBERCAPTUREBUFFERS;

    private static final SystemPropertyType VCMM_AUTO_BUFFER_SWITCH = SystemPropertyType.VCMM_DL_CAPTUREBUFFERAUTOSWITCH;

    private static final SystemPropertyType VCMM_AUTO_UPLOAD = SystemPropertyType.VCMM_CAPTUREBUFFER_AUTO_UPLOAD;

    public ConfigHelper(DataLoggerImpl datalogger) {
        this.datalogger = datalogger;

    }

    /**
     * @return int : Stream buffer size
     */
    public int calculateStreamBufferSize() {
        // Only the first measurement signal's live display configuration is used, and the result
        // is scaled by the count of all measurement signals. The getSteamBufferSizeFromIniFile
        // value is returned when the list is empty, the map is null, no configuration is found or
        // any exception is thrown.
        if (!datalogger.getMeasurementSignals().isEmpty()) {
            try {
                MMSignal mmSignal = datalogger.getMeasurementSignals().get(0);
                SignalId signalId = new SignalId(mmSignal.getNodeAddress(), mmSignal.getName(), mmSignal.getSignalId(),
                        mmSignal.getLsb(), mmSignal.getMsb());

                if (datalogger.getSignalConfigMap() != null) {
                    SignalLiveDisplayConfiguration signalConfig = datalogger.getSignalConfigMap().get(signalId);
                    // A signal with node address 0x9999 that has no entry under its own key is
                    // looked up again under the address MeasurementHelper.makeProbeNodeAddress
                    // builds from its channel number; the other four key fields stay the same.
                    if (signalConfig == null && mmSignal.getNodeAddress() == 0x9999) {
                        int nodeAddress = MeasurementHelper.makeProbeNodeAddress(mmSignal.getChannelNumber());
                        SignalId altSignalId = new SignalId(nodeAddress, mmSignal.getName(), mmSignal.getSignalId(),
                                mmSignal.getLsb(), mmSignal.getMsb());
                        signalConfig = datalogger.getSignalConfigMap().get(altSignalId);
                    }

                    if (signalConfig != null) {
                        InstrumentationSettingsConfiguration instrumentationConfiguration = signalConfig
                                .getInstrumentationConfiguration();
                        // Example: a live sample period of 10,000,000 gives 1,000,000,000,000 /
                        // 10,000,000 = 100,000. With four measurement signals and MIN_MAX (factor
                        // 2), the size is 100,000 * 4 * 2 = 800,000. A period of zero divides to
                        // Infinity, which the int cast turns into Integer.MAX_VALUE.
                        int liveSamplePerSecond = (int) (1000000000000.0
                                / instrumentationConfiguration.getLiveSamplePeriod());

                        int minMaxfactor = (instrumentationConfiguration.getMinMaxType() == MinMaxType.MIN_MAX) ? 2 : 1;
                        int streamBufSize = liveSamplePerSecond * datalogger.getMeasurementSignals().size()
                                * minMaxfactor;

                        LOG.info("Datalogger: Stream buffer size is set to : {}", streamBufSize);
                        return streamBufSize;

                    }
                }

            } catch (Exception e) {
                // Logging and falling through turns any failure, such as a missing instrumentation
                // configuration, into the ini file fallback.
                LOG.warn(e.getMessage(), e);
            }
        }

        return datalogger.getSteamBufferSizeFromIniFile();
    }

    /**
     * Sets the VCMM capture settings on the session configuration.
     */
    public void setupVcmmCaptureSettings(LiveDisplayConfiguration ldConfig) {

        // Set this to true so that the instrument can record a VCMM capture file after the trigger
        // hasoccurred
        datalogger.getSession().setAutoRecordOnTrigger(true);

        // Auto record is switched on above even when this returns early or no signals are
        // selected. The remaining settings are applied only when Common.checkFakeConnection() is
        // false and at least one VCMM signal is selected.
        if (!Common.checkFakeConnection()) {

            // Check for non-empty selected VCMM signals list
            if (!datalogger.getMeasurementSignals().isEmpty()) {

                VCMMSettings vcmmSettings;

                // With no live display configuration the capture time defaults to 15 seconds. It
                // is written before the VCMM settings null check, so it stays set even when setup
                // stops there.
                int captureDurationSec = (ldConfig != null) ? ldConfig.getPlaybackDuration() : 15;

                datalogger.getSession().getConfiguration()
                        .setMeasurementCaptureTime(NumberQuantity.of(captureDurationSec, TimeUnits.Time_s));

                vcmmSettings = datalogger.getSession().getConfiguration().getVCMMSettings();

                
                if (vcmmSettings == null) {
                    LOG.error("VCMM Settings are NULL, exiting setup!!!");
                    return;
                }

                // Long.parseLong throws NumberFormatException for a missing or non-numeric
                // property, and nothing here catches it. Boolean.parseBoolean below treats
                // anything but "true", ignoring case, as false, including null.
                vcmmSettings.setNumberCaptureBuffers(
                        Long.parseLong(SystemProperties.getProperty(VCMM_NUMBER_OF_CAPTURE_BUFFERS)));

                boolean autoBufferSwitch = Boolean.parseBoolean(SystemProperties.getProperty(VCMM_AUTO_BUFFER_SWITCH));

                // Set the buffer auto switch system property
                vcmmSettings.setCaptureBufferAutoSwitch((autoBufferSwitch) ? 1 : 0);

                // Writes the auto-upload flag and, when it is enabled, the upload folder into the
                // same settings object.
                setVcmmAutoUploadSettings(vcmmSettings);

                // The FPGA sample period is MeasurementHelper's default, given in picoseconds.
                vcmmSettings
                        .setFpgaSamplePeriod((NumberQuantity.of(MeasurementHelper.getDefaultFPGASamplePeriod(),
                                TimeUnits.Time_ps)));

                // Reads the values back from the session configuration rather than the local
                // variable, so the log shows what the configuration now returns.
                LOG.info("VCMM Settings :: Capture buffers :: {} CaptureBufferAutoSwitch set to :: {} CaptureBufferAutoUpload set to :: {}",
                        datalogger.getSession().getConfiguration().getVCMMSettings().getNumberCaputureBuffers(),
                        datalogger.getSession().getConfiguration().getVCMMSettings().getCaptureBufferAutoSwitch(),
                        datalogger.getSession().getConfiguration().getVCMMSettings().getCaptureBufferAutoUpload());
            }
        }
    }

    /**
     * Sets auto upload to 1 together with an upload path, or to 0 with the upload path left as it
     * was.
     */
    private void setVcmmAutoUploadSettings(VCMMSettings vcmmSettings) {
        boolean autoUpload = Boolean.parseBoolean(SystemProperties.getProperty(VCMM_AUTO_UPLOAD));
        if (autoUpload) {
            vcmmSettings.setCaptureBufferAutoUpload(1);

            String folderPath;
            try {
                // Set the folder path to the working directory.
                folderPath = CommandHelper.getCommandInvoker()
                        .invoke(new GetRecordingWorkingDirectory()).getAbsolutePath();
            } catch (UserServiceException e) {
                // When the working directory lookup fails, a fixed default folder is used instead
                // so that an upload path is still set.
                LOG.error("Could not retrieve recording working directory!:", e);
                folderPath = "C:\\ProgramData\\Example Vendor\\FDRS\\fdrs\\data\\users\\default";
            }

            vcmmSettings.setCaptureUploadPath(folderPath);
        } else {
            vcmmSettings.setCaptureBufferAutoUpload(0);
        }
    }

    /**
     * Configures the trigger for the given signal, unless the connection is fake or the recording limit is
     * reached.
     */

    public void configureTrigger(HmiSignal runtimeSignal, Condition condition, Condition inverseComdition,
            TriggerSettings triggerSettings) {
        CaptureSettings captureSettings;
        int recordCount;
        int configRecordingLimit;
        try {
            // On a fake connection this returns before capture settings are read or recordings
            // counted, so no trigger is configured.
            if (Common.checkFakeConnection()) {
                return;
            }

            captureSettings = DataloggerUtil.getCaptureSettings();

            // Counts existing recordings for the DL tool. Once the count reaches the
            // DL_RECORDING_LIMIT property, for example 50 recordings against a limit of 50,
            // RecordingLimitConfigureCommand runs asynchronously and no trigger is configured.
            recordCount = RecordingUtils.getAvailableRecordingData(ToolType.DL, false).size();
            // A non-numeric limit makes Integer.parseInt throw out of this method; only
            // IOException is caught and logged below.
            configRecordingLimit = Integer
                    .parseInt(SystemProperties.getProperty(SystemPropertyType.DL_RECORDING_LIMIT));

            if (recordCount >= configRecordingLimit) {

                CommandUtil.invokeCommandAsync(new RecordingLimitConfigureCommand());
                return;
            }

            /* Configure trigger based on signal type */
            if (!runtimeSignal.getMDLItem().isVcmm()) {

                // The inverse condition is used only on this path; the VCMM path ignores it.
                configureDaqBasedTrigger(runtimeSignal, condition, inverseComdition, triggerSettings, captureSettings);

            } else {

                configureVcmmBasedTrigger(runtimeSignal, condition, triggerSettings, captureSettings);

            }
        } catch (IOException e) {

            LOG.error("Datalogger : Exception in configureTrigger", e);
        }
    }

    private void configureDaqBasedTrigger(HmiSignal runtimeSignal, Condition condition, Condition inverseCondition,
            TriggerSettings triggerSettings, CaptureSettings captureSettings) {
        // Triggers stay disabled while the new ones are created and reset. They are enabled again
        // afterwards even if no trigger was created.
        if (datalogger.getSession() != null) {

            // disable all the triggers before adding it to session
            datalogger.getSession().setTriggerEnabled(false);
            Trigger trigger = null;
            Trigger reverseTrigger = null;

            // With an inverse condition, the main trigger gets false and the reverse one true as
            // the second createTrigger argument. Without one, the single trigger gets true.
            if (inverseCondition != null) {
                trigger = datalogger.getSession().getConfiguration().createTrigger(condition, false);
                reverseTrigger = datalogger.getSession().getConfiguration().createTrigger(inverseCondition, true);
            } else {
                trigger = datalogger.getSession().getConfiguration().createTrigger(condition, true);
            }

            if (trigger != null) {

                updateTriggerSettings(runtimeSignal, triggerSettings, captureSettings, trigger, reverseTrigger);
            }

            datalogger.getSession().resetTriggersToInitialArmedState();
            datalogger.getSession().setTriggerEnabled(true);

        }
    }

    /**
     * update trigger setting and sets the trigger transition
     */
    private void updateTriggerSettings(HmiSignal runtimeSignal, TriggerSettings triggerSettings,
            CaptureSettings captureSettings, Trigger trigger, Trigger reverseTrigger) {

        // This difference is only logged as the post trigger time. For example, a 15 second
        // playback with a 5 second pre-trigger gives 10 seconds.
        Time recordDuration = new Time(
                captureSettings.getPlayBackDuration() - captureSettings.getPreTriggerDuration(), TimeUnit.SECONDS);

        LOG.debug("Datalooger : The current pretrigger time is : {} , post trigger time is : {}",
                captureSettings.getPreTriggerDuration(), recordDuration);

        // Clears the signal's previous triggers, and any VCMM measurement trigger, before the new
        // ones are stored on it. Repeated configuration therefore does not leave old triggers in
        // the session configuration.
        removeTigger(runtimeSignal);

        if (triggerSettings.getAutoCapture()) {
            // VCMM capture buffer recording is requested only when measurement signals are
            // selected and the triggering signal is not itself a VCMM signal.
            boolean captureVcmm = ((datalogger.getMeasurementSignals().isEmpty())
                    || (runtimeSignal.getMDLItem().isVcmm())) ? false : true;
            LOG.trace("Datalogger : Enable VCMM capture buffer recording with link based trigger : {}", captureVcmm);

            // The recording action is added before the transition actions, so it comes first in
            // the main trigger's action list.
            trigger.addAction(DataloggerTriggerActions.startRecordingandDisableTriggers(captureVcmm));
        }

        setupTransitionTrigger(runtimeSignal, trigger, reverseTrigger);

        // Storing the trigger and its id on the signal is what lets the next removeTigger call
        // find and remove it.
        runtimeSignal.setTrigger(trigger);
        runtimeSignal.getTriggerSettings().setTriggerId(trigger.getID());

        LOG.debug("Datalogger : Trigger is configured for signal - {}",
                runtimeSignal.getDiagnosticSignal().getSignalId());
    }

    /**
     * With no reverse trigger nothing is added, so a single trigger keeps only the actions set in
     * updateTriggerSettings.
     */
    private void setupTransitionTrigger(HmiSignal runtimeSignal, Trigger trigger, Trigger reverseTrigger) {
        // Each trigger disarms itself and arms the other one when it fires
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

        // Nothing is configured unless auto capture is on and the condition is a RangeCondition.
        // The next recording name is set on the session before the measurement trigger is built.
        if (triggerSettings.getAutoCapture() && condition instanceof RangeCondition) {
            String recordingFileName = DataloggerUtil.getNextRecordingName();
            datalogger.getSession().setVCMMRecordingName(recordingFileName);
            configureMeasurementTrigger(runtimeSignal, (RangeCondition<?>) condition, captureSettings);
        }
    }

    /**
     * Method will add the measurement range condition to the session
     * 
     * @throws IOException
     */
    private void configureMeasurementTrigger(HmiSignal runtimeSignal, RangeCondition<?> condition,
            CaptureSettings captureSettings) throws IOException {

        Session session = datalogger.getSession();

        // Capture time here is the full playback duration, not playback minus pre-trigger as
        // logged on the session trigger path.
        session.setAutoRecordOnTrigger(true);

        session.getConfiguration().setMeasurementCaptureTime(
                NumberQuantity.of(captureSettings.getPlayBackDuration(), TimeUnits.Time_s));

        // The log converts to picoseconds; for example, 15 seconds is logged as
        // 15,000,000,000,000.
        LOG.debug("Datalogger : Measurement capture time set to {} picoseconds, ",
                session.getConfiguration().getMeasurementCaptureTime().to(TimeUnits.Time_ps).getValue().longValue());

        RangeCondition<?> vcmmRangeCondition = createMeasurementRangeCondition(condition,
                runtimeSignal.getTriggerSettings());
        // DlPlaybackScreenImpl's static trigger flag is set before the trigger is installed, for
        // live and non-live sessions alike.
        DlPlaybackScreenImpl.setTriggerEnabled(true);
        // a live session gets the trigger directly, otherwise it is kept in the configuration
        if (session.isLive()) {
            session.setMeasurementTrigger(vcmmRangeCondition);
        } else {
            session.getConfiguration().setVCMMTriggerCondition(vcmmRangeCondition);
        }

        LOG.info("Datalogger : Measurement trigger is configured for signal : {} , session running = {} ",
                runtimeSignal.getMDLItem().getSignalId(), session.isLive());

    }

    /**
     * Converts both limits through the deconverter and swaps them for INSIDE. The new
     * TransitionRangeConditionImpl keeps the original range-inclusive flag and converter, plus the
     * transition flag from the trigger settings.
     */
    RangeCondition<?> createMeasurementRangeCondition(RangeCondition<?> condition, TriggerSettings triggerSettings) {
        // get the java unit converter value

        UnitConverter deconverter = getUnitConverter(condition);

        if (deconverter != null) {
            // A null limit stays null, so a one-sided range keeps its open end.
            Number minValue = (condition.getMin() == null) ? null : deconverter.convert(condition.getMin());
            Number maxValue = (condition.getMax() == null) ? null : deconverter.convert(condition.getMax());

            // For INSIDE, converted limits of 100 and 200 become min 200 and max 100; other
            // trigger types keep min 100 and max 200.
            if (triggerSettings.getTriggerType() == RangeLimitsType.INSIDE) {
                Number tempValue = maxValue;
                maxValue = minValue;
                minValue = tempValue;
            }
            TransitionRangeConditionImpl impl = new TransitionRangeConditionImpl(minValue, maxValue,
                    condition.isRangeInclusive(), condition.getConverter(), triggerSettings.getTransitionFlag());

            LOG.info("Datalogger : Range condition created for Measurement trigger -  minValue{}, maxValue:{}  ",
                    minValue, maxValue);

            return impl;

        }
        // Without a deconverter, the original condition is returned with its limits unconverted.
        LOG.error("Datalogger : createMeasurementRangeCondition() failed!");
        return condition;

    }

    /**
     * Returns null when the converter is neither a CommsUnitConverter nor a
     * GenericConverterWrapper, or when building the converter throws. The caller then keeps the
     * unconverted condition.
     */
    private UnitConverter getUnitConverter(RangeCondition<?> condition) {

        UnitConverter deconverter = null;

        if (condition.getConverter() instanceof CommsUnitConverter) {
            CommsUnitConverter unitConv = (CommsUnitConverter) condition.getConverter();

            try {
                // The converter maps values in the Java unit to the original unit.
                deconverter = unitConv.getJavaUnit().getConverterToAny(unitConv.getOriginalUnit());
            } catch (UnconvertibleException | IncommensurableException e) {

                LOG.error(e.getMessage(), e);

            }
        } else if (condition.getConverter() instanceof GenericConverterWrapper) {
            try {
                GenericConverterWrapper<?> genericConverter = (GenericConverterWrapper<?>) condition.getConverter();
                // The wrapper's signal is cast to MeasurementSignal to build the VCMM range
                // converter.
                deconverter = genericConverter
                        .getVCMMTriggerRangeConverter((MeasurementSignal) genericConverter.getSignal());
            } catch (DataDecodingException e) {

                LOG.error(e.getMessage(), e);
            }
        }
        return deconverter;
    }

    /**
     * Method will remove all the triggers
     * 
     * @param runtimeSignal
     */

    public void removeTigger(HmiSignal runtimeSignal) {

        // The measurement trigger is cleared only for a VCMM signal whose session configuration
        // holds a VCMM trigger condition. An IOException here is logged, and the session triggers
        // below are still removed.
        if ((runtimeSignal.getMDLItem().isVcmm()) && (datalogger.getSession().getConfiguration() != null)
                && (datalogger.getSession().getConfiguration().getVCMMTriggerCondition() != null)) {
            try {
                datalogger.getSession().setMeasurementTrigger(null);

            } catch (IOException e) {
                // VCMM protocol error
                LOG.error("Failed to remove measurment trigger!", e);
            }
        }
        Trigger trigger = runtimeSignal.getTrigger();

        if (trigger != null) {
            removeDaqTrigger(runtimeSignal, trigger);
        }

        Trigger reverseTrigger = runtimeSignal.getReverseTrigger();

        // The reverse trigger is disarmed, removed and cleared from the signal like the main
        // trigger, but the live display configuration is left untouched.
        if (reverseTrigger != null) {
            reverseTrigger.setArmed(false);
            datalogger.getSession().getConfiguration().removeTrigger(reverseTrigger);
            LOG.trace("Datalogger : Removing trigger from {}", runtimeSignal.getDescription());
            runtimeSignal.setReverseTrigger(null);
        }
    }

    private void removeDaqTrigger(HmiSignal hmiSignal, Trigger trigger) {
        // The trigger is disarmed before it is removed from the session configuration, then
        // detached from the signal.
        trigger.setArmed(false);

        datalogger.getSession().getConfiguration().removeTrigger(trigger);
        LOG.trace("Datalogger : Removing trigger from {}", hmiSignal.getDescription());
        hmiSignal.setTrigger(null);

        // Set Trigger id to '0' if live display config has this signal
        LiveDisplayConfiguration ldConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
        Map<Signal, SignalLiveDisplayConfiguration> signalConfigMap = ldConfig.getSignalLiveDisplayConfigurations();

        // Only the first entry whose key, rebuilt as a SignalId from node address, name, signal
        // id, LSB and MSB, equals the signal's id has its trigger id set to 0.
        for (Map.Entry<Signal, SignalLiveDisplayConfiguration> signalConfig : signalConfigMap.entrySet()) {
            Signal tempSignal = signalConfig.getKey();
            SignalId tempID = new SignalId(tempSignal.getNodeAddress(), tempSignal.getName(), tempSignal.getSignalId(),
                    tempSignal.getLsb(), tempSignal.getMsb());

            if (hmiSignal.getSignalId().equals(tempID)) {
                signalConfig.getValue().setTriggerId(0);
                break;
            }
        }

        // The configuration is saved with its existing description and durations even when no
        // entry matched.
        LiveDisplaySignalConfig.saveConfigurations(ldConfig.getDescription(), signalConfigMap,
                ldConfig.getPlaybackDuration(), ldConfig.getPreTriggerDuration());
    }
}
