/*
 * Builds a playback Recording from stored recording metadata, attaches the captured comms data
 * read from disk, and assigns a converter to each signal. getRecording drives the flow while a
 * busy screen is shown. It wraps each configured signal in a MultiSignal, turning probe-node
 * signals into MMSignal with channel data. It then calls populateRecordingWithCommRecordingData,
 * which needs the signals already built, and after that loadConvertersFromRecordedConfigNoMDX.
 * With a simulated connection, sample times come from the trigger durations instead of a file. The
 * recording file is sought in the user's working directory, its archive subfolder, or another
 * user's folder of the same layout.
 */
package com.melbevan.fdt.application.datalogger.playback;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.fdt.application.core.Signal.GenericConverterProvider;
import com.melbevan.fdt.application.core.Signal.GenericConverterWrapper;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.application.datalogger.DataLoggerImpl;
import com.melbevan.fdt.comms.measurement.MeasurementHelper;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.datalogger.commands.RecordingCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.recording.Recording;
import com.melbevan.fdt.hmi.datalogger.recording.RecordingData;
import com.melbevan.fdt.hmi.tools.common.MultiSignal;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;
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
 * A Playback Recording Command Receiver that replaces the RecordingCommandReceiver in a live session mode.
 * Commands for retrieving playback recordings are processed here
 * @param <T> - Type
 */
public class PlaybackRecordingDataCommandReceiver<T> implements RecordingCommandReceiver {

    /** Logger */
    private static final Logger LOG = LoggerFactory.getLogger(PlaybackRecordingDataCommandReceiver.class);

	/**
	 * Supplies the application, the comms service that loads recorded configurations, and the
	 * comms converters used for non-generic signals.
	 */
	private DataLoggerImpl dataLogger;

    /** Vehicle configured signals */
    private List<? extends Signal> vcmmSignals = null;

    /**
     * Appended directly to the working directory string with a backslash, not File.separator, when
     * an archive recording is being played back.
     */
    private static final String ARCHIVE_PATH = "\\archive";

	/**
	 * Recording Playback Command Receiver
	 * @param dataLogger the RecordingDataLogger that this Recording Command Receiver has access to.
	 */
	public PlaybackRecordingDataCommandReceiver(DataLoggerImpl dataLogger) {
		this.dataLogger = dataLogger;
	}

    /**
     * Returns the user's setting for the folder where the recording files are stored.
     *
     * @return The directory.
     */
    @Override
    public String getRecordingDirectory() {

        // Stays empty if the user service throws, so callers then build paths from an empty
        // directory.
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
     * This retrieves the RecordingMetadata arriving from WebFDT and constructs a data recording with meta-data (preTrigger, postTrigger)
     * to be displayed as a live data recording.
     * @param recordingMetaVehicleFile dummy structure containg recording meta data and selected vehicle config. This is the same structure obtained from
     *     trigger mode when showing the prserved recordings summary display.
     * @return The Result from processing this command.
     */
    @Override
    public Recording getRecording(RecordingMetaVehicleFile recordingMetaVehicleFile) {
		// Start time for the total duration logged just before returning.
		long timeLog = System.currentTimeMillis();
        BusyScreen busyScreen = null;
        Recording recording = null;
        // When this is null, no recording is built, an error is logged and null is returned; the
        // busy screen is still shown and then closed.
        RecordingMetadata recordingMetadata = recordingMetaVehicleFile.getMetaData();
        try {
            // Show a "busy.."!
            busyScreen = new BusyScreen(dataLogger.getComplexToolApplication());
            // The finally block closes this screen even if a runtime exception escapes the loading
            // steps below.
            busyScreen.showBusyScreen(Translator.getMessage("datalogger.title"), Translator.getMessage("datalogger.busy.loadrecord"));

            RecordingData recordingData = new RecordingData();
            if (recordingMetadata != null) {
            	Map<Signal, SignalLiveDisplayConfiguration> signalConfigurations = recordingMetadata.getLiveDisplayConfiguration().getSignalLiveDisplayConfigurations();
            	recordingData.setSignalConfigurations(signalConfigurations);

                // Obtain the signal list
                Set<SignalId> signalIdSet = new HashSet<>();
                // Each signal key becomes a SignalId from its node address, name, id, lsb and msb;
                // the HashSet drops entries SignalId treats as equal, and the resulting list
                // follows the set's order, not the map's.
                for (Map.Entry<Signal, SignalLiveDisplayConfiguration> entry : signalConfigurations.entrySet()) {
                    Signal tempSignal = entry.getKey();
                    SignalId tempID = new SignalId(tempSignal.getNodeAddress(), tempSignal.getName(), tempSignal.getSignalId(), tempSignal.getLsb(), tempSignal.getMsb());
                    signalIdSet.add(tempID);
                }
                List<SignalId> signalIdList = new ArrayList<>(signalIdSet);
            	recordingData.setSignalIds(signalIdList);
            	List<MultiSignal> multiSignals = new ArrayList<MultiSignal>();
            	List<Signal> allSignalsList = new ArrayList<Signal>();

            	// Reads the same map again, so allSignalsList holds every signal key, including
            	// those whose SignalId was a duplicate above.
            	for (Map.Entry<Signal, SignalLiveDisplayConfiguration> entry : recordingMetadata.getLiveDisplayConfiguration().getSignalLiveDisplayConfigurations().entrySet()) {
            		 allSignalsList.add(entry.getKey());
                }

				for (Signal signal : allSignalsList) {
					Signal tempSignal = null;
					// Probe-node signals are wrapped as MMSignal so they carry a channel number
					// and measurement type taken from their converter's underlying signal; other
					// signals pass through unchanged.
					if (MeasurementHelper.isProbeNode(signal.getNodeAddress())) {
						MMSignal mmsign = new MMSignal(signal);
						SignalLiveDisplayConfiguration config = signalConfigurations.get(signal);
						// The lookup cannot miss, because the signal came from this same map's key
						// set.
						Converter<?> converter = config.getConverter();

						com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal converterSignal = null;
						// Casting through Object lets this instanceof compile whatever the static
						// relationship between Converter and CommsUnitConverterImpl is.
						if ((Object) converter instanceof CommsUnitConverterImpl) {
							CommsUnitConverterImpl commsUnitConverter =  (CommsUnitConverterImpl) (Object) converter;
							converterSignal = commsUnitConverter.getSignal();
						} else if (converter instanceof GenericConverterWrapper) {
							GenericConverterWrapper genericConverter = (GenericConverterWrapper)converter;
							converterSignal = genericConverter.getSignal();
						}
						// Only a MeasurementSignal provides channel data; for any other converter
						// signal the MMSignal keeps whatever channel values its constructor gave
						// it.
						if (converterSignal != null && converterSignal instanceof MeasurementSignal) {
							MeasurementSignal measureSig = (MeasurementSignal)converterSignal;
							int channelNumber;
							// On the main probe node the channel comes from the channel config's
							// ID; on any other probe node, or when no config exists, it is derived
							// from the node address.
							if (mmsign.getNodeAddress() == MeasurementHelper.getProbeNodeAddress() && measureSig.getChannelConfig() != null) {
								channelNumber = measureSig.getChannelConfig().getChannelID().getID();
							} else {
								channelNumber = MeasurementHelper.getChannelFromProbeNodeAddress(mmsign.getNodeAddress());
							}

							mmsign.setChannelNumber(channelNumber);
							if (measureSig.getChannelConfig() != null) {
								// The measurement type is set only when a channel config exists,
								// even if the channel number came from the node address.
								mmsign.setMeasurementType(measureSig.getChannelConfig().getMeasurementType());
							}
						}
						tempSignal = mmsign;
					} else {
						tempSignal = signal;
					}

					LOG.trace("Datalogger : Recording Playback ...loading MultiSignal for - " + tempSignal.getSignalId());
					MultiSignal multiSignal = new MultiSignal(tempSignal);
					multiSignals.add(multiSignal);
				}

                Stream stream = null;
				// The Recording is created before its sample times are known; recordingData is
				// still filled in below.
				recording = new Recording(multiSignals, recordingData);

                if (Common.checkFakeConnection()){
                    LOG.trace("Datalogger : Simulated Recording Playback...");
                    // Durations are multiplied into microseconds with the trigger at zero; for
                    // example a 5 s pre-trigger and 10 s post-trigger give a first sample at
                    // -5,000,000 and a last at 10,000,000.
                    int preTriggerDurationUs = recordingMetadata.getLiveDisplayConfiguration().getPreTriggerDuration() * 1000000;
                    int postTriggerDurationUS = recordingMetadata.getLiveDisplayConfiguration().getPostTriggerDuration() * 1000000;
                    //Todo: findout actual recording start timestamp
                    recordingData.setRecordStartTimeStamp(0);
                    recordingData.setRecordFirstSampleTime(-preTriggerDurationUs);
                    recordingData.setRecordLastSampleTime(postTriggerDurationUS);
                }
                else {
                    LOG.trace("Datalogger : Recording Playaback ...Lets set the recordingEvents...");
                    // Reads the comms configuration and capture file; on any failure inside, the
                    // recording is left without a stream.
                    populateRecordingWithCommRecordingData(recordingMetadata, recording);

                    stream = recording.getStream();

                    // Sample and start times are copied from the metadata only when a stream was
                    // attached; otherwise recordingData keeps the values it already held.
                    if (stream != null) {
                    	LiveDisplayConfiguration ldConfig = recordingMetadata.getLiveDisplayConfiguration();
                    	recordingData.setRecordFirstSampleTime(ldConfig.getFirstSampleTime());
                    	recordingData.setRecordLastSampleTime(ldConfig.getRecordingEndTime());
                    	recordingData.setRecordStartTimeStamp(ldConfig.getRecordingStartTime());
                    }

                }

				LOG.trace("Datalogger : Recording has been loaded.");
                
				long converterTimeLog = System.currentTimeMillis();

                // Timestamps are set now!!! We can assign converters.
                // Hopefully - this step creates the converters from the configs
                ListWrapper<Converter<?>> converters = loadConvertersFromRecordedConfigNoMDX(recordingMetadata, multiSignals);

                recording.setConvertersListWrapper(converters);
                LOG.debug("Converter Timing - " + (System.currentTimeMillis() - converterTimeLog));

            } else {
                LOG.error("Datalogger : Recording failed to load!");
            }

        } finally {
            // Close the busy screen.
            if (busyScreen != null) {
                busyScreen.closeBusyScreen();
            }
        }

		LOG.debug("GetRecording Timing - " + (System.currentTimeMillis() - timeLog));
        return recording;
    }

	/**
	 * Resolves the capture file for the metadata, loads it through the recorded comms
	 * configuration, and stores both the loaded buffer and a stream view on the recording. Every
	 * failure is logged and returns without touching the recording.
	 */
	private void populateRecordingWithCommRecordingData(RecordingMetadata recordingMetadata, Recording recording) {
		String configurationFileName = recordingMetadata.getCommsConfigurationFileName();

		LOG.trace("Datalogger : Loading Converters From RecordedConfig : {}", configurationFileName);

		String recordingDirectory = "";
		// The archive flag picks the folder and is also passed to the comms service so it knows
		// which kind of recording is loaded.
		if (PlaybackFileManagerEvent.isArchiveRecording()) {
			recordingDirectory = getRecordingDirectory() + ARCHIVE_PATH;
			dataLogger.getCommsService().isArchiveRecordingLoaded(true);
		} else {
			recordingDirectory = getRecordingDirectory();
			dataLogger.getCommsService().isArchiveRecordingLoaded(false);
		}

		/* Load the Recorded Configration. NOTE: This step must happen after
		        * the signals have been constructed! */
		RecordedConfiguration recordedConfiguration = dataLogger.getCommsService().getRecordedConfiguration(configurationFileName);
		// The configuration is fetched before the file name extension is checked, so a non-.dsav
		// name still triggers this lookup.
		if (recordedConfiguration == null) {
		    LOG.error("Datalogger : Could not read RecordedConfiguration : RecordedConfiguration returned null ");
		    return;
		}

		// Get the GlobalCapture file
		if (!configurationFileName.endsWith(".dsav")) {
		    LOG.error("Config File not found");
		    return;
		}

		// The capture file name is the description up to its first dot plus ".drec"; for example
		// "Run1.dsav" gives "Run1.drec", and a description with no dot is used whole.
		String recordingFile = recordingMetadata.getDescription().split("\\.")[0] + ".drec";

		File recordingfullDirectory = new File(recordingDirectory + File.separator + recordingFile);
		// When the file is not in the expected folder, another user's folder of the same layout is
		// tried; the path is kept as is if none has it.
		if (!recordingfullDirectory.exists()) {
			recordingDirectory = getRequiredUserFolderPath(recordingDirectory, recordingFile);
		}

		File globalCaptureFile = new File(recordingDirectory, recordingFile);
		com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.Recording restoredGlobalCaptureBuffer = null;
		// Load it!
		try {
		    // An IOException leaves the recording without comms data or stream, so getRecording
		    // skips setting the sample times.
		    restoredGlobalCaptureBuffer = recordedConfiguration.load(globalCaptureFile);
		    Stream stream = restoredGlobalCaptureBuffer.createStreamView();
		    // Set this one into the recording
		    recording.setCommsRecording(restoredGlobalCaptureBuffer);
		    recording.setStream(stream);

		} catch (IOException e) {
		    LOG.error("load record file exception: ", e);
		}
	}
	
	/**
	 * Returns the path with the current user's folder segment swapped for the first other user
	 * whose matching folder contains fileName, or the path unchanged if none does or the user
	 * service fails.
	 */
	private String getRequiredUserFolderPath(String path, String fileName) {
		String currentUser = "";
		CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		try {
			// Finds the first user whose id is a whole folder name in the path. The set's iteration
			// order decides ties. If no id matches, currentUser stays as initialised.
			for (ViewUserData user : (Set<ViewUserData>) (Set) commandInvoker.invoke(new GetUsers())) {
				if (userSegment(user.getId()).matcher(path).find()) {
					currentUser = user.getId();
					break;
				}
			}
			
			// The user list is fetched a second time; the current user is skipped, and the first
			// other user whose swapped folder holds the file wins, in set iteration order.
			for (ViewUserData user : (Set<ViewUserData>) (Set) commandInvoker.invoke(new GetUsers())) {
				if (!currentUser.equals(user.getId())) {
					// Only folder names in the path that equal currentUser are replaced.
					String recFolderName = userSegment(currentUser).matcher(path).replaceAll(Matcher.quoteReplacement(user.getId()));
					// Only existence is checked; the file is not opened here.
					File recordingfullName = new File (recFolderName + File.separator + fileName);
					if (recordingfullName.exists()) {
						path = recFolderName;
						break;
					}
				}
			}
		} catch (UserServiceException e) {
			LOG.error("UserServiceException: ", e);
		}
		return path;
	}

	private static Pattern userSegment(String userId) {
		// The lookbehind and lookahead accept only a slash, a backslash or the string's ends
		// around the quoted id; for example id "bob" matches in "C:\rec\bob\x" but not in
		// "C:\rec\bobby\x".
		return Pattern.compile("(?<![^\\\\/])" + Pattern.quote(userId) + "(?![^\\\\/])");
	}
	
    /**
     * Builds the converter list by pairing each MultiSignal with every configuration entry that
     * has the same signal id, so duplicated ids add several converters and unmatched signals add
     * none. Converters are appended in MultiSignal order.
     */
    private ListWrapper<Converter<?>> loadConvertersFromRecordedConfigNoMDX(RecordingMetadata recordingMetadata, List<MultiSignal> multiSignals) {

    	ListWrapper<Converter<?>> commsConverterListWrapper = new ListWrapper<Converter<?>>();

	for (MultiSignal multiSignal : multiSignals) {

		for (Map.Entry<Signal, SignalLiveDisplayConfiguration> entry : recordingMetadata.getLiveDisplayConfiguration()
				.getSignalLiveDisplayConfigurations().entrySet()) {
		
			// The item is the signal passed to the MultiSignal constructor, either the original
			// Signal or its MMSignal wrapper, so the cast holds for every entry built in
			// getRecording.
			Signal signal = (Signal) multiSignal.getMDLItem();
			
			if (signal.getSignalId().equals(entry.getKey().getSignalId())) {
				
				// The stored converter's type only picks the source: a generic converter is
				// created afresh from the provider, and any other kind is requested from the data
				// logger.
				if (entry.getValue().getConverter() instanceof GenericConverterWrapper){
					
					LOG.debug("Using Generic Converter for {}", signal.getSignalId());
					
					try {
						commsConverterListWrapper.add(GenericConverterProvider.getConverter(signal, dataLogger.getApplication()));
					} catch (MdlServiceException me) {
						LOG.error("Unable to load converter form MDL2", me);
						// On an MDL failure no converter is added for this signal, so the list can
						// be shorter than multiSignals; the error is logged, snapshotted and
						// stored as a medium-severity data error.
						AuthorLogUtil.createAuthorErrorLogSnapshot(dataLogger.getApplication(),
								"Cannot retrieve converter form MDL2 for : " + signal.getSignalId(), me);
						AuthorLogUtil.storeApplicationError(dataLogger.getApplication(),
								me, ApplicationState.DATA_ERROR, Severity.MEDIUM, ApplicationStateSubtype.MDL2);			
					}
					
				} else {
					
					LOG.debug("Using Comms Converter for {}", signal.getSignalId());
					commsConverterListWrapper.add(dataLogger.getConverter(signal));
				}
			}
		}
	}
	
	return commsConverterListWrapper;

    }

}
