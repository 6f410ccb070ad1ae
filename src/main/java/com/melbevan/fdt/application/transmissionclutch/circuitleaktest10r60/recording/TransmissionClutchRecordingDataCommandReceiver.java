/*
 * Loads a saved 10R60 clutch circuit leak test recording for playback. getRecording reads the
 * signal live-display configurations from the recording metadata and wraps each signal in a
 * MultiSignal, with measurement-module signals turned into MMSignal carrying a channel and a
 * measurement type. Under a simulated connection it only fakes a time range; otherwise it loads
 * the capture file through the comms service's recorded configuration. That file is looked up in
 * the recording working directory or its archive subfolder, and, if it is missing there, in the
 * same path under another user's folder. Last, converters are gathered for the signals that were
 * recorded with a generic converter.
 */
package com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60.recording;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.fdt.application.core.Signal.GenericConverterProvider;
import com.melbevan.fdt.application.core.Signal.GenericConverterWrapper;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.hmi.transmissionclutch.common.ITransmissionClutchLeakTestAbstractImpl;
import com.melbevan.fdt.comms.measurement.MeasurementHelper;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.tools.common.MultiSignal;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;
import com.melbevan.fdt.hmi.transmissionclutch.common.commands.RecordingCommandReceiver;
import com.melbevan.fdt.hmi.transmissionclutch.common.recording.Recording;
import com.melbevan.fdt.hmi.transmissionclutch.common.recording.RecordingData;
import com.melbevan.fdt.runtime.dataAcquisition.core.config.RecordedConfiguration;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.MeasurementSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.CommsUnitConverterImpl;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.masterlists.mdl.MdlServiceException;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.ViewUserData;
import com.melbevan.otx.services.user.command.GetRecordingWorkingDirectory;
import com.melbevan.otx.services.user.command.GetUsers;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.fdt.hmi.transmissionclutch.common.strategy.DetermineTransmissionClutchExecStrategy;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.MMSignal;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.io.File;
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
 * map recorded data to UI
 *
 */
public class TransmissionClutchRecordingDataCommandReceiver<T> implements RecordingCommandReceiver {

    private static final Logger LOG = LoggerFactory.getLogger(TransmissionClutchRecordingDataCommandReceiver.class);
    /**
     * Application reference that supplies the busy screen's parent, the author log target and the
     * comms service; it is set once in the constructor.
     */
    private ITransmissionClutchLeakTestAbstractImpl transmissionClutchImpl; // reference to application impl
    private List<? extends Signal> vcmmSignals = null;
    /**
     * Appended to the recording working directory when PlaybackFileManagerEvent reports an archive
     * recording; it starts with a backslash rather than File.separator.
     */
    private static final String ARCHIVE_PATH = "\\archive";

    /**
     * Constructor
     * 
     * @param transmissionClutchImpl
     *            ref to application
     */
    public TransmissionClutchRecordingDataCommandReceiver(ITransmissionClutchLeakTestAbstractImpl transmissionClutchImpl) {
        this.transmissionClutchImpl = transmissionClutchImpl;

    }

    @Override
    public String getRecordingDirectory() {
        // Stays empty when the user service fails, so callers then build paths from an empty base;
        // in the archive case the directory becomes just ARCHIVE_PATH.
        String recordingDir = "";

        try {
            CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            // The directory comes from the user service through the shared command invoker; a
            // failure is logged at info level and written as an author error snapshot, and is not
            // rethrown.
            File recDir = commandInvoker.invoke(new GetRecordingWorkingDirectory());
            recordingDir = recDir.getPath();
        } catch (UserServiceException e) {
            LOG.info("Failed to get recording working directory!", e);
            AuthorLogUtil.createAuthorErrorLogSnapshot(transmissionClutchImpl.getApplication(),
                    "Failed to get recording working directory!", e);
        }
        return recordingDir;
    }
    

    @Override
    public Recording getRecording(RecordingMetaVehicleFile recordingMetaVehicleFile) {
        // Start time for the total load duration that is logged just before returning.
        long timeLog = System.currentTimeMillis();
        BusyScreen busyScreen = null;
        Recording recording = null;
        // With null metadata all loading is skipped, an error is logged, and the method returns
        // null.
        RecordingMetadata recordingMetadata = recordingMetaVehicleFile.getMetaData();
        String logMsg = "";
        try {

            // create a busy screen to notify user that recording is being loaded
            busyScreen = new BusyScreen(transmissionClutchImpl.getComplexToolApplication());
            // The busy screen stays up for the whole load and is closed in the finally block, even
            // if a step throws.
            busyScreen.showBusyScreen(Translator.getMessage("transmission.clutch.leak.test"),
            Translator.getMessage("datalogger.busy.loadrecord"));

            // create data container
            RecordingData recordingData = new RecordingData();
            if (recordingMetadata != null) {
                final Map<Signal, SignalLiveDisplayConfiguration> signalConfigurations = recordingMetadata
                        .getLiveDisplayConfiguration().getSignalLiveDisplayConfigurations();
                recordingData.setSignalConfigurations(signalConfigurations);

                // Collecting into a set drops equal SignalIds, so the id list can be shorter than
                // the configuration map, and its order follows the set's iteration rather than the
                // map's.
                Set<SignalId> signalIdSet = new HashSet<SignalId>();
                for (Map.Entry<Signal, SignalLiveDisplayConfiguration> entry : signalConfigurations.entrySet()) {
                    final Signal configuredSignal = entry.getKey();
                    SignalId signalId = new SignalId(configuredSignal.getNodeAddress(), configuredSignal.getName(),
                            configuredSignal.getSignalId(), configuredSignal.getLsb(), configuredSignal.getMsb());
                    signalIdSet.add(signalId);
                }
                List<SignalId> signalIdList = new ArrayList<SignalId>(signalIdSet);
                recordingData.setSignalIds(signalIdList);
                List<MultiSignal> multiSignals = new ArrayList<MultiSignal>();
                List<Signal> allSignalsList = new ArrayList<Signal>();
                // A second pass over the same configuration map collects the raw signals; map keys
                // are unique, so allSignalsList holds one entry per configured signal.
                for (final Map.Entry<Signal, SignalLiveDisplayConfiguration> signalConfig : recordingMetadata
                        .getLiveDisplayConfiguration().getSignalLiveDisplayConfigurations().entrySet()) {
                    allSignalsList.add(signalConfig.getKey());

                }

                for (Signal signal : allSignalsList) {
                    Signal tempSignal = null;
                    // if it's a MeasurementModule signal, we create a MMSignal object so we can
                    // set the type and node number independently
                    if (MeasurementHelper.isProbeNode(signal.getNodeAddress())) {
                         // The configuration is looked up with the original signal as key, and the
                         // channel and measurement type are filled in only when the stored
                         // converter exposes a MeasurementSignal.
                         MMSignal mmsign = new MMSignal(signal);
                        final SignalLiveDisplayConfiguration config = signalConfigurations.get(signal);
                        final Converter<?> converter = config.getConverter();
                        com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal converterSignal = null;
                        // Only these two converter kinds expose their underlying signal; any other
                        // converter leaves converterSignal null, and the MMSignal keeps its
                        // defaults.
                        if (converter instanceof CommsUnitConverterImpl) {
                            CommsUnitConverterImpl commsUnitConverter = (CommsUnitConverterImpl) converter;
                            converterSignal = commsUnitConverter.getSignal();
                        } else if (converter instanceof GenericConverterWrapper) {
                            final GenericConverterWrapper genericConverter = (GenericConverterWrapper) converter;
                            converterSignal = genericConverter.getSignal();

                        }

                        if (converterSignal != null && converterSignal instanceof MeasurementSignal) {
                            MeasurementSignal measureSig = (MeasurementSignal) converterSignal;
                            int channelNumber;
                            // A signal on the probe node address that has a channel config takes
                            // its channel from the config's channel ID; any other probe-node
                            // signal gets a channel derived from its own node address.
                            if (mmsign.getNodeAddress() == MeasurementHelper.getProbeNodeAddress()
                                    && measureSig.getChannelConfig() != null) { // if the MMSignal is an ECP
                                channelNumber = measureSig.getChannelConfig().getChannelID().getID();
                            } else { // other types of MMSignal
                                channelNumber = MeasurementHelper
                                        .getChannelFromProbeNodeAddress(mmsign.getNodeAddress());
                            }
                            mmsign.setChannelNumber(channelNumber);

                            // The measurement type stays unset when no channel config was
                            // recorded.
                            if (measureSig.getChannelConfig() != null) {
                                mmsign.setMeasurementType(measureSig.getChannelConfig().getMeasurementType());
                            }
                        }
                        tempSignal = mmsign;
                    } else { // sdn signal
                         tempSignal = signal;
                    }
                    logMsg = "Transmission clutch 10R60 : Recording Playback ...loading MultiSignal for - "+ tempSignal.getSignalId();
                    LOG.trace(logMsg);
			        AuthorLogUtil.createAuthorLogInfo(transmissionClutchImpl.getApplication(), logMsg);
			        // Every signal, probe or not, gets exactly one MultiSignal, added in
			        // allSignalsList order.
			        MultiSignal multiSignal = new MultiSignal(tempSignal);
                    multiSignals.add(multiSignal);

                }
                Stream stream = null;
                // The Recording shares recordingData, so the time fields set below are visible
                // through it.
                recording = new Recording(multiSignals, recordingData);
                // With a simulated connection no capture file is read, and the stream stays null;
                // only a time range around a trigger at zero is set.
                if (Common.checkFakeConnection()) {
                    logMsg = "Transmission clutch 10R60 : Simulated Recording Playback...";
                    LOG.trace(logMsg);
			        AuthorLogUtil.createAuthorLogInfo(transmissionClutchImpl.getApplication(), logMsg);
                    // simulate the recording time range
                    int preTriggerDurationUs = recordingMetadata.getLiveDisplayConfiguration().getPreTriggerDuration()
                            * 1000000;
                    int postTriggerDurationUS = recordingMetadata.getLiveDisplayConfiguration()
                            .getPostTriggerDuration() * 1000000;
                    // Both durations are multiplied by 1,000,000 as int values; a pre-trigger of 5
                    // and a post-trigger of 10 give a first sample of -5000000, a last sample of
                    // 10000000 and a start timestamp of 0.
                    recordingData.setRecordStartTimeStamp(0L);
                    recordingData.setRecordFirstSampleTime(-preTriggerDurationUs);
                    recordingData.setRecordLastSampleTime(postTriggerDurationUS);

                } else {
                    logMsg = "Transmission clutch 10R60 : Recording Playaback ...Lets set the recordingEvents...";
                    LOG.trace(logMsg);
                    AuthorLogUtil.createAuthorLogInfo(transmissionClutchImpl.getApplication(), logMsg);
                    // Attaches the loaded capture and its stream view to the recording; if any
                    // step inside fails, the stream is left null.
                    populateRecordingWithCommRecordingData(recordingMetadata, recording);
					  stream = recording.getStream();
                    // The time range is copied from the live display configuration only when a
                    // stream was attached, so a failed load leaves these fields unset.
                    if (stream != null) {
                        LiveDisplayConfiguration ldConfig = recordingMetadata.getLiveDisplayConfiguration();
                        recordingData.setRecordFirstSampleTime(ldConfig.getFirstSampleTime());
                        recordingData.setRecordLastSampleTime(ldConfig.getRecordingEndTime());
                        recordingData.setRecordStartTimeStamp(ldConfig.getRecordingStartTime());
                    }

                }

                logMsg = "Transmission clutch 10R60 : Recording has been loaded.";
                LOG.trace(logMsg);
	            AuthorLogUtil.createAuthorLogInfo(transmissionClutchImpl.getApplication(), logMsg);
                // Converters are loaded after the MultiSignal list is complete, because the lookup
                // walks that list.
                long converterLoadStart = System.currentTimeMillis();

                // load the required converters for the multi-signals
                ListWrapper<Converter<?>> converters = loadConvertersFromRecordedConfigNoMDX(recordingMetadata,
                        multiSignals);

                recording.setConvertersListWrapper(converters);
                logMsg = "Converter Timing - " + (System.currentTimeMillis() - converterLoadStart);
                LOG.debug(logMsg);
            } else {
                logMsg = "Transmission clutch 10R60 : Recording failed to load!";
                LOG.error(logMsg);
	            AuthorLogUtil.createAuthorLogInfo(transmissionClutchImpl.getApplication(), logMsg);
            }
        } finally {
            // busyScreen is null here only if the BusyScreen constructor threw.
            if (busyScreen != null) {
                busyScreen.closeBusyScreen();
            }
        }
        logMsg = "GetRecording Timing - " + (System.currentTimeMillis() - timeLog);
        LOG.debug(logMsg);
	    AuthorLogUtil.createAuthorLogInfo(transmissionClutchImpl.getApplication(), logMsg);
        return recording;
    }

    /**
     * Resolves the capture file named after the recording's description, loads it and stores the
     * restored buffer and a stream view on recording. It returns after logging, with recording
     * unchanged, when the recorded configuration is null, when the configuration name has the
     * wrong extension, or when loading throws IOException.
     */
    private void populateRecordingWithCommRecordingData(RecordingMetadata recordingMetadata, Recording recording) {
        String configurationFileName = recordingMetadata.getCommsConfigurationFileName();
        String logMsg = "";
        logMsg = "Transmission clutch 10R60 : Loading Converters From RecordedConfig : {}" + configurationFileName;
        LOG.trace(logMsg);
        AuthorLogUtil.createAuthorLogInfo(transmissionClutchImpl.getApplication(), logMsg);
	    String recordingDirectory;	
		// The archive flag picks the base directory, and it is passed to the comms service before
		// the recorded configuration is read.
		if(PlaybackFileManagerEvent.isArchiveRecording())
		{
			recordingDirectory = getRecordingDirectory()+ARCHIVE_PATH;
	        transmissionClutchImpl.getCommsService().isArchiveRecordingLoaded(true);     
		}
	    else{
			recordingDirectory = getRecordingDirectory();
	        transmissionClutchImpl.getCommsService().isArchiveRecordingLoaded(false); 
		}
		RecordedConfiguration recordedConfiguration = transmissionClutchImpl.getCommsService()
                .getRecordedConfiguration(configurationFileName);
		if (recordedConfiguration == null) {
			logMsg = "Transmission clutch 10R60 : Could not read RecordedConfiguration : RecordedConfiguration returned null ";
			LOG.error(logMsg);
	        AuthorLogUtil.createAuthorLogInfo(transmissionClutchImpl.getApplication(), logMsg);
	        return;
        }
	    // Only configuration names ending in "." + the running tool's extension prefix + "sav" are
	    // accepted. Any other name ends the load here.
	    if(!configurationFileName.endsWith("."+ DetermineTransmissionClutchExecStrategy.getStrategy().getToolType().getExtensionPrefix()+"sav")){
	    	logMsg = "Config File not found";
			LOG.error(logMsg);
	        AuthorLogUtil.createAuthorLogInfo(transmissionClutchImpl.getApplication(), logMsg);
	        return;
	    }
	    
		// The name is the description up to its first dot, then ".", the tool's extension prefix
		// and "rec"; with prefix "ab", the description "run1.old" gives "run1.abrec", and a
		// description with no dot is used whole.
		String recordingFile = recordingMetadata.getDescription().split("\\.")[0] + "." + DetermineTransmissionClutchExecStrategy.getStrategy().getToolType().getExtensionPrefix() + "rec";
		File recordingfullDirectory = new File(recordingDirectory + File.separator + recordingFile);	
		// If the file is not in the expected folder, the same path under another user's folder is
		// tried; the directory returned is used as is, even if the file is absent there too.
		if(!recordingfullDirectory.exists()) {
			recordingDirectory = getRequiredUserFolderPath(recordingDirectory, recordingFile);
		}
		File globalCaptureFile = new File(recordingDirectory, recordingFile);
        com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.Recording restoredGlobalCaptureBuffer =
				null;
        try {
				restoredGlobalCaptureBuffer = recordedConfiguration.load(globalCaptureFile);
				// The comms recording and the stream are set only after both load and
				// createStreamView succeed, so an IOException leaves recording unchanged.
				Stream stream = restoredGlobalCaptureBuffer.createStreamView();
				recording.setCommsRecording(restoredGlobalCaptureBuffer);
				recording.setStream(stream);
			} catch (IOException e) {
				LOG.error("load record file exception: " , e);
				AuthorLogUtil.createAuthorErrorLogSnapshot(transmissionClutchImpl.getApplication(), "load record file exception:", e);
			}
    }

	 private String getRequiredUserFolderPath(String path,String fileName) {
    	String currentUser = "";
		CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		 try {
			// The first user whose id is a whole folder name in path is taken as the
			// current user. When several match, the set's iteration order decides.
			for (ViewUserData user : commandInvoker.invoke(new GetUsers())) {
				boolean containsUser = userSegment(user.getId()).matcher(path).find();
				if (containsUser) {
					currentUser = user.getId();
					break;
				}
			}

			// The user list is fetched a second time; users are tried in its iteration order, and
			// the current user is skipped.
			for (ViewUserData user : commandInvoker.invoke(new GetUsers())) {
				// Each candidate replaces only the whole-segment matches of currentUser, and
				// quoteReplacement keeps characters such as $ or \ in the other id literal.
				if(!(currentUser.equals(user.getId()))) {
					// Only folder names in the path that equal currentUser are replaced.
					String recFolderName = userSegment(currentUser).matcher(path)
							.replaceAll(Matcher.quoteReplacement(user.getId()));
					File recordingfullName = new File(recFolderName + File.separator + fileName);	
					if(recordingfullName.exists()) {
						// path changes only once a candidate file exists, so an exception partway
						// through returns the path as it was.
						path = recFolderName;
						break;
					}
				}
			}
		 } catch (UserServiceException e) {
		     LOG.error("UserServiceException: " , e);
		     AuthorLogUtil.createAuthorErrorLogSnapshot(transmissionClutchImpl.getApplication(), "UserServiceException: ", e);
		 }
			
		return path;			
	}

	 private static Pattern userSegment(String userId) {
		// Matches userId literally as a whole path segment: the lookarounds require a slash, a
		// backslash or the string boundary on each side, so "ann" matches in "rec\ann\x" but not
		// in "rec\anna\x".
		return Pattern.compile("(?<![^\\\\/])" + Pattern.quote(userId) + "(?![^\\\\/])");
	}
	
	 

    /**
     * Get converters with the recorded configuration
     *
     * @param recordingMetadata
     *            The metadata of this current recording
     * @param multiSignals
     *            The list of signals
     * @return The list wrapper containing all of the converters
     */
    private ListWrapper<Converter<?>> loadConvertersFromRecordedConfigNoMDX(RecordingMetadata recordingMetadata,
            List<MultiSignal> multiSignals) {
        // Holds only converters fetched for generic-converter signals; comms standard converters
        // add nothing, so the list can be shorter than multiSignals.
        ListWrapper<Converter<?>> commsConverterListWrapper = new ListWrapper<Converter<?>>();
        String logMsg = "";

        for (MultiSignal multiSignal : multiSignals) {
            // find the configs that are associated with multisignal
            for (Map.Entry<Signal, SignalLiveDisplayConfiguration> entry : recordingMetadata.getLiveDisplayConfiguration()
                    .getSignalLiveDisplayConfigurations().entrySet()) {
                // Each multiSignal is compared with every configuration entry by signal id, so
                // several entries sharing an id each add a converter.
                Signal signal = (Signal) multiSignal.getMDLItem();
                if (signal.getSignalId().equals(entry.getKey().getSignalId())) {
                    // if the configuration is found in the recording
                    if (entry.getValue().getConverter() instanceof GenericConverterWrapper) {
                        // if this was a generic converter used in live display
                        // during record
                        logMsg = "Using Generic Converter for {}" + signal.getSignalId();
                        LOG.debug(logMsg);
                        AuthorLogUtil.createAuthorLogInfo(transmissionClutchImpl.getApplication(), logMsg);
                    // retrieve the converter from MDL2 using the GenericConverterProvider
                    try {
                        // The converter is fetched again from the provider for this signal rather
                        // than taken from the recorded configuration.
                        commsConverterListWrapper.add(GenericConverterProvider.getConverter(signal, transmissionClutchImpl.getApplication()));
                    } catch (MdlServiceException me) {
                        LOG.error("Unable to load converter form MDL2", me);
                        AuthorLogUtil.createAuthorErrorLogSnapshot(transmissionClutchImpl.getApplication(), "Cannot retrieve converter form MDL2 for : " + signal.getSignalId(), me);
                        AuthorLogUtil.storeApplicationError(transmissionClutchImpl.getApplication(), me, ApplicationState.DATA_ERROR, Severity.MEDIUM, ApplicationStateSubtype.MDL2);
                    }

                    } else { // comms standard converter.
                        logMsg = "Using Comms Converter for {}" + signal.getSignalId();
                        LOG.debug(logMsg);
                        AuthorLogUtil.createAuthorLogInfo(transmissionClutchImpl.getApplication(), logMsg);
                    }
                }
            }
        }
        return commsConverterListWrapper;
    }
}
