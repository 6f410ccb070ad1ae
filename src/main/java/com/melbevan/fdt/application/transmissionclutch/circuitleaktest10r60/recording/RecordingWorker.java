/*
 * Runs one manual live-data recording for the 10R60 clutch leak test on a background thread, then
 * writes the files and metadata that describe it. start launches run on a new thread. That thread
 * disables triggers and starts a session recording, and when a PVT signal exists it also starts a
 * manual measurement capture. On a real connection, stop clears the pre-trigger buffer and cancels
 * the live recording; in every case it then interrupts and joins the thread. The thread, the live
 * recording and the injected clutch implementation are the state these methods share. After stop,
 * the caller saves metadata: saveRecordingMetadata copies the comms config into a .sav file,
 * writes JSON with Jackson mix-ins that hide resolver and cache fields, and then closes the
 * session's recordings, while saveSimulatedRecordingMetadata only registers metadata for a fake
 * connection.
 */
package com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60.recording;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreType;
import com.melbevan.etis.runtime.mdx.MdxObject;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolver;
import com.melbevan.etis.runtime.services.measurement.core.utils.TimeUnits;
import com.melbevan.etis.runtime.services.vehicle.comms.core.Time;
import com.melbevan.etis.runtime.services.vehicle.comms.servicelet.odx.Odx;
import com.melbevan.etis.runtime.services.vehicle.comms.servicelet.odx.OdxService;
import com.melbevan.etis.vehicle.beans.Vin;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.RecordingMetadataHelper;
import com.melbevan.fdt.hmi.transmissionclutch.common.ITransmissionClutchLeakTestAbstractImpl;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60.helpers.TransmissionClutchLeakTest10R60Helper;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.tools.common.recording.RecordingUtils;
import com.melbevan.fdt.hmi.transmissionclutch.common.helper.LiveDisplaySignalConfig;
import com.melbevan.fdt.mdx.pojo.impl.AbstractMdxObject;
import com.melbevan.fdt.mdx.pojo.impl.AsciiParametersImpl;
import com.melbevan.fdt.mdx.pojo.impl.BcdParametersImpl;
import com.melbevan.fdt.mdx.pojo.impl.DataDefinitionImpl;
import com.melbevan.fdt.mdx.pojo.impl.DidImpl;
import com.melbevan.fdt.mdx.pojo.impl.EnumMemberImpl;
import com.melbevan.fdt.mdx.pojo.impl.EnumeratedParametersImpl;
import com.melbevan.fdt.mdx.pojo.impl.NumericParametersImpl;
import com.melbevan.fdt.mdx.pojo.impl.NumericRangesImpl;
import com.melbevan.fdt.mdx.pojo.impl.ResolutionImpl;
import com.melbevan.fdt.mdx.pojo.impl.SubFieldImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.LiveRecording;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.Recording;
import com.melbevan.fdt.runtime.dataAcquisition.core.exception.NoSuchRecordingException;
import com.melbevan.fdt.runtime.dataAcquisition.core.exception.RecordingStoppedException;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.CommsSignalImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.channel.ChannelConfigurationImpl;
import com.melbevan.otx.services.user.command.GetRecordingWorkingDirectory;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.fdt.hmi.transmissionclutch.common.strategy.DetermineTransmissionClutchExecStrategy;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.measure.Quantity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tec.units.ri.quantity.NumberQuantity;

/**
 * One worker serves one recording request: the receiver creates a new instance for each record
 * call and drops it after stop or stopRecord.
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class RecordingWorker implements Runnable {
	private static final transient Logger LOG = LoggerFactory.getLogger(RecordingWorker.class);

	/**
	 * Null when idle; set by start and cleared by stop, so isRecording only reports a thread that
	 * is still running.
	 */
	private Thread thread = null;
	private ITransmissionClutchLeakTestAbstractImpl transmissionClutchImpl;
	/**
	 * Assigned by doManualRecording on the worker thread and read by stop on the caller's thread;
	 * stop cancels and clears it only while it is still live.
	 */
	private LiveRecording liveRecording = null;
	private LiveDisplayConfiguration liveDisplayConfiguration;
	private TransmissionClutchLeakTest10R60Helper helper;

	public RecordingWorker(ITransmissionClutchLeakTestAbstractImpl transmissionClutchImpl,
			LiveDisplayConfiguration liveDisplayConfiguration) {
		this.transmissionClutchImpl = transmissionClutchImpl;
		this.liveDisplayConfiguration = liveDisplayConfiguration;
	}

	/**
	 * Does nothing while the current thread is alive, so repeated calls never start a second
	 * recording; a thread that has finished is discarded first, so the worker can be started
	 * again.
	 */
	public void start() {

		if (thread != null && !thread.isAlive()) {
			thread = null;
		}

		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	/**
	 * On a fake connection no session recording exists, so only the thread is stopped. Otherwise
	 * the pre-trigger buffer is cleared before the cancel. A failure in either step is logged and
	 * does not prevent the thread from being interrupted and joined below.
	 */
	public void stop() {
		if (!Common.checkFakeConnection()) {
			try {
				// cancel recording here
				clearPretriggerDataAfterRecording();
				if (liveRecording != null && liveRecording.isLive()) {
					String logMsg = "TransmissionClutchLeakTest 10R60: Attempting to manually stop current live recording : {}"
							+ liveRecording.getName();
					LOG.trace(logMsg);
					AuthorLogUtil.createAuthorLogInfo(transmissionClutchImpl.getApplication(), logMsg);

					liveRecording.cancel();

					logMsg = "TransmissionClutchLeakTest 10R60: Live recording stopped...";
					LOG.trace(logMsg);
					AuthorLogUtil.createAuthorLogInfo(transmissionClutchImpl.getApplication(), logMsg);

					liveRecording = null;
				}
			} catch (IOException | IllegalStateException | RecordingStoppedException | NoSuchRecordingException e) {
				LOG.error("TransmissionClutchLeakTest 10R60: Couldnt stop the recording session....", e);
				AuthorLogUtil.createAuthorErrorLogSnapshot(transmissionClutchImpl.getApplication(),
						"TransmissionClutchLeakTest 10R60: Couldnt stop the recording session....", e);
			}
		}

		if (thread != null && thread.isAlive()) {
			thread.interrupt();

			try {
				// join blocks the caller until run returns; an interrupt during the wait is
				// swallowed and the reference is still cleared.
				thread.join();
			} catch (InterruptedException e) {
			}
		}
		thread = null;
	}

	/**
	 * Skipped when the implementation has no session, so calling stop before any session was
	 * opened does not dereference null.
	 */
	private void clearPretriggerDataAfterRecording() throws IOException {

		// Delete the pre-trigger buffered data so that the next recording does not
		// overlap with it.
		if (null != transmissionClutchImpl.getSession()) {
			LOG.info(
					"TransmissionClutchLeakTest 10R60: Clearing pretrigger buffer to prevent recording overlap...");
			AuthorLogUtil.createAuthorLogInfo(transmissionClutchImpl.getApplication(),
					"TransmissionClutchLeakTest 10R60: Clearing pretrigger buffer to prevent recording overlap...");

			transmissionClutchImpl.getSession().clearPretriggerBuffer();
		}
	}

	/**
	 * Reports the worker thread, not the session recording, which is why stop checks liveRecording
	 * separately from the thread.
	 */
	public boolean isRecording() {
		return (thread != null) && (thread.isAlive());
	}

	@Override
	public void run() {

		// Start a manual test here.
		doManualRecording();

		LOG.trace("TransmissionClutchLeakTest 10R60: Recording thread ended.");
		AuthorLogUtil.createAuthorLogInfo(transmissionClutchImpl.getApplication(),
				"TransmissionClutchLeakTest 10R60: Recording thread ended.");
	}

	/**
	 * Any exception ends the attempt with only a log entry, so run still finishes normally and the
	 * caller is not told of the failure.
	 */
	private void doManualRecording() {
		try {
			String recordingFileName = TransmissionClutchLeakTest10R60Helper.getNextRecordingName();
			// Add the file name to recording paths so that it
			// shows up in Live display
			transmissionClutchImpl.setRecordingFilesList(recordingFileName);

			// The configured durations are scaled by 1000 into milliseconds; for example, playback
			// 30 and pre-trigger 10 give 30000 ms and 10000 ms.
			long playbackDurationMs = liveDisplayConfiguration.getPlaybackDuration() * 1000L;
			long preTriggerDurationMs = liveDisplayConfiguration.getPreTriggerDuration() * 1000L;
			String logMsg = "";
			logMsg = "TransmissionClutchLeakTest 10R60: Session recording playbackduration: " + playbackDurationMs
					+ "preTriggerDuration: " + preTriggerDurationMs;
			LOG.trace(logMsg);
			AuthorLogUtil.createAuthorLogInfo(transmissionClutchImpl.getApplication(), logMsg);

			logMsg = "TransmissionClutchLeakTest 10R60:  Starting recording  name {}:" + recordingFileName;
			LOG.debug(logMsg);
			AuthorLogUtil.createAuthorLogInfo(transmissionClutchImpl.getApplication(), logMsg);

			logMsg = "TransmissionClutchLeakTest 10R60: Disabling all triggers...";
			LOG.trace(logMsg);
			AuthorLogUtil.createAuthorLogInfo(transmissionClutchImpl.getApplication(), logMsg);

			// disable all triggers before starting manual recording.
			transmissionClutchImpl.getSession().setTriggerEnabled(false);

			// The record command gets the span that remains after the pre-trigger part, starting
			// at the current wall-clock time; with the numbers above that is 30000 − 10000 = 20000
			// ms.
			liveRecording = transmissionClutchImpl.getSession().record(recordingFileName, System.currentTimeMillis(),
					// Create the record command setting the pre-trigger duration
					new Time(playbackDurationMs - preTriggerDurationMs, TimeUnit.MILLISECONDS));

			// Don't start recording on condition of trigger
			if (transmissionClutchImpl.getSignalProvider().getPvtSignal() != null) {
				// With a PVT signal present, auto recording on trigger is turned off, and the
				// capture time is set to the whole playback duration (30000 ms above) rather than
				// the reduced record span, before the capture is started.
				transmissionClutchImpl.getSession().setAutoRecordOnTrigger(false);
				transmissionClutchImpl.getSession().getConfiguration().setMeasurementCaptureTime(
						NumberQuantity.of(playbackDurationMs, TimeUnits.Time_ms));
				transmissionClutchImpl.getSession().manualMeasurementCapture();

				// The capture time is read back and converted to whole seconds for the log, so
				// 30000 ms is logged as 30.
				logMsg = "TransmissionClutchLeakTest 10R60: VCMM manualMeasurementCapture() called! [Duration : {} S]"
						+ transmissionClutchImpl.getSession().getConfiguration().getMeasurementCaptureTime()
								.to(TimeUnits.Time_s).getValue().longValue();
				LOG.info(logMsg);
				AuthorLogUtil.createAuthorLogInfo(transmissionClutchImpl.getApplication(), logMsg);
			}
		} catch (IOException e1) {
			LOG.error("TransmissionClutchLeakTest 10R60: dlManualRecording failed", e1);
			AuthorLogUtil.createAuthorErrorLogSnapshot(transmissionClutchImpl.getApplication(),
					"TransmissionClutchLeakTest : dlManualRecording failed", e1);
		} catch (Exception e2) {
			LOG.error("TransmissionClutchLeakTest 10R60: dlManualRecording failed due to an exception ", e2);
			AuthorLogUtil.createAuthorErrorLogSnapshot(transmissionClutchImpl.getApplication(),
					"TransmissionClutchLeakTest : dlManualRecording failed due to an exception ", e2);
		}
	}

	
	/**
	 * Used on fake connections instead of saveRecordingMetadata: no files are copied or closed.
	 * The metadata gets a generated name built from "dl-rec-fake-" and the VIN, and keeps the raw
	 * config name, or an empty string when the comms service returns null.
	 */
	public RecordingMetadata saveSimulatedRecordingMetadata(LiveDisplayConfiguration liveDisplayConfig) {

		// Expects a current vehicle with a VIN; a null at either step throws before anything is
		// saved.
		VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
		Vin vin = vehicleData.getVehicle().getVin();
		Date recordingDate = new Date();
		String savedConfig = transmissionClutchImpl.getCommsService()
				.retrieveCurrentConfiguration() != null ? transmissionClutchImpl.getCommsService()
						.retrieveCurrentConfiguration() : "";
		String recordingFilename = Common.generateRecordingFilename("dl-rec-fake" + "-" + vin.getVin() + "-");

		List<com.melbevan.otx.services.vehicle.model.System> systemsList = transmissionClutchImpl.getModulesAndSystems()
				.getSystems();

		RecordingMetadata recordingMetadata = new RecordingMetadata(recordingDate, liveDisplayConfig, vin, savedConfig,
				systemsList, recordingFilename);

		// save simulated recording meta data
		RecordingUtils.addSimulatedRecordingMetadata(recordingMetadata);
		return recordingMetadata;
	}

	/**
	 * The metadata refers to <recordingFilename>.<prefix>sav and .<prefix>json, where <prefix> is
	 * the extension prefix of the running tool's type; the .json name is also where the metadata is
	 * saved.
	 */
	public RecordingMetadata saveRecordingMetadata(String recordingFilename, LiveDisplayConfiguration liveDisplayConfig)
			throws VehicleServiceException {

		VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
		Vin vin = vehicleData.getVehicle().getVin();
		Date recordingDate = new Date();
		// The live config name is used only as the copy source; the metadata stores the derived
		// names instead. For example, recordingFilename "rec1" with prefix "t" gives "rec1.tsav"
		// and "rec1.tjson".
		String savedConfig = transmissionClutchImpl.getCommsService().retrieveCurrentConfiguration() != null
				? transmissionClutchImpl.getCommsService().retrieveCurrentConfiguration()
				: "";
		String savedConfigForRecording = recordingFilename + "."
				+ DetermineTransmissionClutchExecStrategy.getStrategy().getToolType().getExtensionPrefix() + "sav";
		String metaDataFileName = recordingFilename + "." + DetermineTransmissionClutchExecStrategy.getStrategy().getToolType().getExtensionPrefix()
				+ "json";

		List<com.melbevan.otx.services.vehicle.model.System> systemsList = transmissionClutchImpl.getModulesAndSystems()
				.getSystems();

		RecordingMetadata recordingMetadata = new RecordingMetadata(recordingDate, liveDisplayConfig, vin,
				savedConfigForRecording, systemsList, metaDataFileName);

		// A failed copy only produces a log entry; the metadata is still written and the
		// recordings are still closed.
		try {
			// create tsav file
			createTsavFile(recordingFilename, getRecordingFolder(), savedConfig);
		} catch (IOException e) {
			LOG.error("Error writing file {}", e.getMessage());
			AuthorLogUtil.createAuthorErrorLogSnapshot(transmissionClutchImpl.getApplication(),
					"Error writing file {}", e);
		}

		// Jackson mix-ins: each key class is serialized as if it carried the @JsonIgnore
		// annotations of its paired class, which keeps resolver back-references, caches and ODX
		// parents out of the saved JSON.
		Map<Class<?>, Class<?>> mixInsMap = new HashMap<>();
		mixInsMap.put(DidImpl.class, LiveDisplaySignalConfig.RndDidImplIgnore.class);
		mixInsMap.put(SubFieldImpl.class, LiveDisplaySignalConfig.RndSubFieldImplIgnore.class);
		mixInsMap.put(DataDefinitionImpl.class, LiveDisplaySignalConfig.RndDataDefinitionImplIgnore.class);
		mixInsMap.put(NumericParametersImpl.class, LiveDisplaySignalConfig.RndNumericImplIgnore.class);
		mixInsMap.put(EnumeratedParametersImpl.class, LiveDisplaySignalConfig.RndEnumeratedImplIgnore.class);
		mixInsMap.put(AsciiParametersImpl.class, LiveDisplaySignalConfig.RndAsciiImplIgnore.class);
		mixInsMap.put(BcdParametersImpl.class, LiveDisplaySignalConfig.RndBcdImplIgnore.class);
		mixInsMap.put(ResolutionImpl.class, LiveDisplaySignalConfig.RndResolutionImplIgnore.class);
		mixInsMap.put(EnumMemberImpl.class, LiveDisplaySignalConfig.RndEnumMemberImplIgnore.class);
		mixInsMap.put(NumericRangesImpl.class, LiveDisplaySignalConfig.RndNumericRangesImplIgnore.class);

		// These mix-ins are declared below; Jackson matches their fields to the target class by
		// name, so a field renamed in a target class is no longer ignored.
		mixInsMap.put(OdxService.class, OdxServiceIgnore.class);
		mixInsMap.put(MdxResolver.class, MdxResolverIgnore.class);
		mixInsMap.put(CommsSignalImpl.class, CommsSignalImplIgnore.class);
		mixInsMap.put(ChannelConfigurationImpl.class, ChannelConfigurationImplIgnore.class);
		mixInsMap.put(AbstractMdxObject.class, AbstractMdxObjectIgnore.class);

		// Build the list of files belonging to this recording
		addRecordingInfo(vin, recordingFilename);

		// save meta data
		RecordingMetadataHelper.saveMetadata(metaDataFileName, recordingMetadata, mixInsMap);

		// Close recordings
		try {
			// Closes every recording of the current session, not only the one this worker started;
			// the first IOException ends the loop and is logged.
			for (Recording rec : transmissionClutchImpl.getSession().getRecordingsFromCurrentSession()) {
				rec.close();
			}
		} catch (IOException e) {
			LOG.error("Error closing recording" + e.getMessage());
			AuthorLogUtil.createAuthorErrorLogSnapshot(transmissionClutchImpl.getApplication(), "Error closing recording",
					e);
		}

		return recordingMetadata;
	}

	/**
	 * Returns recording working Directory
	 * 
	 * @return path of the recording working directory
	 *
	 */
	private String getRecordingFolder() {
		// Relies on the command returning a File; any other result throws ClassCastException.
		File recordingPath = CommandUtil.invokeCommand(new GetRecordingWorkingDirectory());
		return recordingPath.getPath();
	}

	@SuppressFBWarnings("UC_USELESS_OBJECT")
	private void addRecordingInfo(Vin vin, String recordingFilename) {

		String recordingFolder = getRecordingFolder();
		List<File> recordingFiles = new ArrayList<>();

		File metaDataFile = new File(recordingFolder + "/" + recordingFilename + "."
				+ DetermineTransmissionClutchExecStrategy.getStrategy().getToolType().getExtensionPrefix() + "json");
		File configFile = new File(recordingFolder + "/" + recordingFilename + "."
				+ DetermineTransmissionClutchExecStrategy.getStrategy().getToolType().getExtensionPrefix() + "sav");// tsav
																				   // file
		File recFile = new File(recordingFolder + "/" + recordingFilename + "."
				+ DetermineTransmissionClutchExecStrategy.getStrategy().getToolType().getExtensionPrefix() + "rec"); // rec
																					// file
		File tirecFile = new File(recordingFolder + "/" + recordingFilename + "."
				+ DetermineTransmissionClutchExecStrategy.getStrategy().getToolType().getExtensionPrefix() + "irec");// tirec
																				   // file
		File tinfoFile = new File(recordingFolder + "/" + recordingFilename + "."
				+ DetermineTransmissionClutchExecStrategy.getStrategy().getToolType().getExtensionPrefix() + "info");// tinfo
																				   // file

		recordingFiles.add(metaDataFile);
		recordingFiles.add(configFile);
		recordingFiles.add(recFile);
		recordingFiles.add(tirecFile);
		recordingFiles.add(tinfoFile);
	}

	/**
	 * Clean up the recording object
	 */
	public void clearObjects() {
		// After this call the worker must not be stopped or used to save metadata, because those
		// paths dereference transmissionClutchImpl.
		helper = null;
		liveDisplayConfiguration = null;
		liveRecording = null;
		transmissionClutchImpl = null;
	}

	/**
	 * Copies recordingFolder/configFileName byte for byte to
	 * recordingFolder/<recordingFilename>.<prefix>sav, overwriting any existing file;
	 * try-with-resources closes both streams, and any IOException is logged here rather than
	 * rethrown.
	 */
	private void createTsavFile(String recordingFilename, String recordingFolder, String configFileName)
			throws IOException {
		String inputConfigFile = recordingFolder + "/" + configFileName;
		String outConfigFile = recordingFolder + "/" + recordingFilename + "."
				+ DetermineTransmissionClutchExecStrategy.getStrategy().getToolType().getExtensionPrefix() + "sav";
		try (FileInputStream inputStream = new FileInputStream(new File(inputConfigFile));
				FileOutputStream outputStream = new FileOutputStream(new File(outConfigFile));) {
			// Data moves in chunks of up to 1024 bytes; the loop ends when read returns -1 at end
			// of stream, and each pass writes only the bytes actually read.
			byte[] buffer = new byte[1024];

			int length;
			/*
			 * copying the contents from input stream to output stream using read and write
			 * methods
			 */
			while ((length = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, length);
			}
		} catch (IOException e) {
			LOG.error("IOexception occurred " + e.getMessage());
			AuthorLogUtil.createAuthorErrorLogSnapshot(transmissionClutchImpl.getApplication(),
					"IOexception occurred ", e);
		}
	}

	@JsonIgnoreType
	public static class IgnoreType {
	}

	/**
	 * Hides OdxService's parent field, so serialization does not descend into the containing Odx
	 * object.
	 */
	public static abstract class OdxServiceIgnore {
		@JsonIgnore
		private Odx parent;
	}

	/**
	 * Hides all three of MdxResolver's lookup caches along with its ODX object and URL, so none of
	 * them reach the JSON.
	 */
	public static abstract class MdxResolverIgnore {
		@JsonIgnore
		protected Map<String, List<? extends MdxObject>> cache;

		@JsonIgnore
		private Map<String, List<? extends MdxObject>> numberCache;

		@JsonIgnore
		private Map<String, List<? extends MdxObject>> nameCache;

		@JsonIgnore
		private Object odx;

		@JsonIgnore
		private URL odxURL;

	}

	/**
	 * Hides the resolver reference of each CommsSignalImpl.
	 */
	public static abstract class CommsSignalImplIgnore {
		@JsonIgnore
		private MdxResolver resolver;
	}

	/**
	 * Hides the resolver reference held by every MDX object derived from AbstractMdxObject.
	 */
	public static abstract class AbstractMdxObjectIgnore {
		@JsonIgnore
		private MdxResolver mdxResolver;
	}

	@SuppressFBWarnings("URF_UNREAD_FIELD")
	static abstract class DBStoreIgnore<T> {

		@JsonIgnore
		private Map<String, List<T>> lookupCache = new HashMap<String, List<T>>();

		@JsonIgnore
		private Map<String, T> objectCache = new HashMap<String, T>();

		@JsonIgnore
		private java.lang.ClassLoader classLoader = null;

	}

	/**
	 * Hides both Quantity sample periods of ChannelConfigurationImpl.
	 */
	static abstract class ChannelConfigurationImplIgnore {
		@JsonIgnore
		private Quantity samplePeriod;

		@JsonIgnore
		private Quantity liveSamplePeriod;
	}
}
