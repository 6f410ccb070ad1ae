/*
 * Loads a saved CFR recording for playback. getRecording takes the metadata paired with a vehicle
 * file, builds a RecordingData and a MultiSignal list from its live display signal configurations,
 * and wraps both in a Recording. When the connection is not simulated, it asks the comms service
 * for the recorded configuration, loads the matching .crec capture file from the working directory
 * or its archive subfolder, and attaches the stream and sample times. It then builds one converter
 * per signal from the vehicle domain subfield. Archive state passes through static flags on
 * PlaybackFileManagerPopup, PlaybackFileManagerEvent and the comms service, reached through the
 * shared CFRRdUploadImpl.
 */
package com.melbevan.fdt.application.cfr.upload.playback;

import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.data.module.did.DidParameter;
import com.melbevan.dsp.domain.vehicle.data.module.did.NumericDidParameter;
import com.melbevan.dsp.domain.vehicle.module.did.Subfield;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.dsp.domain.vehicle.virtualnetwork.VirtualNetworkHelper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.fdt.application.cfr.upload.CFRRdUploadImpl;
import com.melbevan.fdt.application.core.Signal.GenericConverterWrapper;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.application.core.utils.RecordingMetadataHelper;
import com.melbevan.fdt.application.core.utils.UnitsConverter;
import com.melbevan.fdt.comms.GenericSignal;
import com.melbevan.fdt.comms.measurement.MeasurementHelper;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.datalogger.commands.CFRRecordingCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.recording.Recording;
import com.melbevan.fdt.hmi.datalogger.recording.RecordingData;
import com.melbevan.fdt.hmi.tools.common.MultiSignal;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerPopup;
import com.melbevan.fdt.runtime.dataAcquisition.core.config.RecordedConfiguration;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.cfg.RecordedConfigurationImpl;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.command.GetRecordingWorkingDirectory;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class implements CFRRecordingCommandReceiver to read data from a recorded
 * file for playback.
 *
 */
public class CFRRdPlaybackRecordingDataCommandReceiver<T> implements CFRRecordingCommandReceiver {

	/**
	 * Logger Instance
	 */
	private static final Logger LOG = LoggerFactory.getLogger(CFRPlaybackRecordingDataCommandReceiver.class);

	/**
	 * CFRRdUpload object
	 */
	private final CFRRdUploadImpl cfr;

	/**
	 * Suffix appended directly to the working directory with a backslash separator, so a working
	 * directory "rec" becomes "rec\archive".
	 */
	private static final String ARCHIVE_PATH = "\\archive";
	/**
	 * Description Constant to archive file
	 */
	private static final String ARCHIVE_DESCRIPTION = "archive file data";

	/**
	 * Constructor
	 *
	 * @param cfr {@link CFRRdUploadImpl} Object
	 */
	public CFRRdPlaybackRecordingDataCommandReceiver(final CFRRdUploadImpl cfr) {
		// Every comms service, application and busy screen owner used below is reached through
		// this instance, so it must be non-null before any method is called.
		this.cfr = cfr;
	}

	/**
	 * Metadata of an recording loaded
	 *
	 * @param recordingMetaVehicleFile -Object
	 * @return recording
	 */
	public Recording getRecording(final RecordingMetaVehicleFile recordingMetaVehicleFile) {

		// Kept outside the try so the finally block can close the screen; it stays null if the
		// BusyScreen constructor throws, which is why the close is guarded.
		BusyScreen busyScreen = null;
		// Stays null and is returned as null when the vehicle file carries no metadata.
		Recording recording = null;
		RecordingMetadata recordingMetadata = recordingMetaVehicleFile.getMetaData();

		//set initial the flag to false
		PlaybackFileManagerPopup.isArchiveRecordingLoaded(false);

		try {
			busyScreen = new BusyScreen(cfr.getComplexToolApplication());

			// Show a busy screen
			busyScreen.showBusyScreen(Translator.getMessage("cfr.title"),
					Translator.getMessage("datalogger.busy.loadrecord"));

			RecordingData recordingData = new RecordingData();
			// Without metadata nothing is built; only an error is logged and null is returned.
			if (recordingMetadata != null) {
				Map<Signal, SignalLiveDisplayConfiguration> signalConfigurations = recordingMetadata.getLiveDisplayConfiguration()
						.getSignalLiveDisplayConfigurations();
				recordingData.setSignalConfigurations(signalConfigurations);

				// Fills the signal ids on recordingData as a side effect, so it must run before
				// the Recording is created from recordingData.
				List<MultiSignal> multiSignals = setSignals(recordingMetadata, recordingData, signalConfigurations);

				// Create a new recording with the signals and data inside
				recording = new Recording(multiSignals, recordingData);

				// Needs the Recording object because it attaches the comms stream to it before
				// reading sample times.
				setRecordingEvents(recording, recordingMetadata, recordingData);

				LOG.trace("CFR : Recording has been loaded.");

				// The null check comes first because equals is called on the description itself;
				// only the exact text "archive file data" sets the flag.
				if (recordingMetaVehicleFile.getVehicleFile().getDescription() != null
						&& recordingMetaVehicleFile.getVehicleFile().getDescription().equals(ARCHIVE_DESCRIPTION)) {
					PlaybackFileManagerPopup.isArchiveRecordingLoaded(true);
				}
				// Converters are built from the filtered multiSignals, so probe signals skipped in
				// setSignals get no converter.
				ListWrapper<Converter<?>> converters = loadConvertersFromRecordedConfig(recordingMetadata, multiSignals);
				recording.setConvertersListWrapper(converters);

			} else {
				LOG.error("CFR : Recording failed to load!");
			}

		} finally {
			// Runs whether loading succeeds or throws, so the busy screen never stays open after
			// this method ends.
			if (busyScreen != null) {
				busyScreen.closeBusyScreen();
			}
		}

		return recording;
	}

	private void setRecordingEvents(final Recording recording, final RecordingMetadata recordingMetadata, final RecordingData recordingData) {
		// Stays null in simulated mode; in real mode it is read back after
		// populateRecordingWithCommRecordingData.
		Stream stream = null;
		// when faking the recording, derive the sample window from the trigger durations
		if (Common.checkFakeConnection()) {

			LOG.trace("CFR : Simulated Recording Playback...");

			// The trigger durations are multiplied by one million to get the microsecond values
			// the names ask for, e.g. a pre-trigger of 5 gives 5000000 and a first sample time of
			// -5000000, with the trigger at time 0.
			int preTriggerDurationUs = recordingMetadata.getLiveDisplayConfiguration().getPreTriggerDuration() * 1000000;
			int postTriggerDurationUS = recordingMetadata.getLiveDisplayConfiguration().getPostTriggerDuration() * 1000000;

			recordingData.setRecordStartTimeStamp(0L);
			recordingData.setRecordFirstSampleTime(-preTriggerDurationUs);
			recordingData.setRecordLastSampleTime(postTriggerDurationUS);

		} else {

			LOG.trace("CFR : Recording Playaback ...Lets set the recordingEvents...");

			// Populate the recording with comms data so that its stream is available
			populateRecordingWithCommRecordingData(recordingMetadata, recording);

			stream = recording.getStream();

			// If the capture file failed to load, the sample times and start timestamp are left
			// unset.
			if (stream != null) {

				LiveDisplayConfiguration ldConfig = recordingMetadata.getLiveDisplayConfiguration();

				recordingData.setRecordFirstSampleTime(ldConfig.getFirstSampleTime());
				recordingData.setRecordLastSampleTime(ldConfig.getRecordingEndTime());
				recordingData.setRecordStartTimeStamp(ldConfig.getRecordingStartTime());
			}

		}
	}

	private List<MultiSignal> setSignals(final RecordingMetadata recordingMetadata, final RecordingData recordingData,
			final Map<Signal, SignalLiveDisplayConfiguration> signalConfigurations) {
		// To get the list of signalIds we can just loop through the signal
		// configurations for the RecordingData
		Set<SignalId> signalIdSet = new HashSet<SignalId>();
		// Each key is turned into a SignalId with its lsb and msb; the HashSet drops keys whose
		// SignalIds compare equal, and the list built from it has no defined order.
		for (Map.Entry<Signal, SignalLiveDisplayConfiguration> entry : signalConfigurations.entrySet()) {
			Signal tempSignal = entry.getKey();
			//Adding lsb and msb values
			SignalId tempID = new SignalId(tempSignal.getNodeAddress(), tempSignal.getName(), tempSignal.getSignalId(), tempSignal.getLsb(),
					tempSignal.getMsb());
			signalIdSet.add(tempID);
		}
		// This id list still includes probe signals, unlike the MultiSignal list built below.
		List<SignalId> signalIdList = new ArrayList<SignalId>(signalIdSet);

		//now set the list of SignalId in the Recording object
		recordingData.setSignalIds(signalIdList);

		List<MultiSignal> multiSignals = new ArrayList<MultiSignal>();
		List<Signal> allSignalsList = new ArrayList<Signal>();
		// Reads the same signal configuration map a second time, from the metadata, to collect
		// every signal before filtering.
		for (Map.Entry<Signal, SignalLiveDisplayConfiguration> entry : recordingMetadata.getLiveDisplayConfiguration()
				.getSignalLiveDisplayConfigurations().entrySet()) {
			allSignalsList.add(entry.getKey());
		}
		for (Signal signal : allSignalsList) {

			Signal tempSignal = null;
			MultiSignal multiSignal;

			// skip adding any signal that was recorded from the probe.
			if (MeasurementHelper.getProbeNodeAddress() == signal.getNodeAddress()) {
				continue;
			} else {
				tempSignal = signal;
			}

			LOG.trace("CFR : Recording Playback ...loading MultiSignal for - " + tempSignal.getSignalId());
			multiSignal = new MultiSignal(tempSignal);
			// add the multi-signal to the list
			multiSignals.add(multiSignal);
		}

		return multiSignals;
	}

	/**
	 * Gets the recording working directory.
	 *
	 * @return recordingDir
	 */
	public String getRecordingDirectory() {
		String recordingDir = "";
		// On a UserServiceException the error is logged and an empty string is returned, so
		// callers build paths from an empty directory.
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
	 * Populates recording configurations
	 *
	 * @param recordingMetadata         {@link RecordingMetadata} object
	 * @param recording                 {@link Recording} object
	 */
	private void populateRecordingWithCommRecordingData(final RecordingMetadata recordingMetadata, final Recording recording) {

		String configurationFileName = recordingMetadata.getCommsConfigurationFileName();

		LOG.trace("Datalogger : Loading Converters From RecordedConfig : " + configurationFileName);

		// The generic toolbox flag is only ever switched on here; when inactive the comms service
		// is left as it was.
		if (RecordingMetadataHelper.isGenericToolBoxActivated()) {
			cfr.getCommsService().isGenericToolboxActivated(true);
		}

		// Also sets the comms service archive flag, and this happens before the recorded
		// configuration is requested.
		String recordingDir = checkArchiveLoaded();

		RecordedConfiguration recordedConfiguration = cfr.getCommsService().getRecordedConfiguration(configurationFileName);

		// The stream is set up only when a configuration comes back and its file name ends with
		// ".csav"; otherwise the recording is left without a stream.
		if (recordedConfiguration != null) {
			if (!configurationFileName.endsWith(".csav")) {
					LOG.error("Config File not found");
					return;
			}
			setStream(recordingMetadata, recording, recordingDir, recordedConfiguration);
		} else {
			LOG.error("Datalogger : Could not read RecordedConfiguration : RecordedConfiguration returned null ");
		}

	}

	/**
	 * Sets Stream for recording
	 *
	 * @param recordingMetadata         {@link RecordingMetadata}
	 * @param recording                 {@link Recording} object
	 * @param recordingDir              {@link String} recordingDir
	 * @param recordedConfiguration     {@link RecordedConfiguration} object
	 */
	private void setStream(final RecordingMetadata recordingMetadata, final Recording recording, final String recordingDir,
			final RecordedConfiguration recordedConfiguration) {

		// Keeps the recording file name up to its first dot and adds ".crec", so "run.01.dat"
		// becomes "run.crec".
		String recordingFile = recordingMetadata.getRecordingFileName().split("\\.")[0] + ".crec";
		File globalCaptureFile = new File(recordingDir, recordingFile);
		com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.Recording restoredGlobalCaptureBuffer = null;
		try {
			// On IOException nothing is set on the recording, so setRecordingEvents later finds a
			// null stream.
			restoredGlobalCaptureBuffer = recordedConfiguration.load(globalCaptureFile);
			Stream stream = restoredGlobalCaptureBuffer.createStreamView();
			// Both the raw comms recording and the stream view created from it are kept on the UI
			// recording.
			recording.setCommsRecording(restoredGlobalCaptureBuffer);
			recording.setStream(stream);
		} catch (IOException e) {
			LOG.error("load record file exception: ", e);
		}

	}

	/**
	 * Method is used to check archive is loaded or not.
	 *
	 * @return recordingDirectory
	 */
	private String checkArchiveLoaded() {
		String recordingDir;
		// The directory choice follows the PlaybackFileManagerEvent archive flag, not the
		// description check in getRecording.
		if (PlaybackFileManagerEvent.isArchiveRecording()) {
			recordingDir = getRecordingDirectory() + ARCHIVE_PATH;
			cfr.getCommsService().isArchiveRecordingLoaded(true);
		} else {
			recordingDir = getRecordingDirectory();
			cfr.getCommsService().isArchiveRecordingLoaded(false);
		}
		return recordingDir;
	}

	/**
	 * Loads converters for new playback comms recording file.
	 *
	 * @param recordingMetadata Recording Metadata
	 * @param multiSignals      Signals added to recording
	 * @return ListWrapper<Converter<?>>
	 */
	private ListWrapper<Converter<?>> loadConvertersFromRecordedConfig(final RecordingMetadata recordingMetadata, final List<MultiSignal> multiSignals) {

		ListWrapper<Converter<?>> commsConverterListWrapper = new ListWrapper<Converter<?>>();
		String configurationFileName = recordingMetadata.getCommsConfigurationFileName();

		LOG.trace("Datalogger : Loading Converters From RecordedConfig : " + configurationFileName);

		// Fetched again here instead of reusing the one from
		// populateRecordingWithCommRecordingData, and it also runs in simulated mode.
		RecordedConfiguration recordedConfiguration = cfr.getCommsService().getRecordedConfiguration(configurationFileName);
		// A null result also fails this instanceof test and falls into the error branch, leaving
		// the wrapper empty.
		if (recordedConfiguration instanceof RecordedConfigurationImpl) {
			for (MultiSignal multiSignal : multiSignals) {
				// Each signal is handled on its own, so one failing signal does not stop
				// converters for the rest.
				addConverterForSignal(commsConverterListWrapper, multiSignal);
			}
		} else {
			LOG.error("Datalogger : Could not read RecordedConfiguration : RecordedConfiguration returned null ");
		}
		return commsConverterListWrapper;
	}

	/**
	 * Adds parameter converter
	 *
	 * @param commsConverterListWrapper {@link ListWrapper<Converter<?>>}
	 * @param multiSignal               {@link MultiSignal}
	 */
	private void addConverterForSignal(final ListWrapper<Converter<?>> commsConverterListWrapper, final MultiSignal multiSignal) {
		try {
			// Only Signal items get a converter; any other MDL item is passed over silently.
			if (multiSignal.getMDLItem() instanceof Signal) {
				Signal signal = (Signal) multiSignal.getMDLItem();
				GenericSignal genricSignal = new GenericSignal(signal.getNodeAddress(), signal.getSignalId(), signal.getName(), signal.getLsb(),
						signal.getMsb(), null);

				// Need to setup the correct Spec so that getSignalSubfield will return the correct signal subfield.
				VirtualNetworkHelper.getDidProviderObject().setSpec(signal.getSpec());

				try {
					Subfield vehicleDomainSubfieldForSignal = getVehicleDomainSubfieldForSignal(signal);
					// The unit converter may be null when the subfield converter is not numeric.
					commsConverterListWrapper.add(new GenericConverterWrapper(vehicleDomainSubfieldForSignal,
							createUnitConverter(vehicleDomainSubfieldForSignal), genricSignal));
				} finally {
					VirtualNetworkHelper.getDidProviderObject().setSpec(null);
				}
			}
		} catch (RuntimeException | ComplexToolException e) {
			// Lookup and construction failures are logged and that signal gets no entry in the
			// wrapper.
			LOG.error("Datalogger : getConverterFromRecordedConfig failed", e);
		}
	}

	/**
	 * Gets Unit converter for the sub field
	 *
	 * @param sf Subfield
	 * @return {@link UnitsConverter}
	 */
	private UnitsConverter createUnitConverter(final Subfield sf) {
		DidParameter converter = sf.getConverter();
		// Only numeric DID parameters carry a unit; for any other converter type, including null,
		// no units converter is made.
		if (converter instanceof NumericDidParameter) {
			String unitString = ((NumericDidParameter) converter).getUnit();

			return new UnitsConverter(unitString);
		} else {
			return null;
		}
	}

	/**
	 * Gets the Subfield for a signal
	 *
	 * @param signal the signal
	 * @return a Subfield object
	 * @throws ComplexToolException if command failed.
	 */
	private Subfield getVehicleDomainSubfieldForSignal(final Signal signal) throws ComplexToolException {
		ServiceProcessor service = ServiceHelper.getService(ServiceProcessor.class);
		// Resolved through the ServiceProcessor service and depends on the DID provider spec set
		// by the caller.
		return service.getSignalSubfield(signal, cfr.getComplexToolApplication().getApplication());
	}

}
