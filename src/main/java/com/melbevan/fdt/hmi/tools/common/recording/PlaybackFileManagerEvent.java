package com.melbevan.fdt.hmi.tools.common.recording;

import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxManagerSingleton;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxUtils;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.user.ArchiveRecordingInfo;
import com.melbevan.otx.services.vehicle.file.ToolType;

import java.io.File;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Most state here is static, so every instance and every caller shares it. Only
 * selectedRecordingFromArchive and currentArchiveRecordingData belong to one event.
 */
public class PlaybackFileManagerEvent extends EventObject {
	private static final long serialVersionUID = 7825541920808721607L;
	private static final Logger LOG = LoggerFactory.getLogger(PlaybackFileManagerEvent.class);
	/**
	 * Stores all the list of Recording Selected from Get Recordings Table
	 */
	private static Set<RecordingMetaVehicleFile> recordingDataSet = null;
	/**
	 * Stores the selected Recording in Archive Tab
	 */
	private RecordingMetaVehicleFile selectedRecordingFromArchive;

	/**
	 * Stores the ArchiveRecordingInfo and directory where the archive recording is Retrieved
	 */
	private Map.Entry<File, ArchiveRecordingInfo> currentArchiveRecordingData;

	/**
	 * Stores all the Archive list of Recording Selected from Get Archive Table
	 */
	private static Set<RecordingMetaVehicleFile> recordingDataSetArc = null;

	/**
	 * Stores the flag which is used to validate Archive Recording
	 */
	private static boolean isArchiveRecording = false;

	/**
	 * Stores the tool type for File Import option
	 */
	private static String toolType = ToolType.DL.getExtensionPrefix();

	/**
	 * Stores the flag which is used to validate is from Hamburger menu click
	 */
	private static boolean isHamburgerMenu = false;

	/**
	 * Stores the tool type based on for whom File Manager has been triggered
	 */
	private static ToolType commonToolType;

	/**
	 * Indicates that a file from archive being used for recording
	 */
	private static boolean isRecordingFromArchive = false;

	/**
	 * Indicates whether the file manager flag is set
	 */
	private static boolean isFileManager = false;

	/**
	 * Keyed by tool type name and shared by all callers. A missing key is read as false everywhere
	 * it is looked up.
	 */
	private static Map<String, Boolean> archiveRecordingMap = new HashMap<>();

	/**
	 * Constructor for PlaybackFileManagerEvent
	 *
	 * @param source
	 */
	public PlaybackFileManagerEvent(Object source) {
		super(source);
	}

	/**
	 * Constructor for PlaybackFileManagerEvent
	 *
	 * @param source
	 * @param recordingDataSet
	 *
	 */
	public PlaybackFileManagerEvent(Object source, Set<RecordingMetaVehicleFile> recordingDataSet) {
		super(source);
		// This goes through the static setter, so building an event replaces the data set that
		// every other instance returns.
		setRecordingDataSet(recordingDataSet);
	}

	/**
	 * @return the recordingDataSet
	 */
	public Set<RecordingMetaVehicleFile> getRecordingDataSet() {
		// This reads the static field, so it returns the last set assigned by any caller, not
		// necessarily the one passed to this event.
		return recordingDataSet;
	}

	/**
	 * @param recordingDataSet
	 *            the recordingDataSet to set
	 */
	public static void setRecordingDataSet(Set<RecordingMetaVehicleFile> recordingDataSet) {
		PlaybackFileManagerEvent.recordingDataSet = recordingDataSet;
	}

	/**
	 * @return the recordingDataSet
	 */
	public static Set<RecordingMetaVehicleFile> getRecordingDataSetArch() {
		return recordingDataSetArc;
	}

	/**
	 * @param recordingDataSet
	 *            the recordingDataSet to set
	 */
	public static void setRecordingDataSetArch(Set<RecordingMetaVehicleFile> recordingDataSet) {
		PlaybackFileManagerEvent.recordingDataSetArc = recordingDataSet;
	}

	/**
	 * @return the commonToolType
	 */
	public static ToolType getCommonToolType() {
		return commonToolType;
	}

	/**
	 * @param commonToolType
	 *            the commonToolType to set
	 */
	public static void setCommonToolType(ToolType commonToolType) {
		PlaybackFileManagerEvent.commonToolType = commonToolType;
	}

	/**
	 * @param listeners
	 * @param e
	 *            in runnable loop
	 */
	public static void notifyPlaybackFileChange(final List<PlaybackFileManagerListener> listeners,
			final PlaybackFileManagerEvent e) {
		// The loop runs later on the display thread. It sees the list contents and the event state
		// as they are at that time, not at this call.
		DisplayUtils.asyncExec(new Runnable() {

			@Override
			public void run() {
				for (PlaybackFileManagerListener listener : listeners) {
					listener.playbackFileListChange(e);
				}
			}
		});
	}

	/**
	 * @param listeners
	 * @param e
	 *            in runnable loop
	 */
	public static void notifyToDisposeParser(final List<PlaybackFileManagerListener> listeners,
			final PlaybackFileManagerEvent e) {
		DisplayUtils.asyncExec(new Runnable() {

			@Override
			public void run() {
				for (PlaybackFileManagerListener listener : listeners) {
					listener.disposeMeasurementDataParser(e);
				}
			}
		});
	}

	/**
	 * @param listeners
	 * @param e
	 *            in runnable loop
	 */
	public static void notifyToCloseRecoverPopup(final List<PlaybackFileManagerListener> listeners,
			final PlaybackFileManagerEvent e) {
		DisplayUtils.asyncExec(new Runnable() {

			@Override
			public void run() {
				for (PlaybackFileManagerListener listener : listeners) {
					listener.closeRecoverPopup(e);
				}
			}
		});
	}

	/**
	 * @return the isArchiveRecording
	 */
	public static boolean isArchiveRecording() {
		// This local shadows the static flag, which is read through the class name below.
		boolean isArchiveRecording = false;
		CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
		BatonOwner batonOwner = cmdInvoker.invoke(new GetBatonOwner());
		String vin = ToolboxManagerSingleton.getInstance().getSelectedVin();
		String toolTypeForBaton = ToolboxUtils.getToolTypeForCurrentBatonOwner(batonOwner);
		// The branches are tested in order and the first match wins. toolType is compared with the
		// enum name of NONE. A null VIN together with NONE means the Archive tab, which uses the
		// static flag alone.
		if ((vin == null) && (toolType.equals(ToolType.NONE.name()))) { // for Archive Tab
			isArchiveRecording = PlaybackFileManagerEvent.isArchiveRecording;
		} else if (!toolType.equals(ToolType.NONE.name()) && (batonOwner != null) && batonOwner.getApplication() != null
				&& !archiveRecordingMap.isEmpty()) { // for file import cases
			// This branch needs a non-empty map. With an empty map the call falls through to the
			// default branch and returns the static flag.
			isArchiveRecording = retrieveArchiveRecordingsMap(toolTypeForBaton);
			LOG.info("isArchiveRecording value for Baton owner {} is  {} ", toolTypeForBaton, isArchiveRecording);
		}
		/*
		 * For Concurrency- when Archive tab will be opened multiple times with different tool types (from hamburger menu/top nav) then
		 * archive recording value will be retrieved from archiveRecordingMap based on the recording data set exist or not- otherwise from
		 * current active tab/baton ownership
		 */
		else if ((vin != null) && toolType.equals(ToolType.NONE.name()) && !archiveRecordingMap.isEmpty()) { // for Get Recordings Tab from Hamburger Menu
			// Only the first element of the set decides the tool type, so the set is expected to
			// hold a single tool type. A missing key yields false.
			if ((recordingDataSet != null) && !recordingDataSet.isEmpty()) {
				String tooltype = RecordingUtils.getRecordingToolType(
						recordingDataSet.iterator().next().getMetaData().getRecordingFileName());
				isArchiveRecording = Boolean.TRUE.equals(archiveRecordingMap.get(tooltype));
				LOG.info("isArchiveRecording value for tooltype {} from recordingDataSet is  {} ", tooltype,
						isArchiveRecording);
			} else {
				// With no data set and no baton application, the result stays false. It does not
				// fall back to the static flag.
				if (batonOwner != null && batonOwner.getApplication() != null) {
					isArchiveRecording = Boolean.TRUE.equals(archiveRecordingMap.get(toolTypeForBaton));
					LOG.info("recordingDataSet is null OR empty");
					LOG.info("isArchiveRecording for Baton {} is {}  ", toolTypeForBaton, isArchiveRecording);
				}
			}
		} else {
			LOG.info("Default isArchiveRecording value {}  ", PlaybackFileManagerEvent.isArchiveRecording);
			isArchiveRecording = PlaybackFileManagerEvent.isArchiveRecording;
		}
		return isArchiveRecording;
	}

	/**
	 * @param isArchiveRecording
	 *            flag which checks for archive recording data
	 */
	public static void setArchiveRecording(boolean isArchiveRecording) {
		// The branches mirror isArchiveRecording so that a value set in one mode is read back in
		// the same mode. Unlike the getter, the import branch does not check whether the map is
		// empty.
		CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
		BatonOwner batonOwner = cmdInvoker.invoke(new GetBatonOwner());
		String vin = ToolboxManagerSingleton.getInstance().getSelectedVin();
		String toolTypeForBaton = ToolboxUtils.getToolTypeForCurrentBatonOwner(batonOwner);
		if ((vin == null) && (toolType.equals(ToolType.NONE.name()))) { // for Archive Tab
			PlaybackFileManagerEvent.isArchiveRecording = isArchiveRecording;
		} else if (!toolType.equals(ToolType.NONE.name()) && (batonOwner != null) && batonOwner.getApplication() != null) { // for file import cases
			LOG.info("populating archiveRecordingMap for baton {} with value {} ", toolTypeForBaton,
					isArchiveRecording);
			populateArchiveRecordingMap(toolTypeForBaton, isArchiveRecording);
		} else if ((vin != null) && toolType.equals(ToolType.NONE.name())) { // for Get Recordings Tab from Hamburger Menu

			// The static flag is written as well as the map entry, so the getter's Archive-tab and
			// default branches also see this value.
			PlaybackFileManagerEvent.isArchiveRecording = isArchiveRecording;
			if ((recordingDataSet != null) && !recordingDataSet.isEmpty()) {
				String tooltype = RecordingUtils
						.getRecordingToolType(recordingDataSet.iterator().next().getMetaData().getRecordingFileName());
				archiveRecordingMap.put(tooltype, isArchiveRecording);
				LOG.info("populating archiveRecordingMap  for tooltype {} from recordingDataSet with value  {} ", tooltype, isArchiveRecording);
			} else {
				if (batonOwner != null && batonOwner.getApplication() != null) {
					LOG.info("recordingDataSet is null");
					LOG.info("populate archiveRecordingMap for baton {} with value {} :", toolTypeForBaton, isArchiveRecording);
					archiveRecordingMap.put(toolTypeForBaton, isArchiveRecording);
				}
			}
		} else {
			LOG.info("setting default isArchiveRecording value to {}  ", isArchiveRecording);
			PlaybackFileManagerEvent.isArchiveRecording = isArchiveRecording;
		}
	}

	/**
	 * Only the DL, CFR, PB and MF names are stored, and any other name is ignored. A null toolType
	 * throws NullPointerException.
	 */
	private static void populateArchiveRecordingMap(String toolType, boolean isArchiveRecording) {
		if (toolType.equals(ToolType.DL.name())) {
			archiveRecordingMap.put(ToolType.DL.name(), isArchiveRecording);
		} else if (toolType.equals(ToolType.CFR.name())) {
			archiveRecordingMap.put(ToolType.CFR.name(), isArchiveRecording);
		} else if (toolType.equals(ToolType.PB.name())) {
			archiveRecordingMap.put(ToolType.PB.name(), isArchiveRecording);
		} else if (toolType.equals(ToolType.MF.name())) {
			archiveRecordingMap.put(ToolType.MF.name(), isArchiveRecording);
		}

	}

	/**
	 * An unknown name or a missing entry returns false. A stored Boolean is auto-unboxed.
	 */
	private static boolean retrieveArchiveRecordingsMap(String toolTypeForBaton) {
		if (toolTypeForBaton.equals(ToolType.DL.name())) {
			if (archiveRecordingMap.get(ToolType.DL.name()) != null) {
				return archiveRecordingMap.get(ToolType.DL.name());
			} else {
				return false;
			}
		} else if (toolTypeForBaton.equals(ToolType.CFR.name())) {
			if (archiveRecordingMap.get(ToolType.CFR.name()) != null) {
				return archiveRecordingMap.get(ToolType.CFR.name());
			} else {
				return false;
			}
		} else if (toolTypeForBaton.equals(ToolType.PB.name())) {
			if (archiveRecordingMap.get(ToolType.PB.name()) != null) {
				return archiveRecordingMap.get(ToolType.PB.name());
			} else {
				return false;
			}
		} else if (toolTypeForBaton.equals(ToolType.MF.name())) {
			if (archiveRecordingMap.get(ToolType.MF.name()) != null) {
				return archiveRecordingMap.get(ToolType.MF.name());
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * @param isAFileManager
	 *            the isFileManager to set
	 */
	public static void setFileManager(boolean isAFileManager) {
		isFileManager = isAFileManager;
	}

	/**
	 * @return the isFileManager
	 */
	public static boolean getFileManager() {
		return isFileManager;
	}

	/**
	 * Reimplemented so as to prevent this class from being Serialized
	 *
	 * @param stream
	 * @throws java.io.IOException
	 */
	private void writeObject(final ObjectOutputStream stream) throws IOException {
		// EventObject is Serializable, so blocking both directions makes any attempt to serialize
		// or deserialize an event fail with NotSerializableException.
		throw new NotSerializableException(getClass().getName());
	}

	/**
	 * Reimplemented so as to prevent this class from being Serialized
	 *
	 * @param stream
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private void readObject(final ObjectInputStream stream) throws IOException, ClassNotFoundException {
		throw new NotSerializableException(getClass().getName());

	}

	/**
	 * @return the tooltype
	 */
	public static String getToolType() {
		return toolType;
	}

	/**
	 * @param toolType
	 *            the toolType to set
	 */
	public static void setToolType(String toolType) {
		PlaybackFileManagerEvent.toolType = toolType;
	}

	/**
	 * @param hamburgerMenu
	 *            the isHamburgerMenu to set
	 */
	public static void setIsHamburgerMenu(boolean hamburgerMenu) {
		isHamburgerMenu = hamburgerMenu;
	}

	/**
	 * @return the isHamburgerMenu
	 */
	public static boolean isHamburgerMenu() {
		return isHamburgerMenu;
	}

	public RecordingMetaVehicleFile getSelectedRecordingFromArchive() {
		return selectedRecordingFromArchive;
	}

	public boolean isCurrentArchive() {
		// This is true only after setSelectedRecordingFromArchive has been given a non-null
		// recording.
		return selectedRecordingFromArchive != null;
	}

	public void setSelectedRecordingFromArchive(final RecordingMetaVehicleFile selectedRecording,
			Map.Entry<File, ArchiveRecordingInfo> currentArchiveRecordingData) {
		selectedRecordingFromArchive = selectedRecording;
		this.currentArchiveRecordingData = currentArchiveRecordingData;
	}

	public Map.Entry<File, ArchiveRecordingInfo> getCurrentArchiveRecordingData() {
		return currentArchiveRecordingData;
	}

	/**
	 * @return the isRecordingFromArchive
	 */
	public static boolean isRecordingFromArchive() {
		return isRecordingFromArchive;
	}

	/**
	 * @param isArchiveRecordingData
	 *            the isRecordingFromArchive to set
	 */
	public static void setRecordingFromArchive(boolean isArchiveRecordingData) {
		PlaybackFileManagerEvent.isRecordingFromArchive = isArchiveRecordingData;
	}

	/**
	 * @param tooltype
	 *            Refreshing archive recording map while refreshing table in Archive tab
	 */
	public static void clearArchiveRecordingMap(String tooltype) {
		// The key must be the same tool type name used when the entry was stored. Removing an
		// absent key changes nothing.
		if (archiveRecordingMap.containsKey(tooltype)) {
			archiveRecordingMap.remove(tooltype);
		}

	}

}
