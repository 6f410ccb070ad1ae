/*
 * Loads a saved data-logger or CFR recording for playback. getRecording shows a busy screen on the
 * display thread, hands off to getRecordingDL, and closes the screen in a finally block.
 * getRecordingDL turns the metadata's live-display configuration into signal ids and MultiSignal
 * wrappers. It then either synthesizes trigger timing for a simulated connection or reads the
 * saved comms configuration and its recording file from the user's recording directory. Last, it
 * builds one converter per signal. The Comms service and the Application built in getRecording are
 * cached in fields, and the converter steps read the application field that getRecording sets.
 */
package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.data.module.did.DidParameter;
import com.melbevan.dsp.domain.vehicle.data.module.did.NumericDidParameter;
import com.melbevan.dsp.domain.vehicle.module.did.Subfield;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.dsp.domain.vehicle.virtualnetwork.VirtualNetworkHelper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.fdsp.quantity.unitspec.Unit;
import com.melbevan.fdt.application.core.Signal.GenericConverterWrapper;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.application.core.utils.UnitsConverter;
import com.melbevan.fdt.comms.Comms;
import com.melbevan.fdt.comms.GenericSignal;
import com.melbevan.fdt.comms.measurement.MeasurementHelper;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.datalogger.recording.Recording;
import com.melbevan.fdt.hmi.datalogger.recording.RecordingData;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenData;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenManager;
import com.melbevan.fdt.hmi.tools.common.MultiSignal;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.config.RecordedConfiguration;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.MeasurementSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.CommsUnitConverterImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.cfg.RecordedConfigurationImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.serializer.ConfigurationSerializerImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.serializer.pojo.PlaybackConfiguration;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.ApplicationBuilder;
import com.melbevan.otx.services.manager.ServiceManagerFactory;
import com.melbevan.otx.services.manager.exception.ServiceManagerNotFoundException;
import com.melbevan.otx.services.manager.exception.ServiceNotAvailableException;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.ViewUserData;
import com.melbevan.otx.services.user.command.GetRecordingWorkingDirectory;
import com.melbevan.otx.services.user.command.GetUsers;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.MMSignal;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements both receiver interfaces through the same getRecording path; the tool type read from
 * the vehicle file only changes the busy-screen title.
 */
public class DLRecordingCommandReceiver implements RecordingCommandReceiver, CFRRecordingCommandReceiver {
    private static final Logger LOG = LoggerFactory.getLogger(DLRecordingCommandReceiver.class);
    /**
     * Resolved lazily by getCommsService; it stays null after a failed lookup, and the next call
     * tries the lookup again.
     */
    private Comms commsService = null;
    /**
     * Replaced on each getRecording call and read by getConverter, addConverterForSignal and the
     * UnitsConverter constructors to resolve user units.
     */
    private Application application = null;
    /**
     * Appended directly to the recording working directory with no separator added, so this value
     * supplies its own leading backslash.
     */
    private static final String ARCHIVE_PATH = "\\archive";
    /**
     * Handle of the open busy screen; it is only written and cleared inside the display-thread
     * runnable of showBusyScreen.
     */
    protected BusyScreenData busyScreenData;
    /**
     * Tool type of the last loaded vehicle file; CFR selects the CFR busy-screen title, and any
     * other value selects the data-logger title.
     */
    private ToolType tooltype;

    @Override
    public Recording getRecording(RecordingMetaVehicleFile recordingMetaVehicleFile) {
        // A fresh application model is built on every call, replacing the one used by earlier
        // loads.
        application = new ApplicationBuilder("G1823197","G1910052","G1906396").buildComplexToolApplication();
        // Read before the busy screen opens because showBusyScreen picks its title from this
        // field.
        tooltype = recordingMetaVehicleFile.getVehicleFile().getVehicleFileId().getToolType();
        showBusyScreen(true);
        RecordingMetadata recordingMetadata = recordingMetaVehicleFile.getMetaData();
        try {
            // The finally block closes the busy screen even when loading throws.
            return getRecordingDL(recordingMetadata);
        } finally {
            showBusyScreen(false);
        }
    }

    /**
     * Returns null when the metadata is null; otherwise it returns a Recording. Several failures
     * below are logged rather than thrown, so the stream, timing or converters of that Recording
     * may stay unset.
     */
    public Recording getRecordingDL(RecordingMetadata recordingMetadata) {
        long timeLog = System.currentTimeMillis();
        Recording recording = null;
        RecordingData recordingData = new RecordingData();

        if (recordingMetadata != null) {
            getCommsService().isGenericToolboxActivated(true);
            Map<Signal, SignalLiveDisplayConfiguration> signalConfigurations = recordingMetadata.getLiveDisplayConfiguration().getSignalLiveDisplayConfigurations();
            recordingData.setSignalConfigurations(signalConfigurations);
            // The set keeps entries whose ids are equal only once, and the list built from it
            // follows HashSet iteration order, not the map order.
            Set<SignalId> signalIdSet = new HashSet<SignalId>();
            for (Map.Entry<Signal, SignalLiveDisplayConfiguration> entry : signalConfigurations.entrySet()) {
                Signal tempSignal = entry.getKey();
                SignalId tempID = new SignalId(tempSignal.getNodeAddress(), tempSignal.getName(), tempSignal.getSignalId(), tempSignal.getLsb(), tempSignal.getMsb());
                signalIdSet.add(tempID);
            }
            List<SignalId> signalIdList = new ArrayList<SignalId>(signalIdSet);
            recordingData.setSignalIds(signalIdList);

            List<MultiSignal> multiSignals = new ArrayList<MultiSignal>();
            List<Signal> allSignalsList = new ArrayList<Signal>();
            // Reads the same configuration map as signalConfigurations again, so allSignalsList
            // holds each map key once.
            for (Map.Entry<Signal, SignalLiveDisplayConfiguration> entry : recordingMetadata.getLiveDisplayConfiguration().getSignalLiveDisplayConfigurations().entrySet()) {
                allSignalsList.add(entry.getKey());
            }

            for (Signal signal : allSignalsList) {
                Signal tempSignal = null;
                // Probe-node signals are wrapped in an MMSignal that carries a channel number and
                // measurement type taken from the converter's underlying measurement signal; any
                // other signal is used as it is.
                if (MeasurementHelper.isProbeNode(signal.getNodeAddress())) {
                    MMSignal mmsign = new MMSignal(signal);
                    SignalLiveDisplayConfiguration config = signalConfigurations.get(signal);
                    // Only the two converter kinds below expose an underlying signal; any other
                    // converter leaves converterSignal null, and the MMSignal then gets no channel
                    // data.
                    Converter<?> converter = config.getConverter();
                    com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal converterSignal = null;
                    if (converter instanceof CommsUnitConverterImpl) {
                        CommsUnitConverterImpl commsUnitConverter = (CommsUnitConverterImpl) converter;
                        converterSignal = commsUnitConverter.getSignal();
                    } else if (converter instanceof GenericConverterWrapper) {
                        GenericConverterWrapper genericConverter = (GenericConverterWrapper) converter;
                        converterSignal = genericConverter.getSignal();
                    }
                    if (converterSignal != null && converterSignal instanceof MeasurementSignal) {
                        MeasurementSignal measureSig = (MeasurementSignal) converterSignal;
                        int channelNumber;

                        // For the main probe address, the configured channel id is used when a
                        // channel config exists; otherwise the channel is derived from the node
                        // address itself.
                        if (mmsign.getNodeAddress() == MeasurementHelper.getProbeNodeAddress() && measureSig.getChannelConfig() != null) {
                            channelNumber = measureSig.getChannelConfig().getChannelID().getID();
                        } else {
                            channelNumber = MeasurementHelper.getChannelFromProbeNodeAddress(mmsign.getNodeAddress());
                        }
                        mmsign.setChannelNumber(channelNumber);
                        // Without a channel config, the measurement type stays as the MMSignal
                        // constructor left it.
                        if (measureSig.getChannelConfig() != null) {
                            mmsign.setMeasurementType((measureSig.getChannelConfig().getMeasurementType()));
                        }

                    }
                    tempSignal = mmsign;
                } else
                {
                	tempSignal = signal;
                }
                LOG.trace("Datalogger : Recording Playback ...loading MultiSignal for - " + tempSignal.getSignalId());
                MultiSignal multiSignal = new MultiSignal(tempSignal);
                multiSignals.add(multiSignal);
            }
            // Stays null in the simulated branch; only the real branch reads the stream back from
            // the recording.
            Stream stream = null;
            recording = new Recording(multiSignals, recordingData);
            // Simulated connections load no recording file, so timing is synthesized around a
            // trigger at time zero.
            if (Common.checkFakeConnection()) {

                LOG.trace("Datalogger : Simulated Recording Playback...");

                // Both durations are scaled by one million. For example, a pre-trigger of 5 gives
                // a first sample time of -5000000, and a post-trigger of 10 gives a last sample
                // time of 10000000.
                int preTriggerDurationUs = recordingMetadata.getLiveDisplayConfiguration().getPreTriggerDuration() * 1000000;
                int postTriggerDurationUS = recordingMetadata.getLiveDisplayConfiguration().getPostTriggerDuration() * 1000000;

                recordingData.setRecordStartTimeStamp(0L);
                recordingData.setRecordFirstSampleTime(-preTriggerDurationUs);
                recordingData.setRecordLastSampleTime(postTriggerDurationUS);

            } else {
                LOG.trace("Datalogger : Recording Playaback ...Lets set the recordingEvents...");
                // Sets the comms recording and stream on the recording only when both the
                // configuration and the recording file load; otherwise the stream stays null.
                populateRecordingWithCommRecordingData(recordingMetadata, recording);
                stream = recording.getStream();
                // Timing is copied from the live-display configuration only when a stream was
                // restored; otherwise the recording data keeps its defaults.
                if (stream != null) {
                    LiveDisplayConfiguration ldConfig = recordingMetadata.getLiveDisplayConfiguration();
                    recordingData.setRecordFirstSampleTime(ldConfig.getFirstSampleTime());
                    recordingData.setRecordLastSampleTime(ldConfig.getRecordingEndTime());
                    recordingData.setRecordStartTimeStamp(ldConfig.getRecordingStartTime());
                }
            }

            LOG.trace("Datalogger : Recording has been loaded.");
            long converterTimeLog = System.currentTimeMillis();
            // Runs in both branches; converters are built from the MultiSignals, not from the
            // recorded file.
            ListWrapper<Converter<?>> converters = loadConvertersFromRecordedConfig(recordingMetadata, multiSignals);
            recording.setConvertersListWrapper(converters);
            LOG.info("Converter Timing - " + (System.currentTimeMillis() - converterTimeLog));
        } else {
            LOG.error("Datalogger : Recording failed to load!");
        }
        LOG.info("GetRecording Timing - " + (System.currentTimeMillis() - timeLog));

        return recording;
    }

    /**
     * Looks up the Comms service once and caches it; it returns null after a failed lookup and
     * tries again on the next call.
     */
    public Comms getCommsService() {
        if (commsService == null) {
            try {
                commsService = ServiceManagerFactory.getInstance().getServiceManager().getService(Comms.class);
            } catch (ServiceNotAvailableException | ServiceManagerNotFoundException e) {
                LOG.error("getCommsService failed", e);
            }
        }
        return commsService;
    }

    /**
     * Prefers a unit converter when the user has chosen a unit for the signal, and otherwise uses
     * the signal's default converter; any exception is logged and yields null. It reads the
     * application field, so it depends on an earlier getRecording call.
     */
    public Converter<?> getConverter(Signal signal) {
        Converter<?> converter = null;
        Unit cachedUnit = Common.getUserUnit(signal, application);
        try {
            if (cachedUnit != null) {
                converter = getCommsService().createUnitConverter(signal, cachedUnit);
            } else {
                converter = getCommsService().createConverter(signal);
            }
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
        return converter;
    }

    @SuppressWarnings("resource")
    private void populateRecordingWithCommRecordingData(RecordingMetadata recordingMetadata, Recording recording) {
        // load the saved configuration and its recording file (.drec or .crec) into the recording
        String configurationFileName = recordingMetadata.getCommsConfigurationFileName();
        LOG.trace("Datalogger : Loading Converters From RecordedConfig : {}",configurationFileName);
        String recordingDirectory;
        // Archive recordings live under the archive subfolder, and Comms is told which kind of
        // recording is loaded before any file is read.
        if (PlaybackFileManagerEvent.isArchiveRecording()) {
            recordingDirectory = getRecordingDirectory() + ARCHIVE_PATH;
            getCommsService().isArchiveRecordingLoaded(true);
        } else {
            recordingDirectory = getRecordingDirectory();
            getCommsService().isArchiveRecordingLoaded(false);
        }

        RecordedConfigurationImpl impl = null;
        FileInputStream savedFile = null;
        try {
            // The path is the directory, a separator and the saved configuration name; a missing
            // file is logged and leaves impl null.
            savedFile = new FileInputStream(recordingDirectory + File.separator + configurationFileName);
            ConfigurationSerializerImpl serial = new ConfigurationSerializerImpl();
            PlaybackConfiguration playbackConfiguration = serial.load(savedFile);
            impl = new RecordedConfigurationImpl(playbackConfiguration);
        } catch (FileNotFoundException e1) {
            LOG.error("exception", e1);
        } finally {
            // The stream is closed by hand because it is not opened in try-with-resources; a
            // failure to close is only logged.
            if (savedFile != null) {
                try {
                    savedFile.close();
                } catch (IOException e) {
                    LOG.error("close config file", e);
                }
            }
        }

        if (impl == null) {
            LOG.error("Datalogger : Could not read RecordedConfiguration : RecordedConfiguration returned null ");
        } else {
            // Only .dsav and .csav configurations are paired with a recording file, named from the
            // description's text before its first dot plus .drec or .crec. For example,
            // description run1.xyz with configuration a.dsav gives run1.drec.
            if (configurationFileName.endsWith(".dsav") || configurationFileName.endsWith(".csav")) {
                // get the rec file name
                String recordingFile = recordingMetadata.getDescription().split("\\.")[0] +
                        (configurationFileName.endsWith(".dsav") ? ".drec" : ".crec");
                File recordingfullDirectory = new File(recordingDirectory + File.separator + recordingFile);
                // When the file is missing under this directory, another user's folder that holds
                // it is searched for; the directory stays unchanged if no such folder is found.
                if (!recordingfullDirectory.exists()) {
                    recordingDirectory = getRequiredUserFolderPath(recordingDirectory, recordingFile);
                }
                File globalCaptureFile = new File(recordingDirectory, recordingFile);
                com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.Recording restoredGlobalCaptureBuffer = null;

                try {
                    // Any exception here leaves the recording without comms data or stream, so the
                    // caller then skips copying the timing.
                    restoredGlobalCaptureBuffer = impl.load(globalCaptureFile);
                    Stream stream = restoredGlobalCaptureBuffer.createStreamView();
                    recording.setCommsRecording(restoredGlobalCaptureBuffer);
                    recording.setStream(stream);
                } catch (Exception e) {
                    LOG.error("load record file exception: ", e);
                }
            } else {
                LOG.error("Config File not found");
            }
        }

    }

    /**
     * Finds the first user id that is a whole folder name in path. It then swaps that folder name
     * for each other user's id and returns the first folder that holds fileName. If no folder matches or the user lookup
     * fails, path is returned unchanged.
     */
    private String getRequiredUserFolderPath(String path, String fileName) {
        // Stays empty until some user's id is found as a whole folder name in path.
        String currentUser = "";
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        try {
            Set<ViewUserData> users = commandInvoker.invoke(new GetUsers());
            for (ViewUserData user : users) {
                if (userSegment(user.getId()).matcher(path).find()) {
                    currentUser = user.getId();
                    break;
                }
            }
            // The user list is fetched a second time for the replacement pass.
            users = commandInvoker.invoke(new GetUsers());
            for (ViewUserData user : users) {
                if (!currentUser.equals(user.getId())) {
                    // Only folder names in the path that equal currentUser are replaced.
                    String recFolderName = userSegment(currentUser).matcher(path).replaceAll(Matcher.quoteReplacement(user.getId()));
                    File recordingfullName = new File(recFolderName + File.separator + fileName);
                    if (recordingfullName.exists()) {
                        return recFolderName;
                    }
                }
            }
            // Reached when no other user's folder holds the file.
            return path;
        } catch (UserServiceException e) {
            LOG.error("UserServiceException: ", e);
            return path;
        }
    }

    /**
     * Matches userId only as a whole path segment: the lookarounds require a slash, a backslash or
     * a string boundary on each side. So id ab matches in x\ab\y but not in x\abc.
     */
    private static Pattern userSegment(String userId) {
        return Pattern.compile("(?<![^\\\\/])" + Pattern.quote(userId) + "(?![^\\\\/])");
    }

    /**
     * Returns an empty string when the working-directory lookup fails, so callers then build paths
     * from an empty prefix.
     */
    public String getRecordingDirectory() {
        String recordingDir = "";
        try {
            CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            File recDir = commandInvoker.invoke(new GetRecordingWorkingDirectory());
            recordingDir = recDir.getPath();
        } catch (UserServiceException e) {
            LOG.info("Failed to get recording working directory!", e);
        }
        return recordingDir;
    }

    /**
     * Asks Comms for the recorded configuration only to check that it is the implementation type.
     * Converters are then built per MultiSignal, and an empty list is returned when the check
     * fails.
     */
    private ListWrapper<Converter<?>> loadConvertersFromRecordedConfig(RecordingMetadata recordingMetadata, List<MultiSignal> multiSignals) {
        ListWrapper<Converter<?>> commsConverterListWrapper = new ListWrapper<Converter<?>>();
        String configurationFileName = recordingMetadata.getCommsConfigurationFileName();
        LOG.trace("Datalogger : Loading Converters From RecordedConfig : " + configurationFileName);
        RecordedConfiguration recordedConfiguration = getCommsService().getRecordedConfiguration(configurationFileName);

        if (recordedConfiguration instanceof RecordedConfigurationImpl) {
            for (MultiSignal multiSignal : multiSignals) {
                addConverterForSignal(commsConverterListWrapper, multiSignal);
            }
        } else {
            LOG.error("Datalogger : Could not read RecordedConfiguration : RecordedConfiguration returned null ");
        }
        return commsConverterListWrapper;
    }

    /**
     * Adds nothing for items that are not vehicle-model Signals. A runtime failure for one signal
     * is logged, so the remaining signals still get converters.
     */
    private void addConverterForSignal(ListWrapper<Converter<?>> commsConverterListWrapper, MultiSignal multiSignal) {
        try {

            Converter<?> converter = null;
            if (multiSignal.getMDLItem() instanceof Signal) {
                Signal signal = (Signal) multiSignal.getMDLItem();
                GenericSignal genericSignal = new GenericSignal(signal.getNodeAddress(), signal.getSignalId(), signal.getName(), signal.getLsb(), signal.getMsb(), null);
                ServiceProcessor service = ServiceHelper.getService(ServiceProcessor.class);

                Subfield vehicleDomainSubfieldForSignal;
                // For the lookup by id, the spec is set on the DID provider just before the call
                // and reset to null after it.
                if (signal.getType() == null) {// untyped signals are resolved by their signal id
                    SignalId signalId = new SignalId(signal.getNodeAddress(), signal.getName(), signal.getSignalId(), signal.getLsb(), signal.getMsb());
                    VirtualNetworkHelper.getDidProviderObject().setSpec(signal.getSpec());
                    vehicleDomainSubfieldForSignal = service.getSignalSubfield(signalId);
                    VirtualNetworkHelper.getDidProviderObject().setSpec(null);
                } else {
                    vehicleDomainSubfieldForSignal = service.getSignalSubfield(signal, application);
                }

                UnitsConverter unitCnv = new UnitsConverter(signal, application);
                // With no user unit configured, the unit comes from the signal's parameters or its
                // subfield; that result may be null, and the wrapper then receives a null unit
                // converter.
                if (unitCnv.getCurrentUserUnitNoMDX() == null)
                    unitCnv = createUnitConverter(vehicleDomainSubfieldForSignal, signal);
                converter = new GenericConverterWrapper(vehicleDomainSubfieldForSignal, unitCnv, genericSignal);
                commsConverterListWrapper.add(converter);
            }

        } catch (RuntimeException e) {
            LOG.error("Datalogger : getConverterFromRecordedConfig failed", e);
        }
    }

    /**
     * Signals in the Acceleration units group (exact case) or with spec VCMM (any case) take their
     * unit from the UNITS_RAW parameter. Others use the unit of a numeric DID converter, and any
     * other converter kind yields null.
     */
    private UnitsConverter createUnitConverter(Subfield sf, Signal signal) {
        UnitsConverter unitCnv;
        String strParamGroup = signal.getParameterStringValue("UNITS_GROUP");
        if ((null != strParamGroup && strParamGroup.equals("Acceleration")) || "VCMM".equalsIgnoreCase(signal.getSpec())) {
            String strRawUnit = signal.getParameterStringValue("UNITS_RAW");
            unitCnv = new UnitsConverter(strRawUnit);
        } else {
            DidParameter converter = sf.getConverter();
            if (converter instanceof NumericDidParameter) {
                NumericDidParameter np = (NumericDidParameter) converter;
                String unitString = np.getUnit();
                unitCnv = new UnitsConverter(unitString);
            } else {
                unitCnv = null;
            }
        }
        return unitCnv;
    }

    /**
     * Runs synchronously on the display thread, so the busy screen is open before loading begins
     * and is closed before getRecording returns.
     */
    private void showBusyScreen(final boolean showScreen) {
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                if (showScreen) {
                    if (tooltype == ToolType.CFR)
                        busyScreenData = BusyScreenManager.getInstance().showBusyScreen(Translator.getMessage("cfr.title"),
                                Translator.getMessage("powerbalance.playback.loadingrecording"));
                    else
                    busyScreenData = BusyScreenManager.getInstance().showBusyScreen(Translator.getMessage("dataLogger.busy"),
                            Translator.getMessage("powerbalance.playback.loadingrecording"));
                } else {
                    // The null check makes closing harmless when no screen is open, and clearing
                    // the field prevents closing the same screen twice.
                    if (busyScreenData != null) {
                        BusyScreenManager.getInstance().closeBusyScreen(busyScreenData);
                        busyScreenData = null;
                    }
                }
            }
        });
    }
}
