/*
 * Gathers recording, archive and screen-capture files for the playback and file-manager screens,
 * and repairs name clashes among recording files. Recordings come from one of three places: an
 * in-memory simulated set under a fake connection, the vehicle's recordings loaded through
 * RecordingMetadataHelper, or .arc index files in user archive folders that list the recording
 * files belonging together. The static flag isHamburgerMenu1 is set by the menu entry points and
 * read and cleared by getAvailableRecordingDataUnfiltered, which then takes the vehicle from
 * PlaybackFileManagerPopup instead of the current vehicle, so setting it and the following lookup
 * must happen in that order. Results are sorted with the comparators before being returned in
 * insertion-ordered collections. resolveFileConflict first deletes stale underscore-suffixed
 * copies and then appends an underscore to related files.
 */
package com.melbevan.fdt.hmi.tools.common.recording;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.melbevan.etis.runtime.measurement.Activator;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.iso14229.data.DynamicDidImpl;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.DidPortion;
import com.melbevan.etis.runtime.utils.io.codec.StringCodec;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.application.core.utils.RecordingMetadataHelper;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.osgi.utils.json.OsgiJsonSerializerDeserializer;
import com.melbevan.otx.services.user.ArchiveRecordingInfo;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.ViewUserData;
import com.melbevan.otx.services.user.command.GetRecordingArchiveWorkingDirectory;
import com.melbevan.otx.services.user.command.GetRecordingWorkingDirectory;
import com.melbevan.otx.services.user.command.GetUser;
import com.melbevan.otx.services.user.command.GetUserDir;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.exception.VehicleFileServiceException;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.file.VehicleFile;
import com.melbevan.otx.services.vehicle.file.VehicleFileId;
import com.melbevan.otx.services.vehicle.file.VehicleFileInfo;
import com.melbevan.otx.services.vehicle.file.VehicleFileType;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;
import com.melbevan.utils.io.SerializerDeserializer;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileExistsException;
import org.apache.commons.io.FileUtils;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static-only helper; all state lives in static fields that every caller shares.
 */
@SuppressWarnings("restriction")
public class RecordingUtils {

	private static final transient Logger LOG = LoggerFactory.getLogger(RecordingUtils.class);
	/**
	 * Its monitor also guards simulatedRecordDataSet, recordingSequence and, in the generic add,
	 * toolTypeBackup.
	 */
	private static Set<RecordingMetadata> simulatedRecordingMetadataSet = new HashSet<RecordingMetadata>();
	/**
	 * Pairs of simulated VehicleFile and metadata that getAvailableRecordingData returns under a
	 * fake connection.
	 */
	private static Set<RecordingMetaVehicleFile> simulatedRecordDataSet = new HashSet<RecordingMetaVehicleFile>();
	/**
	 * Sequence part of each simulated VehicleFileId, post-incremented per add, so the first add
	 * gets 0; it is reset to 0 whenever the simulated record set is cleared.
	 */
	private static int recordingSequence = 0;
	/**
	 * Tool of the most recent simulated add; null means nothing was added, and
	 * getAvailableRecordingData then returns no simulated entries.
	 */
	private static ToolType toolTypeBackup = null;
	private static final String ARCHIVE_DESCRIPTION = "archive file data";
	private static ToolType toolType;
	/**
	 * Group 6 is read as the extension prefix. Because it is lazy and group 7 needs at least two
	 * more characters, it takes only the first character after the dot when two or more follow:
	 * for ABC_1_2.dljson, group 1 is ABC, group 2 is 1_2, group 6 is d and group 7 is ljson.
	 */
	private static final Pattern FILENAME_PATTERN = Pattern
			.compile("(\\w+?)_(\\d+_\\d+)([+-]\\d{4})?_?([^\\d\\.]*)(\\d*)\\.(\\w+?)(\\w+[^_])(_?)");
	/**
	 * Set by the menu entry points and consumed, then reset to false, by
	 * getAvailableRecordingDataUnfiltered.
	 */
	private static boolean isHamburgerMenu1 = false;

	private RecordingUtils() {
		// utility class
	}

	/**
	 * The copy is filled while holding the lock, so callers can iterate it without locking; later
	 * adds do not show up in it, although the elements themselves are the same objects.
	 */
	public static Set<RecordingMetadata> getSimulatedRecordingMetadataSet() {
		Set<RecordingMetadata> clonedEntries = new HashSet<RecordingMetadata>();
		synchronized (simulatedRecordingMetadataSet) {
			clonedEntries.addAll(simulatedRecordingMetadataSet);
		}
		return clonedEntries;
	}

	/**
	 * Registers metadata as a simulated DL recording, with a file id built from its VIN, recording
	 * date and the next sequence number.
	 */
	public static void addSimulatedRecordingMetadata(RecordingMetadata recordingMetadata) {
		synchronized (simulatedRecordingMetadataSet) {
			simulatedRecordingMetadataSet.add(recordingMetadata);
			VehicleFileId vFileId = new VehicleFileId(recordingMetadata.getVin().getVin(),
					recordingMetadata.getRecordingDate(), VehicleFileType.REC_META, ToolType.DL,
					recordingSequence++);
			VehicleFile vfile = new VehicleFile(vFileId, "simulated data");
			simulatedRecordDataSet.add(new RecordingMetaVehicleFile(vfile, recordingMetadata));
		}
		// DL becomes the reference tool, so only requests whose tool has DL's extension prefix see
		// the simulated entries.
		toolTypeBackup = ToolType.DL;
	}

	/**
	 * Same as the DL variant, but the caller chooses the tool stored in the file id and in
	 * toolTypeBackup.
	 */
	public static void addSimulatedRecordingMetadataGeneric(RecordingMetadata recordingMetadata, ToolType tool) {
		synchronized (simulatedRecordingMetadataSet) {
			simulatedRecordingMetadataSet.add(recordingMetadata);
			VehicleFileId vFileId = new VehicleFileId(recordingMetadata.getVin().getVin(),
					recordingMetadata.getRecordingDate(), VehicleFileType.REC_META, tool,
					recordingSequence++);
			VehicleFile vfile = new VehicleFile(vFileId, "generic data");
			simulatedRecordDataSet.add(new RecordingMetaVehicleFile(vfile, recordingMetadata));
			toolTypeBackup = tool;
		}
	}

	/**
	 * Loads the tool's recordings with the filtered rules and returns the newest one, or null.
	 */
	public static RecordingMetaVehicleFile getLastAvailableRecording(ToolType toolType, boolean includeMetaData) {
		Set<RecordingMetaVehicleFile> availableRecordingDataSet = getAvailableRecordingData(toolType, includeMetaData);
		return getLastAvailableRecording(availableRecordingDataSet);
	}

	/**
	 * Picks the recording whose VehicleFileId date is latest, in two passes: it maps file name to
	 * epoch milliseconds, then searches the set again for that name. For example, entries dated
	 * 1000 ms and 2000 ms return the 2000 ms entry. Entries without a file or file id are ignored,
	 * and null is returned when none remain.
	 */
	public static RecordingMetaVehicleFile getLastAvailableRecording(
			Set<RecordingMetaVehicleFile> availableRecordingDataSet) {
		RecordingMetaVehicleFile lastRecordingMetadata = null;
		Long recordingTime;
		Map<String, Long> recordingTimeMap = new HashMap<String, Long>();
		for (RecordingMetaVehicleFile recordingData : availableRecordingDataSet) {
			// in case of a simulated connection the MetaData is null
			VehicleFile vehicleFile = recordingData.getVehicleFile();
			if ((vehicleFile != null) && (vehicleFile.getVehicleFileId() != null)) {
				recordingTime = vehicleFile.getVehicleFileId().getDate().getTime();
				String fileName = vehicleFile.getVehicleFileId().getFileName();
				// A repeated file name overwrites the earlier time, so the last such entry in
				// iteration order sets that name's time.
				recordingTimeMap.put(fileName, recordingTime);
			}
		}

		// obtain the last recording file
		if (!recordingTimeMap.isEmpty()) {
			String lastRecordingFileName = "";
			Map.Entry<String, Long> maxEntry = null;

			for (Map.Entry<String, Long> entry : recordingTimeMap.entrySet()) {
				// Strict greater-than keeps the first maximum met in HashMap order when two times
				// are equal.
				if ((maxEntry == null) || (entry.getValue().compareTo(maxEntry.getValue()) > 0)) {
					maxEntry = entry;
				}
			}
			if (maxEntry != null) {
				lastRecordingFileName = maxEntry.getKey();
			}

			for (Iterator<RecordingMetaVehicleFile> iterator = availableRecordingDataSet.iterator(); iterator
					.hasNext();) {
				RecordingMetaVehicleFile recordingData = iterator.next();
				VehicleFile vehicleFile = recordingData.getVehicleFile();
				if ((vehicleFile == null) || (vehicleFile.getVehicleFileId() == null)) {
					continue;
				}
				String fileName = vehicleFile.getVehicleFileId().getFileName();
				// The name comparison ignores case, and the first matching entry in the set's
				// iteration order is returned.
				if (fileName.equalsIgnoreCase(lastRecordingFileName)) {
					lastRecordingMetadata = recordingData;
					break;
				}
			}
		}
		return lastRecordingMetadata;
	}

	/**
	 * Overloaded method is created to handle capture file conditional filtering
	 * based on menu item captures.
	 * 
	 * @param toolType
	 * @param includeMetaData
	 * @param isMenuItem
	 * @return
	 */
	public static Set<RecordingMetaVehicleFile> getAvailableRecordingData(ToolType toolType, boolean includeMetaData,
			boolean isMenuItem) {
		// The menu path sets the flag so the unfiltered lookup uses the popup's vehicle, and it
		// passes NONE, ignoring toolType; with NONE, PB/MM recordings appear only when the
		// property in enablePbMmGenericView is set.
		if (isMenuItem) {
			isHamburgerMenu1 = isMenuItem;
			return getAvailableRecordingDataUnfiltered(includeMetaData, ToolType.NONE);
		} else {
			return getAvailableRecordingData(toolType, includeMetaData);
		}
	}

	/**
	 * Return a list of recording files that will work with the tool specified. If
	 * the generic tool box feature is on then all recording files for the current
	 * vehicle are included. If the feature is ON but the ToolType is not specified
	 * all recordings are included. If the feature is OFF then only the files
	 * matching the tool ae returned.
	 *
	 * @param tType
	 *            filter for the ToolType
	 * @return the set of recording files based on the rules above.
	 */
	public static Set<RecordingMetaVehicleFile> getAvailableRecordingData(ToolType tType, boolean includeMetaData) {

		// A null tool is handled as NONE.
		ToolType toolType = tType;
		if (toolType == null) {
			toolType = ToolType.NONE;
		}

		Set<RecordingMetaVehicleFile> recordingDataSet = new LinkedHashSet<RecordingMetaVehicleFile>();
		VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
		// Under a fake connection, CFR requests still fall through to the real branches. For other
		// tools the simulated entries are returned when their tool's extension prefix matches the
		// request; otherwise the simulated record set is emptied and the sequence reset, so the
		// next simulated add starts again at 0. The metadata set is left as it is.
		if (Common.checkFakeConnection() && (toolType.compareTo(ToolType.CFR) != 0)) {
			synchronized (simulatedRecordingMetadataSet) {
				if (null != toolTypeBackup) {
					if (toolTypeBackup.getExtensionPrefix().equals(toolType.getExtensionPrefix())) {
						recordingDataSet.addAll(simulatedRecordDataSet);
					} else {
						simulatedRecordDataSet.clear();
						recordingSequence = 0;
					}
				}
			}
		} else if (RecordingMetadataHelper.isGenericToolBoxActivated()
				&& ((ToolType.NONE.equals(toolType)) || (vehicleData == null) || (toolType.getExtensionPrefix().contains("c")))) {
			// Unfiltered loading is used when the generic toolbox is on and the request is for
			// NONE, there is no current vehicle, or the tool's prefix contains c.
			recordingDataSet.addAll(getAvailableRecordingDataUnfiltered(includeMetaData, toolType));
		} else {
			// Without a current vehicle, this branch adds nothing and an empty set is returned.
			if (vehicleData != null) {
				String vin = vehicleData.getVehicle().getVin().getVin(); // VIN as string
				Set<RecordingMetaVehicleFile> allRecordingDataSet = new HashSet<RecordingMetaVehicleFile>();
				// Passes false as the fourth argument, whereas the unfiltered lookup passes true.
				RecordingMetadataHelper.loadVehicleRecordings(toolType, allRecordingDataSet, includeMetaData, false,
						vehicleData);
				for (RecordingMetaVehicleFile recordingData : allRecordingDataSet) {

					boolean addRecordings = true;
					VehicleFile vehicleFile = recordingData.getVehicleFile();
					RecordingMetadata recordingMetadata = recordingData.getMetaData();
					if (vehicleFile != null) {
						VehicleFileId vehicleFileId = vehicleFile.getVehicleFileId();
						// The VIN test is a substring match on the file id's VIN, and ids marked
						// deleted are skipped.
						if (vehicleFileId.getVin().contains(vin) && !vehicleFileId.isDeleted()) {
							if ((recordingData.getMetaData() != null)) {
								// Recordings whose comms configuration name contains .msav or
								// .psav are kept only when enablePbMmGenericView allows it; for
								// any tool other than NONE it does.
								if ((recordingData.getMetaData().getCommsConfigurationFileName().contains(".msav"))
										|| (recordingData.getMetaData().getCommsConfigurationFileName()
												.contains(".psav"))) {
									addRecordings = enablePbMmGenericView(toolType);
								}
							}
							if (addRecordings) {
								recordingDataSet.add(recordingData);
							}
						}
					} else if (recordingMetadata != null) {
						// Entries with metadata but no file are kept when the description contains
						// the VIN followed by an underscore and the configuration name ends with
						// prefix plus sav; for VIN V1 and prefix m, that means a description
						// containing V1_ and a name ending in msav.
						String filterName = vin + "_";
						if (recordingMetadata.getDescription().contains(filterName)
								&& recordingMetadata.getCommsConfigurationFileName()
										.endsWith(toolType.getExtensionPrefix() + "sav")) {
							if (addRecordings) {
								recordingDataSet.add(recordingData);
							}
						}
					}
				}
			}
		}
		// Re-sorting into a new LinkedHashSet makes the iteration order the comparator's, whatever
		// order the branches inserted in.
		List<RecordingMetaVehicleFile> sortedList = new ArrayList<>();
		sortedList.addAll(recordingDataSet);
		Collections.sort(sortedList, new RecordingMetaVehicleFileComparator());
		Set<RecordingMetaVehicleFile> recordingDataSetTwo = new LinkedHashSet<RecordingMetaVehicleFile>();
		recordingDataSetTwo.addAll(sortedList);

		return recordingDataSetTwo;
	}

	/**
	 * Only acts under a fake connection; the simulated metadata set is left as it is.
	 */
	public static void clearSimulatedRecordDataSet() {
		if (Common.checkFakeConnection()) {
			synchronized (simulatedRecordingMetadataSet) {
				simulatedRecordDataSet.clear();
				recordingSequence = 0;
			}
		}
	}

	/**
	 * Method returns all the recordings loaded for the vehicle, sorted. When
	 * called from the Hamburger menu the vehicle of the playback file manager is
	 * used, otherwise the current vehicle. PB/MM recordings are only included when
	 * the generic view for them is enabled.
	 * 
	 * @param includeMetaData
	 *            - should MetaData be captured
	 * @param toolType
	 *            - the current ToolType
	 * @return Set of Recording Files
	 */
	private static Set<RecordingMetaVehicleFile> getAvailableRecordingDataUnfiltered(boolean includeMetaData,
			ToolType toolType) {

		Set<RecordingMetaVehicleFile> recordingDataSet = new LinkedHashSet<RecordingMetaVehicleFile>();
		Set<RecordingMetaVehicleFile> allRecordingDataSet = new LinkedHashSet<RecordingMetaVehicleFile>();

		VehicleData vehicleData = null;
		// The flag is cleared once read, so only the first lookup after a menu call uses the
		// popup's vehicle.
		if (isHamburgerMenu1) {
			vehicleData = PlaybackFileManagerPopup.getCurrentVehicleData();
			isHamburgerMenu1 = false;
		} else {
			vehicleData = GetCurrentVehicle.getCurrentVehicle();
		}

		RecordingMetadataHelper.loadVehicleRecordings(toolType, allRecordingDataSet, includeMetaData, true,
				vehicleData);
		List<RecordingMetaVehicleFile> sortedList = new ArrayList<>(allRecordingDataSet);
		// Sorting happens before filtering, so the LinkedHashSet that is returned keeps the
		// comparator order.
		Collections.sort(sortedList, new RecordingMetaVehicleFileComparator());
		for (RecordingMetaVehicleFile recordingData : sortedList) {
			boolean addRecordings = true; // reset Boolean value
			// Metadata is read here without a null check, so an entry without metadata raises a
			// NullPointerException.
			if ((recordingData.getMetaData().getCommsConfigurationFileName().contains(".msav"))
					|| (recordingData.getMetaData().getCommsConfigurationFileName().contains(".psav"))) {
				addRecordings = enablePbMmGenericView(toolType);
			}
			if (addRecordings) {
				recordingDataSet.add(recordingData);
			}

		}
		return recordingDataSet;
	}

	/****
	 * 
	 * @param toolType         - the ToolType for the file filter
	 * @param isHamburgerMenu  - is this method called by Hamburger Menu
	 * @param currentPlayingFileVin - the VIN value from current playing file
	 * @return HashMap of archived recordings
	 */
	public static Map<File, ArchiveRecordingInfo> getArchiveAvailableRecordingData(ToolType toolType,
			boolean isHamburgerMenu, String currentPlayingFileVin) {
		// Returns null when the recording working directory cannot be resolved, and also when no
		// archive directory exists and nothing was collected, so callers must handle null.
		Map<File, ArchiveRecordingInfo> archiveRecordingdata;
		File recordingDir = CommandUtil.invokeCommand(new GetRecordingWorkingDirectory());
		if (recordingDir == null) {
			LOG.error("Could not get archive data directory");
			return null;
		}
		archiveRecordingdata = new TreeMap<File, ArchiveRecordingInfo>();
		List<String> allUserPaths = new ArrayList<>();
		Map<File, ArchiveRecordingInfo> archiveRecordingdataForNotHMForAllData = new TreeMap<File, ArchiveRecordingInfo>();

		// For Hamburger menu the screen capture data of the current user is shown
		if (isHamburgerMenu) {
			isHamburgerMenu1 = isHamburgerMenu;
			archiveRecordingdata = getAvailableScreenCaptureData();
		}

		// Outside the Hamburger menu the archives of all users' folders are collected
		if (!isHamburgerMenu) {
			String[] children = recordingDir.toString().split("users");
			String userfolder = children[0] + "users";
			File dir = new File(userfolder);
			File[] directoryListing = dir.listFiles();
			if (directoryListing != null) {
				for (File child : directoryListing) {
					if (!child.toString().endsWith("json") && (!child.toString().endsWith("default"))) { // user directories only
						allUserPaths.add(child + "\\recording\\archive");
					}
				}
			}
		}

		if (!allUserPaths.isEmpty()) {
			for (String path : allUserPaths) {

				File archiveRecordingDir = new File(path);

				if (archiveRecordingDir.exists()) {
					// archieveRecordDataFromPath adds to the map it is given and returns the same
					// map, so entries build up across users and each copy into the combined map
					// includes all earlier users.
					File[] arcFiles = getArcFiles(archiveRecordingDir, currentPlayingFileVin, isHamburgerMenu);
					archiveRecordingdata = archieveRecordDataFromPath(toolType, isHamburgerMenu, archiveRecordingdata,
							archiveRecordingDir, arcFiles);
					for (Map.Entry<File, ArchiveRecordingInfo> archiveEntry : archiveRecordingdata.entrySet()) {
						archiveRecordingdataForNotHMForAllData.put(archiveEntry.getKey(), archiveEntry.getValue());
					}
				}

			}

			if (!archiveRecordingdataForNotHMForAllData.isEmpty()) {
				archiveRecordingdata = archiveRecordingdataForNotHMForAllData;
			}
		}

		// The working directory's own archive folder is then handled: on the menu path its
		// archives are added; otherwise the user archives collected above are filtered by tool.
		File archiveRecordingDir = new File(recordingDir + "\\" + "archive");
		if (archiveRecordingDir.exists()) {
			File[] arcFiles = getArcFiles(archiveRecordingDir, currentPlayingFileVin, isHamburgerMenu);
			// For Hamburger menu the archives of the current recording directory are added
			if (isHamburgerMenu) {
				archiveRecordingdata = archieveRecordDataFromPath(toolType, isHamburgerMenu, archiveRecordingdata,
						archiveRecordingDir, arcFiles);
			}
			if (!isHamburgerMenu) {

				Map<File, ArchiveRecordingInfo> archiveRecordingdataInApp = new HashMap<>();
				Iterator<Map.Entry<File, ArchiveRecordingInfo>> itr = archiveRecordingdata.entrySet().iterator();
				while (itr.hasNext()) {
					Map.Entry<File, ArchiveRecordingInfo> entity = itr.next();
					// Each .arc is read again, and it is kept when any listed name contains a dot
					// followed by the tool prefix; with prefix d, a line X_1_2.djson keeps it.
					List<String> recordingFilesNames = readArchFile(entity.getKey());
					for (String fileName : recordingFilesNames) {
						if (fileName.contains("." + toolType.getExtensionPrefix())) {
							archiveRecordingdataInApp.put(entity.getKey(), entity.getValue());
							break;
						}
					}
				}
				return sortedArchiveRecordings(archiveRecordingdataInApp);

			}
			return sortedArchiveRecordings(archiveRecordingdata);
		}
		// When the working archive folder is missing, whatever was collected is returned sorted,
		// without the tool filter.
		if (!(archiveRecordingdata.isEmpty())) {
			return sortedArchiveRecordings(archiveRecordingdata);
		}
		return null;

	}

	/**
	 * For each .arc listed, collects the files in the folder whose names appear in its lines and
	 * stores them with the VIN taken from the .arc name before its first underscore and the first
	 * line of the .arc. An .arc with no lines is skipped. On the menu path, a listed .msav or
	 * .psav file that enablePbMmGenericView refuses drops the whole archive.
	 */
	private static Map<File, ArchiveRecordingInfo> archieveRecordDataFromPath(ToolType toolType,
			boolean isHamburgerMenu, Map<File, ArchiveRecordingInfo> archiveRecordingdata, File archiveRecordingDir,
			File[] arcFiles) {
		for (File arcFile : arcFiles) {
			boolean addArchive = true;
			boolean breakloop = false;
			List<File> recordingFiles = new ArrayList<File>();

			List<String> recordingFilesNames = readArchFile(arcFile);
			if (recordingFilesNames.isEmpty()) {
				continue;
			}

			for (File archiveFile : archiveRecordingDir.listFiles()) {
				if (recordingFilesNames.contains(archiveFile.getName())) {
					if ((archiveFile.getName().contains(".msav")) || (archiveFile.getName().contains(".psav"))) {
						if ((isHamburgerMenu)) {
							addArchive = enablePbMmGenericView(toolType);
						}
					}
					if (addArchive) {
						recordingFiles.add(archiveFile);
					} else {
						breakloop = true;
						break;
					}
				}
			}

			String vin = arcFile.getName().subSequence(0, arcFile.getName().indexOf('_')).toString();

			ArchiveRecordingInfo archiveData = new ArchiveRecordingInfo(vin, recordingFilesNames.get(0), recordingFiles);
			if (!breakloop) {
				archiveRecordingdata.put(arcFile, archiveData);
			}
		}
		return archiveRecordingdata;
	}

	/**
	 * Returns a LinkedHashMap so callers iterate in the order of the comparator built from the VIN
	 * and tool-type comparators.
	 */
	private static Map<File, ArchiveRecordingInfo> sortedArchiveRecordings(
			Map<File, ArchiveRecordingInfo> archiveRecordingdata) {
		Map<File, ArchiveRecordingInfo> sortedArchiveRecordingData = new LinkedHashMap<File, ArchiveRecordingInfo>();
		Set<Map.Entry<File, ArchiveRecordingInfo>> set = archiveRecordingdata.entrySet();
		List<Map.Entry<File, ArchiveRecordingInfo>> list = new ArrayList<Map.Entry<File, ArchiveRecordingInfo>>(set);
		Collections.sort(list,
				new ArchiveRecordingDataComparator(new ArchivesVinComparator(), new ArchivesToolTypeComparator()));

		for (Map.Entry<File, ArchiveRecordingInfo> entry : list) {
			sortedArchiveRecordingData.put(entry.getKey(), entry.getValue());
		}
		return sortedArchiveRecordingData;
	}

	/**
	 * Returns the name of the ToolType for the prefix in group 6, or an empty string when the name
	 * does not match the pattern; for ABC_1_2.dljson it is the tool for d.
	 */
	public static String getRecordingToolType(String recordingFileName) {
		String extensionPrefix = null;
		String toolTypeName = "";
		// Extract ToolType from recording file
		Matcher matcher = FILENAME_PATTERN.matcher(recordingFileName);
		if (matcher.matches()) {
			extensionPrefix = matcher.group(6);
			ToolType.from(extensionPrefix);
			toolTypeName = ToolType.from(extensionPrefix).name();
		}
		return toolTypeName;
	}

	/**
	 * Collects the bare names of the files ending in json listed in the archives found for the
	 * tool on the non-menu path; the name is the text after the last backslash, and the set
	 * removes duplicates.
	 */
	public static Set<String> getArchiveRecordingFiles(ToolType toolType) {

		Set<String> allRecordingData = new HashSet<String>();

		Map<File, ArchiveRecordingInfo> selectedArchiveRecordingData = getArchiveAvailableRecordingData(toolType, false,
				null);

		if (selectedArchiveRecordingData != null && !selectedArchiveRecordingData.isEmpty()) {

			for (ArchiveRecordingInfo arcInfo : selectedArchiveRecordingData.values()) {
				for (File recordingFile : arcInfo.getRecordingFiles()) {

					if (recordingFile.getName().endsWith("json")) {

						String vehicleFileName = "";

						URI uri = null;
						vehicleFileName = recordingFile.getAbsolutePath()
								.substring(recordingFile.getAbsolutePath().lastIndexOf('\\') + 1);
						allRecordingData.add(vehicleFileName);

					}

				}
			}

		}

		return allRecordingData;
	}

	/**
	 * Like getArchiveRecordingFiles, but each json file is read as RecordingMetadata with the
	 * mix-in serializer; files that fail to deserialize are logged and left out, and each kept
	 * entry carries the archive description.
	 */
	public static Set<RecordingMetaVehicleFile> getArchiveRecordingData(ToolType toolType) {

		Set<RecordingMetaVehicleFile> allRecordingData = new HashSet<RecordingMetaVehicleFile>();

		Map<File, ArchiveRecordingInfo> selectedArchiveRecordingData = getArchiveAvailableRecordingData(toolType, false,
				null);

		if (selectedArchiveRecordingData != null && !selectedArchiveRecordingData.isEmpty()) {

			for (ArchiveRecordingInfo arcInfo : selectedArchiveRecordingData.values()) {
				for (File recordingFile : arcInfo.getRecordingFiles()) {

					if (recordingFile.getName().endsWith("json")) {

						String vehicleFileName = "";

						URI uri = null;
						vehicleFileName = recordingFile.getAbsolutePath()
								.substring(recordingFile.getAbsolutePath().lastIndexOf('\\') + 1);
						uri = recordingFile.toURI();
						VehicleFileId vehicleFileId = new VehicleFileId(vehicleFileName);
						VehicleFile vehicleFile = new VehicleFile(vehicleFileId, ARCHIVE_DESCRIPTION);

						RecordingMetadata recordingMetadata = null;
						BundleContext context = FrameworkUtil.getBundle(Activator.class).getBundleContext();
						try {

							recordingMetadata = getSerializer(context)
									.readValue(new File(uri), RecordingMetadata.class);

							RecordingMetaVehicleFile recData = new RecordingMetaVehicleFile(vehicleFile,
									recordingMetadata);

							allRecordingData.add(recData);

						} catch (IOException e) {
							LOG.error("Unable to deserialize object from {}", uri, e);
						}
					}

				}
			}

		}

		return allRecordingData;
	}

	/**
	 * Lists .arc files in the folder. The vehicle is looked up for each name; the popup's vehicle
	 * is used on the menu path and the current vehicle otherwise.
	 */
	public static File[] getArcFiles(File archiveRecordingDir, String currentPlayingFileVin,
			boolean isHamburgerMenu) {
		return archiveRecordingDir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				boolean isFileValid = false;
				VehicleData vehicleData = null;
				if (isHamburgerMenu) {
					// For playback file manager from hamburger menu vehicle details are not
					// available
					vehicleData = PlaybackFileManagerPopup.getCurrentVehicleData();

				} else {
					// All other tools
					vehicleData = GetCurrentVehicle.getCurrentVehicle();

				}

				// With a vehicle, the menu path accepts every .arc, while other callers need the
				// name before the first underscore to equal the current VIN, so V1_x.arc matches
				// VIN V1. Without a vehicle, a given VIN is compared the same way, and with none
				// any .arc is accepted.
				if (vehicleData != null) {
					if (isHamburgerMenu) {

						if (name.endsWith(".arc")) {
							isFileValid = true;
						}
					} else {
						String currentVin = vehicleData.getVehicle().getVin().getVin();
						if (name.endsWith(".arc") && currentVin.equals(name.substring(0, name.indexOf('_')))) {
							isFileValid = true;
						}
					}

				} else if (currentPlayingFileVin != null) {
					String vin = name.substring(0, name.indexOf('_'));
					if (name.endsWith(".arc") && currentPlayingFileVin.equals(vin)) {
						isFileValid = true;
					}
				} else {
					isFileValid = name.endsWith(".arc");
				}
				return isFileValid;
			}
		});
	}

	/**
	 * This method will read the .Arc file and store the recording file names to
	 * list.
	 * 
	 * @param archiveFile the .arc file
	 * @return list of recording file names
	 */
	@SuppressFBWarnings("DLS_DEAD_LOCAL_STORE")
	public static List<String> readArchFile(File archiveFile) {
		BufferedReader br = null;
		String wholeValue;
		List<String> listOfRecordingFilesNames = new ArrayList<String>();

		try {
			br = new BufferedReader(
					new InputStreamReader(new FileInputStream(archiveFile), "UTF8"));
			while ((wholeValue = br.readLine()) != null) {
				listOfRecordingFilesNames.add(wholeValue);
			}
			br.close();
		} catch (IOException e) {
			LOG.error("Failed opening or closing the dat file", e);
		} finally {
			// Closing a reader that is already closed has no effect; the NullPointerException is
			// caught because br stays null when opening the file fails.
			try {
				br.close();
			} catch (IOException | NullPointerException e) {
				LOG.error("Failed closing the dat file", e);
			}
		}
		return listOfRecordingFilesNames;
	}

	/**
	 * Cuts the date and time out of a recording name, removes the underscores and parses the
	 * result as yyyyMMddHHmmss in the default time zone, returning null when parsing fails.
	 */
	public static Date getRecordingDate(String fileName) {
		String dateAndTimeValue;
		if (Common.checkFakeConnection()) {
			// Fake names lose their first 12 characters and then everything up to the first
			// hyphen.
			if (fileName.contains("fake")) {
				String truncatedFileName = fileName.substring(12);
				dateAndTimeValue = truncatedFileName.substring((truncatedFileName.indexOf('-')) + 1);
			} else {
				// Normally the text between the first underscore and the last dot is taken, so
				// VIN_date_time.ext gives date_time.
				dateAndTimeValue = fileName
						.subSequence((fileName.indexOf('_') + 1), (fileName.lastIndexOf('.'))).toString();
			}
		} else {
			if (!fileName.endsWith(".djson")) {
				dateAndTimeValue = fileName.subSequence((fileName.indexOf('_') + 1), (fileName.lastIndexOf('.')))
						.toString();
			} else {
				// .djson files
				dateAndTimeValue = fileName.subSequence((fileName.indexOf('_') + 1), (fileName.lastIndexOf('_')))
						.toString();
			}
		}
		String dateTime = dateAndTimeValue.replace("_", "");
		Locale userLocale = Translator.getLocale();
		DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", userLocale);

		formatter.setTimeZone(TimeZone.getDefault());
		try {
			return formatter.parse(dateTime);
		} catch (ParseException e) {
			LOG.error("Parsing date", e);
			return null;
		}
	}

	/**
	 * Accepts names ending in png, checked without the dot; the result is null when the folder
	 * cannot be listed.
	 */
	public static File[] getScreenCaptureFile(File screenCaptureDir) {
		return screenCaptureDir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith("png");
			}
		});
	}

	/****
	 * This method will get all the available screen capture files and their
	 * corresponding comment fils and display in the panel
	 * 
	 * @return HashMap available screen capture files and their corresponding
	 *         comment files
	 */
	public static Map<File, ArchiveRecordingInfo> getAvailableScreenCaptureData() {
		// Only captures with a matching comment file are returned; for the others the IOException
		// is logged and they are left out. The TreeMap orders the entries by path.
		ViewUserData currentUser = CommandUtil.invokeCommand(new GetUser());
		Path userDir = CommandUtil.invokeCommand(new GetUserDir(currentUser)).toPath();
		Map<File, ArchiveRecordingInfo> screenCaptureDataSet = new TreeMap<File, ArchiveRecordingInfo>();
		String screenCaptureLine;
		File screenCaptureDir = new File(userDir.toFile() + "\\" + VehicleFileType.SCREEN_CAPTURE);
		File commentsDir = new File(userDir.toFile() + "\\" + VehicleFileType.COMMENT);

		BufferedReader br = null;
		File[] screenCaptureFiles = getScreenCaptureFile(screenCaptureDir);
		if (screenCaptureFiles != null) {
			for (File screenCaptureFile : screenCaptureFiles) {

				List<File> recordingFiles = new ArrayList<File>();
				String screenCaptureFileName = screenCaptureFile.getName();
				// String.replace changes every occurrence of png in the name, not only the
				// extension.
				File commentFile = new File(
						commentsDir + "//" + screenCaptureFileName.replace("png", "txt"));
				recordingFiles.add(screenCaptureFile);

				try {

					br = new BufferedReader(
							new InputStreamReader(new FileInputStream(commentFile), "UTF8"));
					StringBuffer comments = new StringBuffer();

					// Lines are joined with no separator, so a multi-line comment becomes one
					// line.
					while ((screenCaptureLine = br.readLine()) != null) {
						comments.append(screenCaptureLine);
					}

					// The VIN is the part of the capture name before its first underscore.
					String vin = screenCaptureFile.getName()
							.subSequence(0, screenCaptureFile.getName().indexOf('_')).toString();
					ArchiveRecordingInfo archiveData = new ArchiveRecordingInfo(vin, comments.toString(),
							recordingFiles);
					screenCaptureDataSet.put(screenCaptureFile, archiveData);
				} catch (IOException e) {
					LOG.error("Failed to open the comment file", e);
				} finally {
					try {
						if (br != null) {
							br.close();
						}
					} catch (IOException e) {
						LOG.error("Failed to close the comment file", e);
					}
				}
			}
		}

		return screenCaptureDataSet;
	}

	/**
	 * Returns true when the property is non-zero or the caller names a tool; it returns false only
	 * when the property is 0 or unset and the tool is NONE.
	 */
	public static boolean enablePbMmGenericView(ToolType toolType) {
		// check property value:
		if (PropertyManager.getIntProperty("use.generic.file.manager.pb.mm", 0) != 0) {
			// if set, turn ON generic file manager.
			LOG.debug("turn ON generic file manager for PB/MM");
			return true;
		} else if (toolType != ToolType.NONE) {
			// if 0, specific menu item, turn ON file Manager
			LOG.debug("From within a tool so turn ON file Manager");
			return true;
		} else {
			// if 0, hamburger, turn OFF generic file manager.
			LOG.debug("turn OFF generic file manager for PB/MM");
			return false;
		}
	}

	/**
	 * 
	 * @param extension
	 * @return returns true if deleted recording exists and false if no deleted
	 *         recordings exist
	 */
	public static boolean checkDeletedRecordingsExist(String extension) {
		// Scans the recording working directory and returns true at the first name that contains
		// both the current VIN and the given extension. A current vehicle is required, since it is
		// dereferenced, and an unlistable directory gives false.
		boolean foundDeletedRecordings = false;
		VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
		String deleteVin = vehicleData.getVehicle().getVin().getVin();
		String location = getRecordingDirectory();
		File dir = new File(location);
		File[] dirContents = dir.listFiles();
		if (dirContents != null) {
			for (File nameOfFile : dirContents) {
				if (nameOfFile.getName().contains(deleteVin) && nameOfFile.getName().contains(extension)) {
					foundDeletedRecordings = true;
					return foundDeletedRecordings;
				}
			}
		}
		return foundDeletedRecordings;
	}
	
	/**
	 * 
	 * @param extension
	 * @return returns true if deleted recording exists and false if no deleted
	 *         recordings exist
	 */
	public static boolean checkDeletedArchiveExist(String extension) {
		// Same scan as checkDeletedRecordingsExist, applied to the archive working directory.
		String archiveRecordingDirectory = CommandUtil.invokeCommand(new GetRecordingArchiveWorkingDirectory())
				.getPath();
		boolean foundDeletedArchives = false;
		VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
		String deleteVin = vehicleData.getVehicle().getVin().getVin();
		File dir = new File(archiveRecordingDirectory);
		File[] dirContents = dir.listFiles();
		if (dirContents != null) {
			for (File nameOfFile : dirContents) {
				if (nameOfFile.getName().contains(deleteVin) && nameOfFile.getName().contains(extension)) {
					foundDeletedArchives = true;
					return foundDeletedArchives;
				}
			}
		}
		return foundDeletedArchives;
	}

	private static String getRecordingDirectory() {

		// An empty string is returned when the invoker or the directory is missing or the user
		// service throws.
		String recordingDir = "";
		try {
			CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
			File recDir = commandInvoker.invoke(new GetRecordingWorkingDirectory());
			recordingDir = recDir.getPath();
		} catch (UserServiceException | NullPointerException e) {
			LOG.info("Failed to get recording working directory!", e);
		}

		return recordingDir;
	}

	/*
	 * Method to fetch archive recording data from multiple users.
	 */
	public static Set<VehicleFile> getArchiveRecordingData(ToolType toolType, boolean isMenuItem) {

		// For each archived json recording, finds the first user archive folder that holds it and
		// reads the matching info file as VehicleFileInfo. arcRecordingPath keeps the last folder
		// matched, so a later file found in no user folder is looked up in that folder rather than
		// the archive working directory.
		File arcRecordingPath = CommandUtil.invokeCommand(new GetRecordingArchiveWorkingDirectory());
		Set<VehicleFile> allRecordingData = new HashSet<VehicleFile>();
		Map<File, ArchiveRecordingInfo> selectedArchiveRecordingData = getArchiveAvailableRecordingData(toolType,
				isMenuItem, null);

		if (selectedArchiveRecordingData != null && !selectedArchiveRecordingData.isEmpty()) {

			for (ArchiveRecordingInfo arcInfo : selectedArchiveRecordingData.values()) {
				for (File recordingFile : arcInfo.getRecordingFiles()) {

					if (recordingFile.getName().endsWith("json")) {

						String vehicleFileName = "";

						URI uri = null;
						vehicleFileName = recordingFile.getAbsolutePath()
								.substring(recordingFile.getAbsolutePath().lastIndexOf('\\') + 1);
						uri = recordingFile.toURI();
						VehicleFileId vehicleFileId = new VehicleFileId(vehicleFileName);

						VehicleFileInfo vFileInfo = null;
						BundleContext context = FrameworkUtil.getBundle(Activator.class).getBundleContext();

						String[] children = arcRecordingPath.toString().split("users");
						String userfolder = children[0] + "users";
						File dir = new File(userfolder);
						File[] directoryListing = dir.listFiles();
						if (directoryListing != null) {
							for (File child : directoryListing) {
								if (!child.toString().endsWith("json")
										&& (!child.toString().endsWith("default"))) { // user directories only
									String directoryListingAllusers = child + "\\recording\\archive";
									File fileSel = new File(directoryListingAllusers + File.separator + vehicleFileName);
									if (fileSel.exists()) {
										arcRecordingPath = new File(directoryListingAllusers);
										break;
									}

								}
							}
						}

						// Handle the information file that has the description of the vehicle file id
						File infoFile = new File(arcRecordingPath,
								vehicleFileName.substring(0, vehicleFileName.indexOf('.') + 2) + "info");
						if (!infoFile.exists()) {
							infoFile = new File(getRecordingDirectory().toString(),
									vehicleFileName.substring(0, vehicleFileName.indexOf('.') + 2) + "info");
						}
						try {
							vFileInfo = getSerializer(context).readValue(new File(infoFile.toURI()),
									VehicleFileInfo.class);

							VehicleFile vehicleFile = new VehicleFile(vehicleFileId, vFileInfo);
							allRecordingData.add(vehicleFile);
						} catch (IOException e) {
							// Deserialization failures are logged with the recording's URI and
							// that file is left out.
							LOG.error("Unable to deserialize object from {}", uri, e);
						}
					}

				}
			}

		}

		return allRecordingData;
	}

	/**
	 * Rebuilds the archive list on every call; the last entry with exactly the same name wins, and
	 * null is returned when there is none.
	 */
	public static String getVehicleDescription(ToolType toolTypeValue, boolean isMenuItem, File recFile) {
		Set<VehicleFile> archiveRecordingData = getArchiveRecordingData(toolTypeValue, isMenuItem);
		String vehicleFileDescription = null;
		for (VehicleFile recmeta : archiveRecordingData) {
			if (recmeta.getVehicleFileId().getFileName().equals(recFile.getName())) {
				vehicleFileDescription = recmeta.getVehicleFileInfo().getDescription();
			}
		}
		return vehicleFileDescription;
	}

	/*****
	 * To get the object serializer
	 * 
	 * @param context
	 * @return
	 */
	public static SerializerDeserializer getSerializer(BundleContext context) {
		// A new serializer is made for each call, with mix-ins so Jackson skips the portions field
		// of DynamicDidImpl and the encoder and decoder fields of StringCodec.
		SerializerDeserializer readerWriter = new OsgiJsonSerializerDeserializer(context);
		Map<Class<?>, Class<?>> mixInsMap = new HashMap<>();
		mixInsMap.put(DynamicDidImpl.class, DynamicDidIImplgnore.class);
		mixInsMap.put(StringCodec.class, StringCodecIgnore.class);
		readerWriter.setMixIns(mixInsMap);
		return readerWriter;
	}

	public static abstract class DynamicDidIImplgnore {

		@JsonIgnore
		private List<DidPortion> portions;
	}

	/**
	 * Annotation carrier for StringCodec's encoder and decoder fields, applied through the mix-in
	 * map.
	 */
	public static abstract class StringCodecIgnore {

		@JsonIgnore
		private Object encoder;

		@JsonIgnore
		private Object decoder;
	}

	/**
	 * Null is returned as is; otherwise the entries come back in comparator order, with entries
	 * equal by equals collapsed.
	 */
	public static Set<RecordingMetaVehicleFile> sortAvailableRecordingDataSet(
			Set<RecordingMetaVehicleFile> dataSet) {
		if (dataSet != null) {
			List<RecordingMetaVehicleFile> sortedList = new ArrayList<>();
			sortedList.addAll(dataSet);
			Collections.sort(sortedList, new RecordingMetaVehicleFileComparator());
			Set<RecordingMetaVehicleFile> recordingDataSet = new LinkedHashSet<RecordingMetaVehicleFile>();
			recordingDataSet.addAll(sortedList);
			return recordingDataSet;
		}
		return dataSet;
	}

	/**
	 * The list is copied into a HashSet, so its order is not kept. Null is passed to the popup
	 * when the recordings are from an archive, either by the flag or by PlaybackFileManagerEvent.
	 */
	public static void setRecordingDataSet(LinkedList<RecordingMetaVehicleFile> recordingsGroup, boolean bIsArchive) {
		Set<RecordingMetaVehicleFile> recordingDataSet = new HashSet<RecordingMetaVehicleFile>();
		for (RecordingMetaVehicleFile recording : recordingsGroup) {
			recordingDataSet.add(recording);
		}
		if(bIsArchive || PlaybackFileManagerEvent.isRecordingFromArchive()) {
			recordingDataSet = null;
		}
		PlaybackFileManagerPopup.setAvailableRecordingDataSet(recordingDataSet);

	}

	private static String getFileNameFromExceptionMessage(String message) {
		// The greedy match before the last backslash makes the group the final path part:
		// Destination 'C:\a\b.djson' already exists gives b.djson. A message without a backslash
		// gives null.
		Pattern pattern = Pattern.compile("Destination '.*\\\\([^\\\\']+)'");
		Matcher matcher = pattern.matcher(message);
		if (matcher.find()) {
			return matcher.group(1);
		}
		return null;
	}

	/**
	 * Resolves a file conflict based on the details provided in a
	 * VehicleFileServiceException.
	 * 
	 * @param ex
	 *            The VehicleFileServiceException containing details about the
	 *            conflict.
	 * @return Name of the conflicting file if resolved, or null if not resolved.
	 */
	public static String resolveFileConflict(VehicleFileServiceException ex) {
		try {
			// Extract the cause and ensure it's a FileExistsException.
			Throwable cause = ex.getCause();

			if (!(cause instanceof FileExistsException)) {
				return null;
			}
			String message = cause.getMessage();
			if (message == null || message.trim().isEmpty()) {
				return null;
			}
			if (!message.contains("Destination") || !message.contains("already exists")) {
				return null;
			}

			LOG.info("Resolving file conflict.");

			String fileName = getFileNameFromExceptionMessage(message);
			if (fileName == null || fileName.trim().isEmpty()) {
				LOG.error("Unable to extract file name from FileExistsException. Message: {}", message);
				return null;
			}

			// Retrieve the recording directory.
			File recDirectory = CommandUtil.invokeCommand(new GetRecordingWorkingDirectory());

			if (recDirectory == null || !recDirectory.exists()) {
				LOG.error("Recording directory not found.");
				return null;
			}

			VehicleFileId invalidVehicleFileId = new VehicleFileId(fileName);

			// Deleting comes first so that the renames below do not move a file onto a stale
			// underscore copy, which FileUtils.moveFile refuses.
			if (!deleteInvalidFiles(recDirectory, invalidVehicleFileId)) {
				return null;
			}

			if (!renameRelatedFilesWithUnderscore(recDirectory, invalidVehicleFileId)) {
				return null;
			}

			LOG.info("File conflict resolved successfully.");
			return fileName;

		} catch (Exception e) {
			LOG.error("Failed to resolve file conflict.", e);
			return null;
		}
	}

	/**
	 * Verifies whether the given VehicleFileId is related or not with the other
	 * files and deletes invalid renamed vehicle files.
	 * 
	 * @param recDirectory
	 *            Directory where files are located.
	 * @param invalidVehicleFileId
	 *            The vehicle file ID to check.
	 * @return True if deletion succeeded for all; false if any deletion failed.
	 */
	private static boolean deleteInvalidFiles(File recDirectory, VehicleFileId invalidVehicleFileId) {
		// Deletes related vehicle files ending in an underscore, but only when the same name
		// without the underscore exists, so X.djson_ goes when X.djson is present. The first
		// failed deletion returns false, and files already deleted stay deleted.
		LOG.info("Starting deletion of CFR invalid renamed vehicle files...");

		File[] files = recDirectory.listFiles();
		if (files == null) {
			LOG.error("Recording directory is invalid or inaccessible: {}", recDirectory);
			return false;
		}

		for (File currentFile : files) {
			if (!currentFile.isFile()) {
				continue; // Skip directories
			}

			String currentFileName = currentFile.getName();

			// Skip files not ending with underscore or not valid vehicle file names
			if (!currentFileName.endsWith("_") || !VehicleFileId.isVehicleFileName(currentFileName)) {
				continue;
			}

			VehicleFileId currentVehicleFileId = new VehicleFileId(currentFileName);

			if (!invalidVehicleFileId.isRelated(currentVehicleFileId)) {
				continue;
			}

			// Check if the original file (without '_') exists
			String originalName = currentFileName.substring(0, currentFileName.length() - 1);
			File originalFile = new File(recDirectory, originalName);

			if (originalFile.exists()) {
				try {
					FileUtils.forceDelete(currentFile);
					LOG.info("Deleted CFR invalid renamed vehicle file: {}", currentFile.getAbsolutePath());
				} catch (Exception e) {
					LOG.error("Failed to delete CFR invalid renamed vehicle file: {}", currentFile.getAbsolutePath(), e);
					return false;
				}
			}
		}

		LOG.info("Completed deletion of CFR invalid renamed vehicle files.");
		return true;
	}

	/**
	 * Verifies whether the given VehicleFileId is related or not with the other
	 * files and renames related files with underscore.
	 * 
	 * @param recDirectory
	 *            The directory where the files are located.
	 * @param invalidVehicleFileId
	 *            The vehicle file ID to check.
	 * @return True if renaming succeeded for all; false if any renaming failed.
	 */
	private static boolean renameRelatedFilesWithUnderscore(File recDirectory, VehicleFileId invalidVehicleFileId) {
		// Appends an underscore to every related vehicle file that does not already end with one.
		// The first failed move returns false, and files already renamed keep their new names.
		LOG.info("Starting to rename related CFR vehicle files with underscores.");

		File[] files = recDirectory.listFiles();
		if (files == null) {
			LOG.error("Recording directory is invalid or inaccessible: {}", recDirectory);
			return false;
		}

		for (File currentFile : files) {
			if (!currentFile.isFile()) {
				continue; // Skip directories
			}

			String currentFileName = currentFile.getName();
			if (currentFileName.endsWith("_") || !VehicleFileId.isVehicleFileName(currentFileName)) {
				continue; // Skip files ending with underscore or not vehicle file names
			}

			VehicleFileId currentVehicleFileId = new VehicleFileId(currentFileName);

			if (!invalidVehicleFileId.isRelated(currentVehicleFileId)) {
				continue; // Skip unrelated files
			}

			// Rename related file
			File renamedFile = new File(recDirectory, currentFileName + "_");
			try {
				FileUtils.moveFile(currentFile, renamedFile);
				LOG.info("Renamed file {} --> {}", currentFileName, renamedFile.getName());
			} catch (Exception e) {
				LOG.error("Failed to rename file {} --> {}", currentFileName, renamedFile.getName(), e);
				return false;
			}
		}

		LOG.info("Completed renaming related CFR vehicle files with underscores.");
		return true;
	}
}
