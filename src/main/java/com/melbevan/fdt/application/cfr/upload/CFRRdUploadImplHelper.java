package com.melbevan.fdt.application.cfr.upload;

import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.datalogger.DataLoggerApplicationView;
import com.melbevan.fdt.hmi.datalogger.commands.RefreshPlaybackTabCommand;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.command.invoker.RequestOriginator;
import com.melbevan.otx.services.user.ViewUserData;
import com.melbevan.otx.services.user.command.GetRecordingWorkingDirectory;
import com.melbevan.otx.services.user.command.GetUser;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Housekeeping around a CFR upload: removing intermediate files, deleting duplicate recordings,
 * renaming .dat files by recording time and refreshing the playback view.
 */
public class CFRRdUploadImplHelper {

	private String vin;
	private static final String CDAT_FILE = ".dat";
	private static final String CFR_SUM = "CFRDataSummary.sum";
	private static final String VEHICLE_MODEL_FILENAME = "vehicle_model";

	private static final String CJSON_FILE = ".cjson";
	private static final Logger LOG = LoggerFactory.getLogger(CFRRdUploadImplHelper.class);

	/**
	 * This method is used to clean up the recording files which are not needed
	 * after running the cfr engine. The cfr engine generates some files under
	 * the recording folder. These files are no longer required after the
	 * .csav/.cinfo files has been written out. They are not user friendly and
	 * should, therefore, not be displayed to the user under the recording
	 * folder. This method deletes the .dat, summary and vehicle model files
	 * from the given folder.
	 *
	 * @param cfrDir
	 *            This parameter will provide the reference to cfr recording
	 *            directory.
	 */
	protected void deleteFilesInDirectory(File cfrDir) {
		if (cfrDir != null && cfrDir.listFiles() != null) {
			File[] files = cfrDir.listFiles();
			if (files != null) {
				for (final File file : files) {
					if (file != null && canDeleteFile(file)) {
						try {
							// deleteIfExists treats an already missing file as done; other
							// failures, such as a non-empty directory, are logged and the loop
							// goes on.
							Files.deleteIfExists(Paths.get(file.getPath()));
						} catch (IOException e) {
							LOG.error("REC0 files not deleted : ", e);
						}
					}
				}
			}
		}
	}

	/**
	 * This method will determine whether the file need to be deleted or not,
	 * based on its name.
	 * 
	 * @param file
	 *            which need to be evaluated
	 * @return Boolean flag on deletion readiness.
	 */
	private Boolean canDeleteFile(File file) {
		// Case-sensitive match: names ending in .dat or the summary name, or containing
		// vehicle_model anywhere.
		boolean deleteFileCondition = StringUtils.isNotBlank(file.getName())
				&& (file.getName().endsWith(CDAT_FILE) || file.getName().endsWith(CFR_SUM)
						|| file.getName().contains(VEHICLE_MODEL_FILENAME));

		return deleteFileCondition;
	}

	/**
	 * Use the OTX recording folder structure to find all the recording folders
	 * that belong to this user. Delete the duplicate recordings which ends with
	 * an underscore character.
	 * 
	 * @param vin
	 *            VIN whose duplicate recordings are looked for.
	 */
	protected void processDuplicateRecordings(String vin) {
		// Stored for checkIfDuplicateRecordingExists, which reads this field rather than a
		// parameter.
		this.vin = vin;
		boolean deletedRecordingForVinExist = false;
		// Get the recording directory for the current user
		File recordingDir = CommandUtil.invokeCommand(new GetRecordingWorkingDirectory());
		File[] allFiles = recordingDir.listFiles();

		if (allFiles != null && allFiles.length > 0) {
			deletedRecordingForVinExist = checkIfDuplicateRecordingExists(allFiles);
		}

		// The VIN only gates the removal: once one name containing it ends in "_", every "X_" with
		// a sibling "X" is deleted, whatever its VIN.
		if (deletedRecordingForVinExist)
			removeDuplicateRecordings(allFiles);
	}

	private boolean checkIfDuplicateRecordingExists(File[] files) {
		for (File file : files) {
			String name = file.getName();
			if (name.contains(vin) && name.endsWith("_")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Deletes every recording whose name equals the name of another recording
	 * followed by an underscore.
	 * 
	 * @param allFiles
	 *            files of the recording folder.
	 */
	private void removeDuplicateRecordings(File[] allFiles) {
		if (allFiles.length > 0) {
			for (File currentRecordingFile : allFiles) {
				String currentRecordingName = currentRecordingFile.getName();
				for (File recordingFile : allFiles) {
					String recordingName = recordingFile.getName();
					if (recordingName.equals(currentRecordingName + "_")) {
						// delete returns false instead of throwing, for example for a non-empty
						// directory, so failures are only logged.
						boolean fileDeleted = recordingFile.delete();
						if (!fileDeleted)
							LOG.info("Couldn't delete the file: " + recordingName);
					}

				}
			}
		}
	}

	/**
	 * Refresh the Playback Table View Create the command to update the
	 * playback, invoke it asynchronously, log any failure and continue on as it
	 * is not important
	 */
	@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
	public void refreshPlaybackTab() {
		// Runs asynchronously; failures are only logged, and nothing happens when no invoker is
		// available.
		RefreshPlaybackTabCommand refreshTabCommand = new RefreshPlaybackTabCommand();
		CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		if (commandInvoker != null) {
			try {
				commandInvoker.invokeAsync(refreshTabCommand, new RequestOriginator<Void>() {

					@Override
					public void onCommandExecutionSuccess(Void phase) {
						// Nothing to do on success
					}

					public void onCommandExecutionError(Exception e) {
						LOG.error("RefreshPlaybackTab failed", e);
					}
				});
			} catch (CommandInvokerException e) {
				LOG.error("RefreshPlaybackTab failed", e);
			}
		}
	}

	/**
	 * Load the selected new recording on the playback view Iterate through all
	 * the tabs looking for playback table and the available recording
	 */
	public void loadPlaybackRecordings() {
		// Iterate through all the tabs, find the playback table, and load the
		// CFR recording
		TabBar tabBar = DataLoggerApplicationView.getSingleton(true).getTabBar();
		// Loads only when the CFR playback tab exists and no recording is loaded yet.
		for (TabItem tabItem : tabBar.getTabItems()) {
			if (tabItem.getTabId().equals("CFR_PLAYBACK_TAB")
					&& !DataLoggerApplicationView.getSingleton(true).getPlayBackScreen().getRecordLoadedFlag()) {
				final RecordingMetaVehicleFile recordingData = DataLoggerApplicationView.getSingleton(true)
						.getPlayBackScreen().getAvailableRecordingData();

				DataLoggerApplicationView.getSingleton(true).getPlayBackScreen().loadRecording(recordingData, false);

			}
		}
	}

	private void openRecFolder() {
		String user = CommandHelper.getCommandInvoker().invoke(new GetUser()).getId();
		try {
			Desktop.getDesktop()
					.open(new File("C:\\ProgramData\\Sample Vendor\\FDRS\\fdrs\\data\\users\\" + user
							+ "\\recording"));
		} catch (IOException e) {
			LOG.error("Unable to open folder:", e);
		}

	}

	/**
	 * Only on a real connection: an information popup, then the user's recording folder, then the
	 * done popup, in that order.
	 */
	protected void processRecordingFolderRD() {
		// user switch
		if (!Common.checkFakeConnection()) {
			final String[] arrayMessage = { "cfr.switch" };
			SimplePopupRunnable.showPopup("keystateManager.popup", arrayMessage, "fdt.ok");
			// show recording
			openRecFolder();
			// call DONE logic
			final String[] mess = { "framework.status.done" };
			SimplePopupRunnable.showPopup("keystateManager.popup", mess, "framework.status.done");
		}
	}

	/**
	 * Renames every .dat file to VIN_yyyyMMdd_HHmmss.dat using the time in its first line, then
	 * again to add _REC1, _REC2 and so on. Returns the VIN of the last file handled, or "" when
	 * there are none.
	 */
	protected String getRecordingTimes(String cfrDataDirectory) throws IOException, ParseException {
		File[] recordingFiles = CFRUploadImplHelper.getCFRRecordingDatFiles(cfrDataDirectory);

		String vin = "";

		if (recordingFiles.length == 0) {
			LOG.debug("There was no .dat files in the directory");
		}
		ArrayList<File> tempFiles = new ArrayList<>();
		for (final File file : recordingFiles) {
			String timeString = null;
			InputStreamReader fileReader = new InputStreamReader(new FileInputStream(file.getPath()),
					StandardCharsets.UTF_8);

			BufferedReader buffer = new BufferedReader(fileReader);
			try {
				String text = buffer.readLine();

				if (text != null) {
					text = text.replaceAll("\\s+", "");
					int index = 1;
					for (char x : text.toCharArray()) {
						if (Character.isDigit(x)) {
							index = text.indexOf(x);
							break;
						}
					}
					// After whitespace is removed, date and time span 18 characters from the first
					// digit: 10 for MM/dd/yyyy and 8 for HH:mm:ss. A shorter line throws.
					text = text.substring(index, index + 18);
					SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyyHH:mm:ss");
					Date date = formatter.parse(text);
					text = new SimpleDateFormat("yyyyMMdd_HHmmss").format(date);

					timeString = text;

				}
			} catch (ParseException | StringIndexOutOfBoundsException e) {
				LOG.error("No recording time found in " + file.getName(), e);
			} finally {
				// The rename sits in finally but runs only when the first line gave a time; a
				// missing, too short or unparsable line is logged and the file keeps its name.
				// A file name shorter than 17 characters throws here.
				buffer.close();
				fileReader.close();
				if (timeString != null) {
					// the VIN is the first 17 characters of the .dat file name
					vin = file.getName().substring(0, 17);
					File newName = new File(file.getParentFile(),
							vin + "_" + timeString + ".dat");
					LOG.info("oldName: " + file.getName());
					LOG.info("newName: " + newName.getName());

					boolean fileRenamed = file.renameTo(newName);
					LOG.debug("+++++ file retrived from pendant renamed ++++: {}", fileRenamed);

					tempFiles.add(newName);
				}
			}
		}
		// Name order is VIN, then timestamp, and yyyyMMdd_HHmmss sorts chronologically, so REC
		// numbers rise with recording time. The counter starts at 1 and runs across all VINs.
		Collections.sort(tempFiles);
		int index = 1;
		for (File f : tempFiles) {
			// Cuts at the first dot, dropping the extension before the REC suffix.
			String name = f.getName().substring(0, f.getName().indexOf('.'));
			File tempFile = new File(f.getParentFile(),
					name + "_REC" + index + ".dat");
			index++;
			boolean fileRenamed = f.renameTo(tempFile);
			LOG.debug("+++++ file retrived from pendant renamed ++++: {}", fileRenamed);

		}
		return vin;
	}

	public void removeUnWantedFiles(String recordingsDirectory, boolean isTest) {
		File folder = new File(recordingsDirectory);
		File[] files = folder.listFiles();
		// isTest skips all deletion; a missing folder gives null and nothing is removed.
		if (files != null && !isTest) {
			for (final File file : files) {
				removeFile(file);
			}
		}
	}

	private void removeFile(File file) {
		// && binds tighter than ||, so the prefix test applies only together with the
		// .cinfo/.cjson endings. "ttxt" has no dot, so any name ending in those letters matches.
		if (file.getName().endsWith("ttxt")||
				file.getName().endsWith(".cveh")
				|| file.getName().endsWith("REC0.csav") || file.getName().endsWith("REC0.cjson")
				|| (file.getName().startsWith("XXXXXXXXXXXXXXXXX"))
						&& (file.getName().endsWith(".cinfo") || file.getName().endsWith(CJSON_FILE))
				|| file.getName().contains(VEHICLE_MODEL_FILENAME)) {
			try {
				Files.deleteIfExists(Paths.get(file.getPath()));
			} catch (IOException e) {
				LOG.error("REC0 files not deleted : ", e);
			}
		}
	}

}
