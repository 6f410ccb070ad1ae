/*
 * Static helpers behind the playback file manager: exporting, importing, sending, deleting and
 * recovering recordings and their archive (.arc) files, plus a few widget layout helpers. Import
 * entry points open a zip file dialog and classify the zip by scanning its entry names (support
 * bundle, screen capture or recording). They then try either the recording import command or a
 * manual archive extraction, falling back to the other when the first reports INVALID_ZIP. Send
 * paths run the send command on an HmiThread while the caller waits in DisplayUtils.runModalLoop,
 * and the outcome comes back through the static playbackSendResult. Tab flags, focus flags, the
 * last recovery selection, the last imported VIN and the support-file map are static, so every
 * caller in the process shares them and reads them through getters.
 */
package com.melbevan.fdt.hmi.tools.common.recording;

import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.FdtPlotWidget;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabOptions;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabPane;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenData;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenManager;
import com.melbevan.fdt.hmi.host.popups.BasePopup;
import com.melbevan.fdt.hmi.host.popups.NotifierDialogPopup;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.command.GetRunningApplications;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.system.command.RequestNetworkConnectivityStatus;
import com.melbevan.otx.services.user.ArchiveRecordingInfo;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.ViewUserData;
import com.melbevan.otx.services.user.command.GetRecordingArchiveWorkingDirectory;
import com.melbevan.otx.services.user.command.GetRecordingWorkingDirectory;
import com.melbevan.otx.services.user.command.GetUser;
import com.melbevan.otx.services.user.command.GetUserDir;
import com.melbevan.otx.services.user.command.SaveRecordingArchiveMetadata;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.DeleteVehicleFiles;
import com.melbevan.otx.services.vehicle.command.ExportVehicleFiles;
import com.melbevan.otx.services.vehicle.command.GetCurrentVin;
import com.melbevan.otx.services.vehicle.command.ImportVehicleFiles;
import com.melbevan.otx.services.vehicle.command.RestoreVehicleFiles;
import com.melbevan.otx.services.vehicle.command.SendSupportFilesToFord;
import com.melbevan.otx.services.vehicle.command.SendVehicleFilesToFord;
import com.melbevan.otx.services.vehicle.command.SetVehicleFileDescription;
import com.melbevan.otx.services.vehicle.exception.VehicleFileServiceException;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.file.VehicleFile;
import com.melbevan.otx.services.vehicle.file.VehicleFileId;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.filechooser.FileSystemView;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility functions for the playback file manager.
 */
public class PlaybackFileManagerUtils {

    private static final Logger LOG = LoggerFactory.getLogger(PlaybackFileManagerUtils.class);

    /**
     * Outcome of the last send. performSend writes it on the worker thread and the send methods
     * return it after their modal loop. sendPlaybackFiles and performSend reset it to false first,
     * so a stale true is not reported from those paths.
     */
    private static boolean playbackSendResult = false;
    /**
     * Handed to closeBusyScreen at the end of both performSend overloads.
     */
    private static BusyScreenData busyScreenData;
    /**
     * The first VIN key from an ImportVehicleFiles result that differs from the connected
     * vehicle's VIN. Only doImport sets it, in the FILES_FROM_DIFFERENT_VIN case, and it is never
     * cleared, so getImportedVin returns the last such value.
     */
    private static String importedVin = null;
    /**
     * Tab the file manager should select after an import or recovery. Every assignment sets the
     * pair together with at most one true, and resetTabSelection clears both.
     */
    private static boolean archiveTabFlag = false;
    private static boolean currentTabFlag = false;
    /**
     * These focus flags, focusArcEnableCurrent, isCurrentArcFocus and archiveFocus, are only
     * written and read through their setter/getter pairs; no logic in this class branches on them.
     */
    private static boolean focusArcEnableCurrent = false;
    private static boolean isCurrentArcFocus = false;
    private static boolean archiveFocus;
    /**
     * Set to true by recoverPlaybackFiles when its dialog is cancelled. It is otherwise changed
     * only through setFileSelected, so callers must reset it themselves.
     */
    private static boolean fileSelected;
    /**
     * File names picked in the last recoverPlaybackFiles dialog. checkApplicationAndSelectdFile
     * iterates it, so it stays null until a recovery selection has been made.
     */
    private static String[] selectedRecFiles;
    /**
     * Maps support item names (log file names and bare folder names) to whether they were sent.
     * getFileList() fills it with false, sendSupportFiles flips sent items to true, and
     * sendSupportDataPopup reads the result. It is static and never cleared, so keys accumulate
     * across calls.
     */
    private static Map<String, Boolean> supportFilesMap = new HashMap<>();
    /**
     * Folder name, under the installation's base directory, that support zips are unpacked into
     * and checked against.
     */
    private static final String SUPPORT_FOLDER_PATH = "FDRS_Support";
    /**
     * First path segments that mark a zip as a support bundle in isSupportFilesImport. The
     * comparison is exact and case-sensitive, e.g. an entry vehicle/a.json matches but
     * Vehicle/a.json does not.
     */
    private static String[] validSupportFiles =
            new String[] {"application_manifest", "archive", "hpft_results", "software_and_complex_tools", "vehicle", "cfr_data_files"};

    /**
     * Plain flag exposed only through setRecordingOpenState and getRecordingOpenState.
     */
    private static boolean openedNewRecording = false;

    private PlaybackFileManagerUtils() {
        // Prevents instantiation
    }

    /**
     * Collects the VehicleFile of each selected recording and skips entries whose VehicleFile is
     * null. When the boolean is true (send paths only), every recording whose live display
     * configuration holds a VCMM signal shows the notifier. The popup therefore appears once per
     * such recording, not once in total.
     */
    private static List<VehicleFile> getFileList(Set<RecordingMetaVehicleFile> selected, boolean isSendToFord) {
        List<VehicleFile> vehicleFileList = new ArrayList<>();
        for (RecordingMetaVehicleFile recordingMetaFile : selected) {
            // Check for VCM signals only when we are sending to Ford
            if (isSendToFord && checkForVCMMSignals(
                    recordingMetaFile.getMetaData().getLiveDisplayConfiguration().getSignalLiveDisplayConfigurations())) {
                // notify the user that instrumentation files are not included
                showNotifierToUser();
            }
            VehicleFile vehFile = recordingMetaFile.getVehicleFile();
            if (vehFile != null) {
                vehicleFileList.add(vehFile);
            }
        }
        return vehicleFileList;
    }

    /**
     * Checks whether VCMM signals are present
     * 
     * @return true if VCMM signals are present; false, otherwise
     */
    public static boolean checkForVCMMSignals(Map<Signal, SignalLiveDisplayConfiguration> signalConfigMap) {
        boolean isVcmmSignalsPresent = false;
        if (signalConfigMap != null) {
            // Stops at the first key whose isVcmm() is true; a null or empty map leaves the result
            // false.
            for (Map.Entry<Signal, SignalLiveDisplayConfiguration> entry : signalConfigMap.entrySet()) {
                if (entry.getKey().isVcmm()) {
                    isVcmmSignalsPresent = true;
                    break;
                }
            }
        }
        return isVcmmSignalsPresent;
    }

    private static void showNotifierToUser() {
        // The body starts with a newline before the translated text, and the popup is sized 550 by
        // 130.
        NotifierDialogPopup.notifyMain(Translator.getMessage("fdt.send.to.ford"), "\n" +
                Translator.getMessage("Instrumentation.files.not.included.due.to.size"), 550, 130);
    }

    /**
     * Asks for a zip destination and runs ExportVehicleFiles for the selected recordings. Returns
     * true on success and also when the dialog is cancelled. Returns false when no recording has a
     * VehicleFile, when no command invoker exists, or when the command throws.
     */
    public static boolean exportPlaybackFiles(Set<RecordingMetaVehicleFile> selected, Shell shell) {
        // Construct a path for new ZIP file name - This should be: VIN_yyyyMMdd_HHmmss.zip
        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        String vin = "";

        // If we aren't currently connected to a vehicle, just grab the VIN from the selected
        // recording - otherwise use the VIN of the current vehicle
        if (vehicleData == null) {
            // With no connected vehicle, the VIN comes from whichever recording the set's iterator
            // yields first, and the loop breaks after that one element. An empty set leaves the
            // VIN empty, so the suggested name starts with an underscore.
            for (RecordingMetaVehicleFile vehicleFile : selected) {
                vin = vehicleFile.getVehicleFile().getVehicleFileId().getVin();
                break;
            }
        } else {
            vin = vehicleData.getVehicle().getVin().getVin();
        }
        // The suggested name is VIN_yyyyMMdd_HHmmss, e.g. VIN ABC123 at 14:05:09 gives a name
        // ending in _140509. The dialog's filter only lists *.zip files.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Path path = null;
        shell.open();
        FileDialog dialog = new FileDialog(shell, SWT.SAVE);
        dialog.setFilterNames(new String[] {"Zip Files"});
        dialog.setFilterExtensions(new String[] {"*.zip"});
        // The dialog starts in the platform's default user directory as reported by Swing's
        // FileSystemView.
        dialog.setFilterPath(FileSystemView.getFileSystemView().getDefaultDirectory().toString());

        dialog.setFileName(vin + "_" + dateFormat.format(new Date()));
        String filePath = dialog.open();
        if (filePath != null) {
            path = Paths.get(filePath);
            // Passing false skips the VCMM check and its notifier, so export never shows that
            // popup.
            List<VehicleFile> vehicleFileList = getFileList(selected, false);

            if (!vehicleFileList.isEmpty() && path != null) {
                CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
                if (commandInvoker != null) {
                    try {
                        commandInvoker.invoke(new ExportVehicleFiles(vehicleFileList, path.toUri(), false));
                        return true;
                    } catch (VehicleFileServiceException ex) {
                        LOG.error("Fail to export file", ex);
                        return false;
                    }
                }
            }
            // If we have an empty vehicle list or the path is null then we didn't export anything
            return false;
        } else {
            // If we get a null path then the user probably canceled the operation
            return true;
        }
    }

    /**
     * Same dialog flow as exportPlaybackFiles, but the zip is written directly by
     * exportVehicleFiles instead of a service command. Returns true on success, on cancel and when
     * the selection is empty; only a VehicleFileServiceException returns false.
     */
    public static boolean exportArchives(Set<File> selected, Shell shell,
            Entry<File, ArchiveRecordingInfo> selectedArchiveRecordingData) {
        // Construct a path for new ZIP file name - This should be: VIN_yyyyMMdd_HHmmss.zip
        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        String vin = "";

        // If we aren't currently connected to a vehicle, just grab the VIN from the selected
        // archive file name - otherwise use the VIN of the current vehicle
        if (vehicleData == null) {
            for (File file : selected) {
                // Archive names must start with the VIN followed by an underscore, e.g.
                // ABC123_rec.arc gives ABC123. A name without '_' makes indexOf return -1, and
                // substring then throws.
                vin = file.getName().substring(0, file.getName().indexOf('_'));
                break;
            }
        } else {
            vin = vehicleData.getVehicle().getVin().getVin();
        }
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Path path = null;
        shell.open();
        final FileDialog dialog = new FileDialog(shell, SWT.SAVE);
        dialog.setFilterNames(new String[] {"Zip Files"});
        dialog.setFilterExtensions(new String[] {"*.zip"});
        dialog.setFilterPath(FileSystemView.getFileSystemView().getDefaultDirectory().toString());

        dialog.setFileName(vin + "_" + dateFormat.format(new Date()));
        String filePath = dialog.open();
        if (filePath != null) {
            path = Paths.get(filePath);
            if (!selected.isEmpty() && path != null) {
                try {
                    exportVehicleFiles(selected, path.toString(), selectedArchiveRecordingData);
                } catch (VehicleFileServiceException e) {
                    LOG.error("Unable to export archive files; {}", e);
                    return false;
                }
            }
        }
        return true;

    }

    /**
     * Writes the given files into one zip at destination, together with every recording file of
     * the selected archive and a comment .txt for each screen-capture png. The passed set is
     * extended in place, so the caller sees the added files afterward. Any IOException, including
     * a comment file that does not exist, is rethrown as VehicleFileServiceException.
     */
    public static void exportVehicleFiles(Set<File> files, String destination,
            Entry<File, ArchiveRecordingInfo> selectedArchiveRecordingData) throws VehicleFileServiceException {
        File destFile = new File(destination);

        LOG.debug("Exporting vehicle files to ZIP file: {}", destFile.getPath());

        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(destFile))) {
            // Recording files are added to the set, so a file that is already present appears only
            // once in the zip.
            files.addAll(selectedArchiveRecordingData.getValue().getRecordingFiles());
            // add comment text files
            for (File f : selectedArchiveRecordingData.getValue().getRecordingFiles()) {
                if (f.getName().contains("png")) {
                    // The comment path comes from plain text replacement on the whole path, e.g.
                    // .../SCREEN_CAPTURE/shot.png becomes .../comment/shot.txt. String.replace
                    // swaps every occurrence, so 'png' elsewhere in the path is changed too.
                    String commentPath = f.getPath().replace("SCREEN_CAPTURE", "comment");
                    commentPath = commentPath.replace("png", "txt");
                    files.add(new File(commentPath));
                }
            }
            writeToZipFile(files, out);
        } catch (IOException e) {
            throw new VehicleFileServiceException("Error occured when exporting vehicle files", e);
        }

    }

    /**
     * Copies each file into its own entry named by the bare file name, in the set's iteration
     * order. Entry names must be unique: ZipOutputStream throws ZipException when a second file
     * has the same name, even if it comes from another folder.
     */
    public static void writeToZipFile(Set<File> files, ZipOutputStream zipStream) throws IOException {

        for (File aFile : files) {

            // Write the current file to the stream
            try (InputStream fis = new BufferedInputStream(new FileInputStream(aFile))) {
                // Streams in 4096-byte chunks until read returns -1 at end of file.
                byte[] buffer = new byte[4096];

                // begin writing a new ZIP entry, positions the stream to the start of the entry data
                try {
                    zipStream.putNextEntry(new ZipEntry(aFile.getName()));
                    // Read the file and write it to the 'output'
                    int bytesRead;
                    while ((bytesRead = fis.read(buffer)) != -1) {
                        zipStream.write(buffer, 0, bytesRead);
                    }
                } finally {
                    // close the entry
                    zipStream.closeEntry();
                }
            }
        }
        // Closes the caller's stream here, which also writes the zip's central directory. No
        // entries can be added afterward, and the caller's try-with-resources close has nothing
        // left to do.
        zipStream.close();
    }

    /**
     * Extracts archive files from the zip into the archive working directory and maps the VIN read
     * from the entry names to an ImportState. The checks run in order: files already present, no
     * vehicle connected, VIN match, support bundle, then an empty or different VIN. An IOException
     * or UserServiceException from extraction yields INVALID_ZIP.
     */
    public static ImportState doArchiveImport(Path importPath) {
        ImportState vinMatch = null;
        VehicleData vehicleData = PlaybackFileManagerPopup.getCurrentVehicleData();
        try {
            String vehicleVin = extractFromZipFile(importPath);
            if (vehicleData == null) {
                // "FileAlreadyExist" is a sentinel from extractFromZipFile, compared ignoring
                // case; it is not a VIN.
                if (vehicleVin.equalsIgnoreCase("FileAlreadyExist")) {
                    return ImportState.NO_NEW_FILES;
                }
                // With no connected vehicle, any fresh extraction is reported as
                // IMPORT_FROM_VEHICLE_SCREEN, whatever VIN the files carry.
                return ImportState.IMPORT_FROM_VEHICLE_SCREEN;
            }
            String vin = vehicleData.getVehicle().getVin().getVin();
            if (vehicleVin.equalsIgnoreCase("FileAlreadyExist")) {
                vinMatch = ImportState.NO_NEW_FILES;
                return vinMatch;
            }

            // VINs are compared ignoring case, e.g. abc123 matches ABC123.
            if (vehicleVin.equalsIgnoreCase(vin)) {
                vinMatch = ImportState.FILES_FROM_CURRENT_VIN;
                return vinMatch;
            }
            // A support bundle whose VIN differs from the vehicle's is still reported as
            // IMPORT_FROM_VEHICLE_SCREEN, not FILES_FROM_DIFFERENT_VIN.
            if (isSupportFilesImport(importPath)) {
                return ImportState.IMPORT_FROM_VEHICLE_SCREEN;
            } else {
                // The VIN stays empty when every entry was skipped as invalid, when no invoker
                // exists, or when an entry name starts with '_'.
                if (vehicleVin.isEmpty()) {
                    vinMatch = ImportState.NO_NEW_FILES;
                    return vinMatch;
                }
                if (!vehicleVin.equalsIgnoreCase(vin)) {
                    vinMatch = ImportState.FILES_FROM_DIFFERENT_VIN;
                }
                return vinMatch;
            }
        } catch (IOException | UserServiceException e) {
            LOG.error(" Retreiving vehicle vin from files failed or not a valid archive zip!", e);
            vinMatch = ImportState.INVALID_ZIP;
            return vinMatch;
        }
    }

    /**
     * Unpacks entries into the archive working directory and returns the VIN cut from the last
     * extracted entry's name. Before opening the zip, it returns the sentinel "FileAlreadyExist"
     * when checkFileExistAlready finds an equal name. It returns an empty string when no invoker
     * exists or nothing was extracted. Entries whose target leaves the directory, and support-zip
     * entries outside archive/, are skipped.
     */
    private static String extractFromZipFile(Path importPath) throws IOException, UserServiceException {
        String vehicleVin = "";
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        boolean isSupportZip = isSupportFilesImport(importPath);
        if (commandInvoker != null) {
            File recordingDirectory = commandInvoker.invoke(new GetRecordingArchiveWorkingDirectory());
            // The check can also restore or delete files in the directory whose names contain an
            // entry name, so it changes the folder before any extraction.
            if (checkFileExistAlready(importPath, recordingDirectory)) {
                return "FileAlreadyExist";
            }
            try (ZipInputStream fis = new ZipInputStream(new FileInputStream(new File(importPath.toUri())))) {
                createDirectoryIfDoesNotExist(recordingDirectory);
                ZipEntry entry = fis.getNextEntry();
                // skip a leading recording folder entry
                if (entry.getName().contains("recording/")) {
                    // Only the first entry is tested for the recording/ prefix; later entries are
                    // handled like any other.
                    entry = fis.getNextEntry();
                }
                while (entry != null) {
                    String path = getPathString(isSupportZip, entry, recordingDirectory);
                    if (path.equalsIgnoreCase("InvalidEntry")) {
                        entry = fis.getNextEntry();
                        continue;
                    }
                    // The VIN is cut from the entry name before the bytes are written, so an entry
                    // name without '_' throws before its file is created.
                    vehicleVin = getVehicleVinString(isSupportZip, entry);
                    // Writes the current entry's bytes to the resolved path and closes the entry;
                    // the next getNextEntry then moves on.
                    bufferedOutPutStreamPathcheck(path, fis);
                    entry = fis.getNextEntry();
                }
            }
        }
        return vehicleVin;
    }

    /**
     * Scans entry names only, not contents, and returns true at the first name containing "_REC".
     * A missing or unreadable file is logged and treated as false.
     */
    public static boolean isRecordingZipFile(Path zipPath) {
        FileInputStream fis = null;
        ZipInputStream zipIs = null;
        ZipEntry zEntry = null;

        try {
            fis = new FileInputStream(zipPath.toString());
            zipIs = new ZipInputStream(new BufferedInputStream(fis));
            while ((zEntry = zipIs.getNextEntry()) != null) {
                if (zEntry.getName().contains("_REC")) {
                    return true;
                }
            }
        } catch (FileNotFoundException e) {
            LOG.warn("Zip file not found : {}" + zipPath, e);
        } catch (IOException e) {
            LOG.warn("Issue loading file: {}" + zipPath, e);
        } finally {
            try {
                if (zipIs != null) {
                    zipIs.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                LOG.warn("Issue loading file: {}" + zipPath, e);
            }
        }
        return false;
    }

    /**
     * The VIN is the text before the first underscore of a name. For a support zip entry under
     * archive/, the second path segment is used, e.g. archive/ABC123_rec.arc gives ABC123.
     * Otherwise the whole entry name is used, e.g. ABC123_x.json gives ABC123. A name without '_'
     * makes substring throw.
     */
    public static String getVehicleVinString(boolean isSupportZip, ZipEntry entry) {
        String vehicleVin = "";
        if (isSupportZip && entry.getName().split("/")[0].equalsIgnoreCase("archive")) {
            vehicleVin = entry.getName().split("/")[1].substring(0, entry.getName().split("/")[1].indexOf('_'));
        } else {
            vehicleVin = entry.getName().substring(0, entry.getName().indexOf('_'));
        }
        LOG.info("vehicleVin from the zipped folder is {}", vehicleVin);
        return vehicleVin;
    }

    /**
     * Maps an entry to its destination path, or to the sentinel "InvalidEntry" when the normalized
     * target would leave the destination directory, e.g. for an entry named ../x.json. Support
     * zips go through the archive-only variant.
     */
    public static String getPathString(boolean isSupportZip, ZipEntry entry, File recordingDirectory) {
        if (isSupportZip) {
            return getArchiveFilesOnlyFromSupportZip(entry, recordingDirectory);
        }
        String path = recordingDirectory + File.separator + entry.getName();
        return isInsideDirectory(recordingDirectory, new File(path)) ? path : "InvalidEntry";
    }

    /**
     * Accepts only entries whose first segment is archive (ignoring case) and that have a second
     * segment. That second segment alone becomes the file name, e.g. archive/a.arc maps to a.arc,
     * while a bare archive/ entry splits into one segment and is rejected.
     */
    private static String getArchiveFilesOnlyFromSupportZip(ZipEntry entry, File archiveRecordingDirectory) {
        if (!entry.getName().split("/")[0].equalsIgnoreCase("archive") || entry.getName().split("/").length < 2) {
            return "InvalidEntry";
        }
        String path = archiveRecordingDirectory + File.separator + entry.getName().split("/")[1];
        return isInsideDirectory(archiveRecordingDirectory, new File(path)) ? path : "InvalidEntry";
    }

    /**
     * Both paths are made absolute and normalized before the prefix test, so '..' segments are
     * resolved first. Path.startsWith compares whole name elements, so /data/abc does not count as
     * inside /data/ab, while the directory itself does count.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        Path base = directory.toPath().toAbsolutePath().normalize();
        Path target = file.toPath().toAbsolutePath().normalize();
        return target.startsWith(base);
    }

    /**
     * Import entry point for the current-recordings tab. Support bundles are unpacked, or rejected
     * as NO_NEW_FILES when already present. Screen-capture zips take their own path, and any other
     * zip must hold a _REC entry. The recording import is tried first and the archive import only
     * when it reports INVALID_ZIP; a successful fallback moves the tab flags to the archive tab. A
     * cancelled dialog returns IMPORT_CANCELLED.
     */
    public static ImportState importPlaybackFiles(Shell shell) {
        final FileDialog dialog = new FileDialog(shell, SWT.OPEN);
        ImportState vinMatch = ImportState.IMPORT_CANCELLED;
        try {
            Path path = getFilePath(dialog);
            if (path != null) {
                if (isSupportFilesImport(path)) {
                    if (checkSupportingFileExistAlready(path)) {
                        return ImportState.NO_NEW_FILES;
                    }
                    // A support bundle is unpacked to the support folder and then still goes
                    // through the recording import below.
                    unzipSupportFolder(path);
                } else {
                    if (isScreenCapture(path)) {
                        return importScreenCapture(path);
                    }
                    if (!isRecordingZipFile(path)) {
                        return ImportState.INVALID_ZIP;
                    }
                }
                vinMatch = doImport(path);
                if (vinMatch == ImportState.INVALID_ZIP) {

                    vinMatch = doArchiveImport(path);
                    if (vinMatch != ImportState.INVALID_ZIP) {
                        archiveTabFlag = true;
                        currentTabFlag = false;
                    }
                    return vinMatch;
                }
            }

        } catch (IOException e) {
            // An IOException from unpacking or the screen-capture import ends as INVALID_ZIP.
            LOG.error("Importing files failed : {}", e);
            vinMatch = ImportState.INVALID_ZIP;
        }
        return vinMatch;
    }

    /**
     * Only an entry ending in .xpng marks the zip as a screen capture. Errors opening or reading
     * the zip are logged and count as false.
     */
    private static boolean isScreenCapture(Path zipPath) {
        FileInputStream fis = null;
        ZipInputStream zipIs = null;
        ZipEntry zEntry = null;

        try {
            fis = new FileInputStream(zipPath.toString());
            zipIs = new ZipInputStream(new BufferedInputStream(fis));
            while ((zEntry = zipIs.getNextEntry()) != null) {
                if (zEntry.getName().endsWith(".xpng")) {
                    return true;
                }
            }
        } catch (FileNotFoundException e) {
            LOG.warn("Zip file not found : {}", e);
        } catch (IOException e) {
            LOG.warn("Issue loading file: {}", e);
        } finally {
            try {
                if (zipIs != null) {
                    zipIs.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                LOG.warn("Issue loading file: {}", e);
            }
        }
        return false;
    }

    /**
     * Imports screen capture files
     */
    private static ImportState importScreenCapture(Path importPath) throws IOException {
        ViewUserData currentUser = CommandUtil.invokeCommand(new GetUser());
        Path userDir = CommandUtil.invokeCommand(new GetUserDir(currentUser)).toPath();
        String commentPath = null;
        String path = null;
        // The folders are built with a literal backslash separator, which matches Windows path
        // syntax.
        File screenCaptureDir = new File(userDir.toFile() + "\\screen_capture");
        File commentDir = new File(userDir.toFile() + "\\comment");
        // A png or .arc file in the screen-capture folder whose name equals an entry name ends the
        // import with NO_NEW_FILES before anything is extracted.
        if (checkFileExistAlready(importPath, screenCaptureDir)) {
            LOG.info("FILE ALREADY EXISTS");
            return ImportState.NO_NEW_FILES;
        }
        try (ZipInputStream fis = new ZipInputStream(new FileInputStream(new File(importPath.toUri())))) {
            createDirectoryIfDoesNotExist(screenCaptureDir);
            createDirectoryIfDoesNotExist(commentDir);
            ZipEntry entry = fis.getNextEntry();
            while (entry != null) {
                // Entries are routed by substring. A name containing png goes to screen_capture
                // and sets the expected comment path, a name containing txt goes to comment, and
                // anything else is skipped. commentPath keeps only the value from the last png
                // entry.
                if (entry.getName().contains("png")) {
                    // copy to screen capture dir
                    path = getPathString(false, entry, screenCaptureDir);
                    // matching comment file path
                    commentPath = path.replace("screen_capture", "comment");
                    // e.g. <user>\screen_capture\s1.png becomes <user>\comment\s1.txt.
                    commentPath = commentPath.replace("png", "txt");
                } else if (entry.getName().contains("txt")) {
                    // comment file
                    path = getPathString(false, entry, commentDir);
                } else {
                    path = "InvalidEntry";
                }
                if (path.equalsIgnoreCase("InvalidEntry")) {
                    entry = fis.getNextEntry();
                    continue;
                }
                bufferedOutPutStreamPathcheck(path, fis);
                entry = fis.getNextEntry();
            }
        }

        // Writes a default comment for the last png when the zip held no matching txt. This needs
        // at least one png entry; without one commentPath is still null, and new File(null) throws
        // NullPointerException.
        commentFileExistCheck(commentPath);
        // A successful screen-capture import reports IMPORT_FROM_VEHICLE_SCREEN whatever VIN the
        // file names carry.
        return ImportState.IMPORT_FROM_VEHICLE_SCREEN;

    }

    /**
     * Copies the current entry of the zip stream to path, overwriting any existing file, and then
     * closes the entry. ZipInputStream.read returns -1 at the end of the entry, not of the whole
     * zip, so the caller must call getNextEntry before each use.
     */
    private static void bufferedOutPutStreamPathcheck(String path, ZipInputStream fis) throws IOException {
        try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(path))) {
            byte[] bytesIn = new byte[4096];
            int read = 0;
            while ((read = fis.read(bytesIn)) != -1) {
                out.write(bytesIn, 0, read);
            }
            fis.closeEntry();
        }
    }

    /**
     * Creates a UTF-8 comment file with fixed text only when none exists at commentPath. Write
     * errors are logged, and the writer is closed in finally either way.
     */
    private static void commentFileExistCheck(String commentPath) throws IOException {
        File commentFile = new File(commentPath);
        // create a default comment file
        if (!commentFile.exists()) {
            Writer fileWriter = new OutputStreamWriter(new FileOutputStream(commentPath), "UTF-8");
            try {
                fileWriter.write("File added via import");
            } catch (IOException e) {
                LOG.error("Error creating comment file ", e);
            } finally {
                fileWriter.close();
            }
        }
    }

    /**
     * Reports a support bundle as already imported only when the unpacked support archive folder
     * exists and two conditions hold. One of its .arc files must appear as archive/<name> in the
     * zip, and one .arc in the archive working directory must appear there too; the two need not
     * be the same file. An unreadable zip leaves the list empty, which yields false.
     */
    private static boolean checkSupportingFileExistAlready(Path zipPath) {
        FileInputStream fis = null;
        ZipInputStream zipIs = null;
        ZipEntry zEntry = null;

        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        String unzipDirectoryPath = Installation.getFDRSDirectory().toString();
        File unzipDirectory = getFDRSSupportDirectory(unzipDirectoryPath);
        final File recordingDirectory = commandInvoker.invoke(new GetRecordingArchiveWorkingDirectory());
        File file = new File(unzipDirectory + File.separator + "archive");
        List<String> arcFileInZip = new ArrayList<>();
        // Before any support bundle has been unpacked, nothing can be a duplicate.
        if (file.exists() == false) {
            return false;
        }
        try {

            fis = new FileInputStream(zipPath.toString());
            zipIs = new ZipInputStream(new BufferedInputStream(fis));
            while ((zEntry = zipIs.getNextEntry()) != null) {
                // Entry names keep their folder prefix, e.g. archive/x.arc, which is why the
                // comparisons below prepend "archive/".
                if (zEntry.getName().endsWith(".arc")) {
                    arcFileInZip.add(zEntry.getName());
                }
            }
        } catch (FileNotFoundException e) {
            LOG.warn("Zip file not found", e);
        } catch (IOException e) {
            LOG.warn("Issue loading file", e);
        } finally {
            try {
                if (zipIs != null) {
                    zipIs.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                LOG.warn("Issue loading file", e);
            }
        }

        File[] recordfiles = recordingDirectory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".arc");
            }
        });

        File[] files = file.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".arc");
            }
        });
        if (files != null) {
            for (File dirFiles : files) {
                if (arcFileInZip.contains("archive/" + dirFiles.getName())) {
                    for (File dirRecFiles : recordfiles) {
                        if (arcFileInZip.contains("archive/" + dirRecFiles.getName())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Mirror of importPlaybackFiles for the archive tab, with the same zip classification. Here
     * archive extraction is tried first and the recording import only when it returns INVALID_ZIP;
     * a successful fallback moves the tab flags to the current tab.
     */
    public static ImportState importArchiveFiles(Shell shell) {
        ImportState vinMatch = ImportState.IMPORT_CANCELLED;
        final FileDialog dialog = new FileDialog(shell, SWT.OPEN);
        try {
            Path path = getFilePath(dialog);
            if (path != null) {
                if (isSupportFilesImport(path)) {
                    if (checkSupportingFileExistAlready(path)) {
                        return ImportState.NO_NEW_FILES;
                    }
                    unzipSupportFolder(path);
                } else {
                    if (isScreenCapture(path)) {
                        return importScreenCapture(path);
                    }
                    if (!isRecordingZipFile(path)) {
                        return ImportState.INVALID_ZIP;
                    }
                }
                vinMatch = doArchiveImport(path);
                if (vinMatch == ImportState.INVALID_ZIP) {
                    vinMatch = doImport(path);
                    if (vinMatch != ImportState.INVALID_ZIP) {
                        currentTabFlag = true;
                        archiveTabFlag = false;
                    }
                    return vinMatch;

                }
            }

        } catch (IOException e) {
            LOG.error("Importing  files failed : {}", e);
            vinMatch = ImportState.INVALID_ZIP;
        }
        return vinMatch;
    }

    /**
     * Builds the chosen path from the dialog's filter path and file names, adding a separator only
     * when one is missing. e.g. filter path C:\Docs and name a.zip give C:\Docs\a.zip. Callers
     * open the dialog without SWT.MULTI, so names holds one element. Returns null when the dialog
     * is cancelled.
     */
    private static Path getFilePath(FileDialog dialog) {
        Path path = null;
        dialog.setFilterNames(new String[] {"Zip Files"});
        dialog.setFilterExtensions(new String[] {"*.zip"});
        dialog.setFilterPath(FileSystemView.getFileSystemView().getDefaultDirectory().toString());

        if (dialog.open() != null) {
            final String[] names = dialog.getFileNames();
            final StringBuilder sb = new StringBuilder(dialog.getFilterPath());

            for (int i = 0; i < names.length; i++) {
                if (sb.charAt(sb.length() - 1) != File.separatorChar) {
                    sb.append(File.separatorChar);
                }
                sb.append(names[i]);
            }
            path = Paths.get(sb.toString());
        }
        return path;
    }

    public static boolean getArchiveTabFlag() {
        return archiveTabFlag;
    }

    public static boolean getCurrentTabFlag() {
        return currentTabFlag;
    }

    /**
     * Imports recordings through the ImportVehicleFiles command and classifies the result by the
     * VIN keys it returns. Returns NO_NEW_FILES when a recording already exists, INVALID_ZIP for
     * an empty map or any exception, and IMPORT_FROM_VEHICLE_SCREEN when no vehicle is connected.
     * Otherwise it returns FILES_FROM_CURRENT_VIN or FILES_FROM_DIFFERENT_VIN.
     */
    private static ImportState doImport(Path path) {
        ImportState vinMatch = ImportState.INVALID_ZIP;
        try {

            File recDirectory = CommandUtil.invokeCommand(new GetRecordingWorkingDirectory());
            String vehicleVin = "FileNotExist";
            // The duplicate check can also delete recording files whose names contain an entry
            // name, so it runs before the import command copies anything in.
            if (checkRecFileExistAlready(path, recDirectory)) {
                vehicleVin = "FileAlreadyExist";
            }
            if (vehicleVin.equalsIgnoreCase("FileAlreadyExist")) {
                return ImportState.NO_NEW_FILES;
            }
            @SuppressWarnings({"unchecked", "rawtypes"})
            Map<String, List<VehicleFile>> fileMap = (Map) CommandUtil.invokeCommand(new ImportVehicleFiles(path.toUri()), true);
            VehicleData vehicleData = PlaybackFileManagerPopup.getCurrentVehicleData();

            if (fileMap.isEmpty()) {
                return ImportState.INVALID_ZIP;
            }
            if (vehicleData == null) {
                if (vehicleVin.equalsIgnoreCase("FileAlreadyExist")) {
                    return ImportState.NO_NEW_FILES;
                }
                return ImportState.IMPORT_FROM_VEHICLE_SCREEN;
            }
            String vin = vehicleData.getVehicle().getVin().getVin();
            // The key lookup is case-sensitive, unlike the equalsIgnoreCase VIN checks in the
            // archive import path.
            if (fileMap.containsKey(vin)) {
                vinMatch = ImportState.FILES_FROM_CURRENT_VIN;
            } else if (fileMap.isEmpty()) {
                vinMatch = ImportState.NO_NEW_FILES;
            } else if (!fileMap.containsKey(vin)) {
                vinMatch = ImportState.FILES_FROM_DIFFERENT_VIN;
                Set<String> itr = fileMap.keySet();
                // importedVin takes the first key, in the map's iteration order, that differs from
                // the vehicle VIN ignoring case, e.g. keys {A1, B2} with vehicle C3 store
                // whichever key the map yields first.
                for (String iVin : itr) {
                    if (!iVin.equalsIgnoreCase(vin)) {
                        importedVin = iVin;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            LOG.warn("error while import recordings:: {}", e);
            vinMatch = ImportState.INVALID_ZIP;
        }
        return vinMatch;
    }

    /**
     * Lists the zip's non-.arc entry names with every "recording/" removed and compares them with
     * the non-.arc files in the recording directory. An exact name match returns true. A directory
     * file whose name only contains an entry name, e.g. x.json_ for entry x.json, is deleted
     * quietly instead. The bare recording/ folder entry becomes an empty string, which the isEmpty
     * check skips.
     */
    private static boolean checkRecFileExistAlready(Path zipPath, File recDirectory) {
        FileInputStream fis = null;
        ZipInputStream zipIs = null;
        ZipEntry zEntry = null;
        List<String> recFileInZip = new ArrayList<>();
        try {

            fis = new FileInputStream(zipPath.toString());
            zipIs = new ZipInputStream(new BufferedInputStream(fis));
            while ((zEntry = zipIs.getNextEntry()) != null) {
                if (!zEntry.getName().endsWith(".arc")) {
                    recFileInZip.add(zEntry.getName().replace("recording/", ""));
                }
            }
        } catch (FileNotFoundException e) {
            LOG.warn("Zip file not found", e);
        } catch (IOException e) {
            LOG.warn("Issue loading file", e);
        } finally {
            try {
                if (zipIs != null) {
                    zipIs.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                LOG.warn("Issue loading file", e);
            }
        }
        File[] files = recDirectory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return !name.endsWith(".arc");
            }
        });
        // Comparison only runs with at least two non-.arc files in the directory; with zero or
        // one, nothing is compared or deleted and the result is false.
        if (files != null && files.length > 1) {
            for (File dirFile : files) {
                // The exact match is tested before the containment loop, so a file equal to an
                // entry name is never deleted.
                if (recFileInZip.contains(dirFile.getName())) {
                    return true;
                }
                for (String zipFiles : recFileInZip) {
                    if (!zipFiles.isEmpty() && dirFile.getName().contains(zipFiles)) {
                        boolean deleted = FileUtils.deleteQuietly(dirFile);
                        LOG.info(" imported files : " + deleted);
                        break;
                    }
                }

            }
        }
        return false;
    }

    /**
     * Collects zip entries ending in .arc, txt or png and scans directory files whose names
     * contain .arc or png. An exact name match returns true at once. A file whose name contains an
     * entry name without equalling it, e.g. the deleted marker x.arc_ for entry x.arc, is restored
     * through extractArchiveFiles if its name has .arc, and deleted otherwise. Entry names keep
     * any folder prefix, so only root-level entries can match directory file names.
     */
    private static boolean checkFileExistAlready(Path zipPath, File arcDirectory) {
        ZipEntry zEntry = null;
        List<String> arcFileInZip = new ArrayList<>();
        try (FileInputStream fis = new FileInputStream(zipPath.toString());
                ZipInputStream zipIs = new ZipInputStream(new BufferedInputStream(fis))) {
            while ((zEntry = zipIs.getNextEntry()) != null) {
                if (zEntry.getName().endsWith(".arc") || zEntry.getName().endsWith("txt") || zEntry.getName().endsWith("png")) {
                    arcFileInZip.add(zEntry.getName());
                }
            }
        } catch (FileNotFoundException e) {
            LOG.warn("Zip file not found", e);
        } catch (IOException e) {
            LOG.warn("Issue loading file", e);
        }
        File[] files = arcDirectory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return (name.contains(".arc") || name.contains("png"));
            }
        });
        if (files != null && files.length > 0) {
            for (File dirFiles : files) {
                if (arcFileInZip.contains(dirFiles.getName())) {
                    return true;
                }
                for (String zipFiles : arcFileInZip) {
                    if (dirFiles.getName().contains(zipFiles)) {
                        // extractArchiveFiles always works in the archive working directory,
                        // whichever directory was scanned. Files without .arc in their name, such
                        // as pngs, take the delete branch.
                        boolean z = (true == dirFiles.getName().contains(".arc")) ? extractArchiveFiles(dirFiles.getName())
                                : FileUtils.deleteQuietly(dirFiles);
                    }
                }
            }
        }

        return false;
    }

    /**
     * Sends the selected recordings on a worker HmiThread named PLAYBACK_MANAGER and waits in
     * DisplayUtils.runModalLoop, then returns playbackSendResult as performSend left it. An empty
     * file list skips the send and returns false. The upload name is the VIN of the first
     * recording in set iteration order followed by a timestamp.
     */
    public static boolean sendPlaybackFiles(final Set<RecordingMetaVehicleFile> selected, final PlaybackFileManagerPopup fileMgrPopup) {
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

        final List<VehicleFile> vehicleFileList = getFileList(selected, true);
        playbackSendResult = false;

        if (!vehicleFileList.isEmpty()) {
            final String fileName =
                    selected.iterator().next().getVehicleFile().getVehicleFileId().getVin() + "_" + dateFormat.format(new Date());
            HmiThread t = new HmiThread(new Runnable() {
                @Override
                public void run() {
                    PlaybackFileManagerUtils.performSend(vehicleFileList, fileName, fileMgrPopup);
                }
            }, "PLAYBACK_MANAGER");
            t.start();
            DisplayUtils.runModalLoop(t);
        }
        return playbackSendResult;
    }

    /**
     * Resolves the selected archives into VehicleFiles and copies the archive's recording files
     * into the recording working directory. It then sends them on a worker thread; the
     * four-argument performSend deletes same-named files from that directory after a successful
     * send. Exceptions are logged and give false. A missing invoker or archive directory skips
     * everything and returns whatever playbackSendResult already holds, because this method does
     * not reset it.
     */
    public static boolean sendArchiveFiles(final Set<File> selectedArchives,
            final Entry<File, ArchiveRecordingInfo> selectedArchiveRecordingData, final PlaybackFileManagerPopup fileMgrPopup) {
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            try {

                final File recordingDirectory = commandInvoker.invoke(new GetRecordingArchiveWorkingDirectory());
                File recDirectory = CommandUtil.invokeCommand(new GetRecordingWorkingDirectory());
                if (recordingDirectory != null) {

                    // Grab the archives files and find the associated recordings
                    final List<VehicleFile> vehicleFileList = createVehicleFiles(selectedArchives, recordingDirectory);
                    // copy the recording to recording dir.
                    for (File fileName : selectedArchiveRecordingData.getValue().getRecordingFiles()) {
                        // The copy happens even when the resolved file list is empty, in which
                        // case nothing is sent and the copies stay in the recording directory.
                        FileUtils.copyFileToDirectory(fileName, recDirectory);
                    }

                    // Send the archive and recordings to Ford
                    if (!vehicleFileList.isEmpty()) {
                        // The name prefix is the first archive's name up to its first '_', e.g.
                        // ABC123_rec.arc gives ABC123 plus '_' and the timestamp.
                        final String fileName = selectedArchives.iterator().next().getName().split("_")[0] + "_" +
                                dateFormat.format(new Date());
                        HmiThread t = new HmiThread(new Runnable() {
                            @Override
                            public void run() {
                                PlaybackFileManagerUtils.performSend(vehicleFileList, fileName, selectedArchiveRecordingData,
                                        fileMgrPopup);
                            }
                        });
                        t.start();
                        DisplayUtils.runModalLoop(t);
                    }

                }
            } catch (Exception e) {
                LOG.error("unable to send archive files to ford. {}", e);
                playbackSendResult = false;
            }
        }
        return playbackSendResult;
    }

    /**
     * Gathers log files and non-empty data folders through getFileList() and sends them. The
     * upload name is the current VIN, or a fixed placeholder when none is known, plus a timestamp
     * and _SD. Each sent item is marked true in supportFilesMap. Returns an empty map when the
     * send command throws and the shared map otherwise. With no invoker, nothing is sent but the
     * items are still marked true.
     */
    public static Map<String, Boolean> sendSupportFiles() {
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

        final Set<File> filesSent = getFileList();
        if (!filesSent.isEmpty()) {
            try {
                CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
                if (commandInvoker != null) {
                    String currentVin = commandInvoker.invoke(new GetCurrentVin());
                    String fileName = (currentVin == null ? "XXXXXXXXXXXXXXXXX" : currentVin) + "_" + dateFormat.format(new Date()) +
                            "_SD";
                    commandInvoker.invoke(new SendSupportFilesToFord(filesSent, fileName));
                }
                Set<String> fileSet = supportFilesMap.keySet();
                // Items are matched by bare name, so a folder at .../data/vehicle marks the key
                // vehicle.
                for (File file : filesSent) {
                    if (fileSet.contains(file.getName()))
                        supportFilesMap.put(file.getName(), true);
                }
            } catch (VehicleFileServiceException e) {
                LOG.info("sending support files to ford failed !!!!", e);
                return new HashMap<>();
            }
        }
        return supportFilesMap;
    }

    /**
     * Builds the support file set. The three named log files are always added, whether or not they
     * exist on disk, and each data folder is added only when it lists at least one entry. Every
     * item is first recorded as false: add on a fresh set returns true, which is negated, and
     * folder names are put as false directly.
     */
    private static Set<File> getFileList() {
        Set<File> fileList = new HashSet<>();
        supportFilesMap.put("fdrs-comms.log",
                !fileList.add(new File(Installation.getFDRSLogDirectory().toString(), "fdrs-comms.log")));
        supportFilesMap.put("fdrs-rnp.log",
                !fileList.add(new File(Installation.getFDRSLogDirectory().toString(), "fdrs-rnp.log")));
        supportFilesMap.put("fdrs-runtime.log",
                !fileList.add(new File(Installation.getFDRSLogDirectory().toString(), "fdrs-runtime.log")));
        CommandInvoker cmdInv = CommandHelper.getCommandInvoker();
        URI pathToArchive = cmdInv.invoke(new GetRecordingArchiveWorkingDirectory()).toURI();
        Set<File> folderList = new HashSet<>();
        folderList.add(Paths.get(Installation.getInstallationDirectory().toString(), "data/application_manifest").toFile());
        folderList.add(Paths.get(Installation.getInstallationDirectory().toString(), "data/software_and_complex_tools").toFile());
        folderList.add(Paths.get(Installation.getInstallationDirectory().toString(), "data/vehicle").toFile());
        folderList.add(Paths.get(Installation.getInstallationDirectory().toString(), "data/hpft_results").toFile());
        folderList.add(Paths.get(Installation.getUserDirectory().toString(), "cfr_data_files").toFile());
        folderList.add(new File(pathToArchive));
        // Keys are bare folder names, e.g. hpft_results for data/hpft_results, which
        // getMessageMap's keys contain as substrings.
        for (File file : folderList) {
            if (file != null) {
                String fileName = file.getName();
                supportFilesMap.put(fileName, false);
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    fileList.add(file);
                }
            }
        }
        return fileList;

    }

    /**
     * Insertion-ordered map from support item keys to translated labels, and the order is the
     * order of lines in the result popup. sendSupportDataPopup matches these keys against
     * sent-item names by substring, e.g. data/vehicle contains vehicle. The four log keys share
     * one label, so they collapse into a single line in the label-keyed result map.
     */
    public static LinkedHashMap<String, String> getMessageMap() {
        LinkedHashMap<String, String> optionMessage = new LinkedHashMap<>();
        optionMessage.put("data/vehicle",
                Translator.getMessage("eventViewer.sessions.event.vehicle.initial"));
        optionMessage.put("cfr_data_files",
                Translator.getMessage("tools.cfr") + Translator.getMessage("vehicleselect.history.data"));
        optionMessage.put("archive", Translator.getMessage("fdt.archive.recordings"));
        optionMessage.put("data/software_and_complex_tools",
                Translator.getMessage("vehicleselect.history.complextool") +
                        Translator.getMessage("vehicleselect.history.data"));
        optionMessage.put("data/application_manifest",
                Translator.getMessage("valclient.tab.applicationmetadata.title"));
        optionMessage.put("data/hpft_results", Translator.getMessage("hpft.results"));
        optionMessage.put("fdrs-comms.log", Translator.getMessage("application.status.logdata"));
        optionMessage.put("fdrslm.log", Translator.getMessage("application.status.logdata"));
        optionMessage.put("fdrs-rnp.log", Translator.getMessage("application.status.logdata"));
        optionMessage.put("fdrs-runtime.log", Translator.getMessage("application.status.logdata"));
        return optionMessage;
    }

    /**
     * When an invoker exists and reports no current VIN, shows an OK-only popup and returns
     * without the result popup. Otherwise, including when no invoker exists, it shows the result
     * popup for sentResult.
     */
    public static void sendSupportDataVincheck(Map<String, Boolean> sentResult, BasePopup parentBasePopup) {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            String currentVin = commandInvoker.invoke(new GetCurrentVin());

            if (currentVin == null) {
                String[] msg = {"only.available.when.VIN.IDd"};
                SimplePopup popup = new SimplePopup("send.support.data", msg, "fdt.ok");

                popup.setParentBasePopup(parentBasePopup);
                popup.doModal();
                return;
            }
        }
        sendSupportDataPopup(sentResult, parentBasePopup);

    }

    /**
     * Turns per-item send results into label-to-status pairs for the result popup, walking
     * getMessageMap in order. A final overall line is added that is true whenever any results
     * exist. A null or empty result marks every label and the overall line false.
     */
    private static void sendSupportDataPopup(Map<String, Boolean> sentResult, BasePopup parentBasePopup) {
        LinkedHashMap<String, String> optionMessage = getMessageMap();
        Map<String, Boolean> lMessageMap = new LinkedHashMap<>();
        if (sentResult != null && !sentResult.isEmpty()) {
            // sts counts log results found false. After the first failed log match, every
            // remaining log key stores false under the shared log label. One failed log file
            // therefore marks the whole log line false, even if later logs were sent.
            short sts = 0;
            for (Map.Entry<String, String> entryItem : optionMessage.entrySet()) {
                for (Map.Entry<String, Boolean> sentResultItem : sentResult.entrySet()) {
                    if (entryItem.getKey().contains(".log") && sentResultItem.getKey().contains(".log")) {
                        if (sts > 0) {
                            lMessageMap.put(entryItem.getValue(), false);
                            break;
                        }
                        if (entryItem.getKey().contains(sentResultItem.getKey()) && sentResultItem.getValue() && sts == 0) {
                            lMessageMap.put(entryItem.getValue(), sentResultItem.getValue());
                        } else if (entryItem.getKey().contains(sentResultItem.getKey()) && !sentResultItem.getValue()) {
                            lMessageMap.put(entryItem.getValue(), sentResultItem.getValue());
                            sts++;
                            break;
                        }
                    } else if (entryItem.getKey().contains(sentResultItem.getKey())) {
                        lMessageMap.put(entryItem.getValue(), sentResultItem.getValue());
                        break;
                    }
                }
            }
            lMessageMap.put(Translator.getMessage("send.support.data"), true);
        } else {

            for (Map.Entry<String, String> entryItem : optionMessage.entrySet()) {
                lMessageMap.put(entryItem.getValue(), false);
            }
            lMessageMap.put(Translator.getMessage("send.support.data"), false);
        }

        SimplePopup warningPopup = new SimplePopup("send.support.data", lMessageMap, "fdt.ok", false);
        warningPopup.setParentBasePopup(parentBasePopup);
        warningPopup.doModal();
    }

    /**
     * Unpacks every entry of the support zip under the support folder in the installation
     * directory, keeping the zip's folder structure and overwriting existing files. Entries whose
     * normalized target lies outside that folder are logged and skipped. Directory entries are
     * created, and parent folders are created for file entries because a zip need not list its
     * folder entries.
     */
    public static void unzipSupportFolder(Path importPath) throws IOException {

        String unzipDirectoryPath = Installation.getFDRSDirectory().toString();
        File unzipDirectory = getFDRSSupportDirectory(unzipDirectoryPath);
        try (ZipInputStream fis = new ZipInputStream(new FileInputStream(new File(importPath.toUri())))) {
            createDirectoryIfDoesNotExist(unzipDirectory);
            ZipEntry entry = fis.getNextEntry();
            while (entry != null) {
                File file = new File(unzipDirectory + File.separator + entry.getName());
                if (!isInsideDirectory(unzipDirectory, file)) {
                    LOG.warn("Skipping zip entry outside of the support directory: {}", entry.getName());
                    fis.closeEntry();
                    entry = fis.getNextEntry();
                    continue;
                }
                if (entry.isDirectory()) {
                    if (!file.mkdirs()) {
                        LOG.error("Unable to make directories");
                    }
                } else {
                    createDirectoryIfDoesNotExist(file.getParentFile());
                    try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
                        byte[] bytesIn = new byte[4096];
                        int read = 0;
                        while ((read = fis.read(bytesIn)) != -1) {
                            out.write(bytesIn, 0, read);
                        }
                    }
                }
                fis.closeEntry();
                entry = fis.getNextEntry();
            }
        }
    }

    /**
     * mkdirs is tried only when the directory is missing. A failure is only logged, so a later
     * write into the folder fails with its own IOException.
     */
    private static void createDirectoryIfDoesNotExist(File directory) {
        if (!(directory.exists() || directory.mkdirs())) {
            LOG.warn("Unable to create directory.");
        }
    }

    public static File getFDRSSupportDirectory(String directoryPath) {
        return new File(directoryPath, SUPPORT_FOLDER_PATH);
    }

    /**
     * Turns selected archive files into VehicleFiles. A png is used directly by its name. Any
     * other file is read as UTF-8 text with one recording file name per line, and each line whose
     * file exists in directory becomes a VehicleFile. An I/O error stops the whole loop and
     * returns the files gathered so far.
     */
    public static List<VehicleFile> createVehicleFiles(Set<File> selectedFiles, File directory) {
        List<VehicleFile> vehicleFileList = new ArrayList<VehicleFile>();
        try {
            for (File arcFile : selectedFiles) {
                // The suffix test ignores case and has no dot, so both shot.PNG and shotpng match.
                if (arcFile.getName().toLowerCase(Locale.ENGLISH).endsWith("png")) {
                    VehicleFileId vId = new VehicleFileId(arcFile.getName());
                    VehicleFile vFile = new VehicleFile(vId);
                    vehicleFileList.add(vFile);
                    continue;
                }
                try (BufferedReader bufferedReader =
                        new BufferedReader(new InputStreamReader(new FileInputStream(arcFile), "UTF8"))) {
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        final File recFile = new File(directory + "/" + line);
                        if (recFile.exists()) {
                            VehicleFileId vId = new VehicleFileId(line);
                            VehicleFile vFile = new VehicleFile(vId);
                            vehicleFileList.add(vFile);
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            LOG.error("File Manager: File not found while creating vehicle files {}", e);
        } catch (IOException e) {
            LOG.error("File Manager: Generic file error {}", e);
        }

        return vehicleFileList;
    }

    /**
     * Runs on the worker thread. It shows the busy screen through DisplayUtils.syncExec, runs the
     * send command, and closes the busy screen the same way. playbackSendResult becomes true only
     * when an invoker exists, fileName is non-null and the command returns without throwing. Both
     * caught exception types are logged and leave it false.
     */
    private static void performSend(final List<VehicleFile> vehicleFileList, final String fileName,
            final PlaybackFileManagerPopup fileMgrPopup) {
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                BusyScreenManager.getInstance().showBusyScreen(Translator.getMessage("datalogger.filemanager"),
                        Translator.getMessage("sending.files"), fileMgrPopup, true);
            }
        });

        try {
            playbackSendResult = false;
            CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            if (commandInvoker != null && fileName != null) {
                commandInvoker.invoke(new SendVehicleFilesToFord(fileName, vehicleFileList));
                playbackSendResult = true;
            }
        } catch (VehicleFileServiceException | IllegalArgumentException ex) {
            LOG.error("Send to Ford command failed:", ex);
        }
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                BusyScreenManager.getInstance().closeBusyScreen(busyScreenData);
            }
        });
    }

    /**
     * Same flow as the three-argument overload, for archive sends. After a successful send it also
     * deletes every recording-directory file whose name equals, ignoring case, one of the
     * archive's recording files; these are the copies sendArchiveFiles made. Only
     * VehicleFileServiceException is caught here.
     */
    private static void performSend(final List<VehicleFile> vehicleFileList, final String fileName,
            final Entry<File, ArchiveRecordingInfo> selectedArchiveRecordingData, final PlaybackFileManagerPopup fileMgrPopup) {
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                BusyScreenManager.getInstance().showBusyScreen(Translator.getMessage("datalogger.filemanager"),
                        Translator.getMessage("sending.files"), fileMgrPopup, true);
            }
        });

        try {
            playbackSendResult = false;
            CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            if (commandInvoker != null && fileName != null) {
                commandInvoker.invoke(new SendVehicleFilesToFord(fileName, vehicleFileList));
                playbackSendResult = true;
                File recDirectory = CommandUtil.invokeCommand(new GetRecordingWorkingDirectory());
                for (File filename : recDirectory.listFiles()) {
                    for (File file : selectedArchiveRecordingData.getValue().getRecordingFiles()) {
                        if (filename.getName().equalsIgnoreCase(file.getName())) {
                            FileUtils.deleteQuietly(filename);
                        }

                    }
                }
            }
        } catch (VehicleFileServiceException ex) {
            LOG.error("Send to Ford command failed:", ex);
        }
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                BusyScreenManager.getInstance().closeBusyScreen(busyScreenData);
            }
        });
    }

    /**
     * Collects the ids of selected recordings that have a VehicleFile and deletes them through the
     * conflict-resolving path.
     */
    public static boolean deletePlaybackFiles(Set<RecordingMetaVehicleFile> selected) {
        List<VehicleFileId> vehicleFileList = new ArrayList<>();
        for (RecordingMetaVehicleFile recordingMetaFile : selected) {
            VehicleFile vehFile = recordingMetaFile.getVehicleFile();
            if (vehFile != null) {
                vehicleFileList.add(vehFile.getVehicleFileId());
            }
        }
        return executeDeleteVehicleFiles(vehicleFileList);
    }

    /**
     * Runs DeleteVehicleFiles. On failure it asks RecordingUtils.resolveFileConflict for a file
     * name, removes the matching id from the list and retries with the rest. Returns true when a
     * delete succeeds or the list becomes empty. Returns false when no invoker exists or no name
     * is resolved. The passed list is changed in place.
     */
    private static boolean executeDeleteVehicleFiles(List<VehicleFileId> vehicleFileList) {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            try {
                CommandHelper.getCommandInvoker().invoke(new DeleteVehicleFiles(vehicleFileList));
                return true;
            } catch (VehicleFileServiceException ex) {
                LOG.error("Fail to delete file", ex);
                String resolvedFileName = RecordingUtils.resolveFileConflict(ex);
                if (null != resolvedFileName) {
                    removeResolvedFileNameFromList(vehicleFileList, resolvedFileName);
                    return vehicleFileList.isEmpty() ? (true) : executeDeleteVehicleFiles(vehicleFileList);
                }
            }
        }
        return false;
    }

    /**
     * Names are compared up to their first dot, so a resolved name x.txt removes an id named
     * x.json. Only the first match is removed.
     */
    private static void removeResolvedFileNameFromList(List<VehicleFileId> vehicleFileList, String resolvedFileName) {
        String baseResolvedName = resolvedFileName.split("\\.")[0];
        Iterator<VehicleFileId> iterator = vehicleFileList.iterator();
        while (iterator.hasNext()) {
            VehicleFileId vehicleFileId = iterator.next();
            String baseCurrentFileName = vehicleFileId.getFileName().split("\\.")[0];
            if (baseCurrentFileName.equals(baseResolvedName)) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Single delete with no conflict handling; true only when the command returns without
     * throwing.
     */
    public static boolean deletePlaybackFilesFromVehicleFile(Set<VehicleFile> selected) {
        boolean bRes = false;
        List<VehicleFileId> vFileId = new ArrayList<>();
        for (VehicleFile vFile : selected) {
            vFileId.add(vFile.getVehicleFileId());
        }
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            try {
                commandInvoker.invoke(new DeleteVehicleFiles(vFileId));
                bRes = true;
            } catch (VehicleFileServiceException ex) {
                LOG.error("Fail to delete file", ex);
            }
        }
        return bRes;
    }

    /**
     * Lets the user pick deleted recordings (extension ending in json_) in the recording working
     * directory and restores them with RestoreVehicleFiles. On cancel it sets fileSelected and
     * returns true. Otherwise it stores the picked names in selectedRecFiles and returns whether
     * the restore succeeded; on success the tab flags move to the current tab.
     */
    public static boolean recoverPlaybackFiles(Shell shell, ToolType toolType) {
        boolean recoveredFiles = false;
        final File recordingsFolder = CommandUtil.invokeCommand(new GetRecordingWorkingDirectory());
        shell.open();
        final FileDialog dialog = new FileDialog(shell, SWT.OPEN | SWT.MULTI);
        String fileExtension =
                (toolType.equals(ToolType.NONE)) ? "*.*json_" : "*." + toolType.getExtensionPrefix() + "json_";
        dialog.setFilterNames(new String[] {"Deleted recordings"});
        dialog.setFilterExtensions(new String[] {fileExtension});
        dialog.setFilterPath(recordingsFolder.getAbsolutePath());

        String filePath = dialog.open();
        if (filePath == null) {
            setFileSelected(true);
        }
        if (filePath != null) {
            String[] fileNames = dialog.getFileNames();
            selectedRecFiles = fileNames;
            List<VehicleFileId> vehicleFileList = new ArrayList<>();
            for (String fileName : fileNames) {
                vehicleFileList.add(new VehicleFileId(fileName));
            }
            if (!vehicleFileList.isEmpty()) {
                CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
                if (commandInvoker != null) {
                    try {
                        commandInvoker.invoke(new RestoreVehicleFiles(vehicleFileList));
                        recoveredFiles = true;
                        currentTabFlag = true;
                        archiveTabFlag = false;

                    } catch (VehicleFileServiceException ex) {
                        LOG.error("Fail to delete file", ex);
                    }
                }
            }
        } else {
            // If we get a null path then the user probably canceled the operation
            return true;
        }

        return recoveredFiles;

    }

    public static boolean isFileSelected() {
        return fileSelected;
    }

    public static void setFileSelected(boolean fileSelected) {
        PlaybackFileManagerUtils.fileSelected = fileSelected;
    }

    /**
     * Lets the user pick deleted archives (.arc_) in the archive working directory and restores
     * each through extractArchiveFiles. A missing archive folder or a cancelled dialog returns
     * true. After a confirmed dialog the tab flags move to the archive tab, even if a restore
     * failed.
     */
    public static boolean recoverArchiveFiles(Shell shell, ToolType tool, boolean isMenuItem) {
        boolean recoveredArchiveFiles = true;
        final FileDialog dialog = new FileDialog(shell, SWT.OPEN | SWT.MULTI);
        dialog.setFilterNames(new String[] {"Deleted archives"});
        final File recordingsArchiveFolder = CommandUtil.invokeCommand(new GetRecordingArchiveWorkingDirectory());

        if (recordingsArchiveFolder.exists()) {
            shell.open();
            // The filtered list joins matching archive names with ';', which is used as a single
            // filter entry. The generic *.arc_ filter is used for NONE, menu use, or when no
            // archive matches.
            String filteredFile = getFilteredFileList(tool);
            if (tool.equals(ToolType.NONE) || isMenuItem || filteredFile.isEmpty()) {
                dialog.setFilterExtensions(new String[] {"*.arc_"});
            } else {
                dialog.setFilterExtensions(new String[] {filteredFile});
            }

            dialog.setFilterPath(recordingsArchiveFolder.getAbsolutePath());

            String filePath = dialog.open();
            if (filePath != null) {
                String[] fileNames = dialog.getFileNames();

                if (fileNames.length > 0) {
                    for (String fileName : fileNames) {
                        // extractArchiveFiles is evaluated before the &&, so an earlier failure
                        // does not skip later restores. Any single failure makes the overall
                        // result false.
                        recoveredArchiveFiles = extractArchiveFiles(fileName) && recoveredArchiveFiles;
                    }
                }
                currentTabFlag = false;
                archiveTabFlag = true;
            }
        }
        return recoveredArchiveFiles;
    }

    /**
     * Restores a deleted archive whose name ends in one marker character, e.g. x.arc_ becomes
     * x.arc. Each line of the archive names a recording file, and a file with that name plus '_'
     * is renamed back. The archive itself is then moved to the name without its last character.
     * FileUtils.moveFile throws when that destination already exists, and the method reports that
     * as false.
     */
    private static boolean extractArchiveFiles(String fileName) {
        boolean recoveredArchiveFiles = true;
        File recordingsArchiveFolder = CommandUtil.invokeCommand(new GetRecordingArchiveWorkingDirectory());
        String destFileName = fileName.substring(0, fileName.length() - 1);
        File sourceFile = new File(recordingsArchiveFolder.getPath() + "/" + fileName);
        File destinationFile = new File(recordingsArchiveFolder.getPath() + "/" + destFileName);

        try (
                BufferedReader bufferedReader =
                        new BufferedReader(new InputStreamReader(new FileInputStream(sourceFile), "UTF8"))) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                File deletedFile = new File(recordingsArchiveFolder.getAbsolutePath() + "/" + line + "_");
                if (deletedFile.exists()) {
                    File renamedFile = new File(recordingsArchiveFolder.getAbsolutePath() + "/" + line);
                    if (!deletedFile.renameTo(renamedFile)) {
                        LOG.error("Unable to rename file {}", deletedFile.getName());
                    }
                }
            }
            // The reader is closed before the move so the source file is no longer held open;
            // try-with-resources alone would close it only after the move.
            bufferedReader.close();
            FileUtils.moveFile(sourceFile, destinationFile);
        } catch (IOException e) {
            LOG.error("failed to move archive files", e);
            recoveredArchiveFiles = false;
        }
        return recoveredArchiveFiles;
    }

    /**
     * Builds a ';'-separated list of deleted archive names (containing .arc_) that reference the
     * tool. A line matches when it contains a dot followed by the lowercase first letter of the
     * tool's toString, e.g. a tool named PLAYBACK matches lines containing .p. The break adds each
     * archive at most once; unreadable files are logged and skipped.
     */
    public static String getFilteredFileList(ToolType tool) {
        StringBuffer filteredFile = new StringBuffer().append("");
        int count = 0;
        final File archiveDirectory = CommandUtil.invokeCommand(new GetRecordingArchiveWorkingDirectory());
        for (File file : archiveDirectory.listFiles()) {
            if (file.getName().contains(".arc_")) {
                BufferedReader bufferedReader = null;
                try {
                    bufferedReader =
                            new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        if (line.contains("." + tool.toString().substring(0, 1).toLowerCase(Locale.ENGLISH))) {
                            if (count > 0) {
                                filteredFile.append(";");
                            }
                            filteredFile.append(file.getName());
                            count++;
                            break;
                        }
                    }
                } catch (FileNotFoundException e) {
                    LOG.error("File Manager: File not found while creating vehicle files {}", e);
                } catch (IOException e) {
                    LOG.error("File Manager: Generic file error {}", e);
                } finally {
                    try {
                        if (bufferedReader != null) {
                            bufferedReader.close();
                        }
                    } catch (IOException e) {
                        LOG.error("File Manager: Generic file error {}", e);
                    }
                }
            }
        }

        return filteredFile.toString();
    }

    public static String getImportedVin() {
        return importedVin;
    }

    /**
     * Loops a confirm popup until the network check passes or the user picks any selection other
     * than 64. After a failed check, messages and buttonText are changed before the next pass, so
     * the same popup reappears with a retry button and a no-internet message. Returns false only
     * on cancel.
     */
    public static boolean getFordConnection(final PlaybackFileManagerPopup fileMgrPopup) {
        boolean isConnected = false;
        boolean cancelled = false;
        String buttonText = "fdt.continue";
        String[] messages = {"playback.confirm.send"};

        while (!isConnected && !cancelled) {
            SimplePopup confirmPopup =
                    new SimplePopup("playback.confirm.send.title", messages, "fdt.cancel", buttonText);
            confirmPopup.setParentBasePopup(fileMgrPopup);
            confirmPopup.doModal();
            int response = confirmPopup.getUserSelection();
            // See if the user confirmed the send
            if (response == 64) {
                // Check for network connectivity
                isConnected =
                        CommandHelper.getCommandInvoker().invoke(new RequestNetworkConnectivityStatus());
                if (!isConnected) {
                    buttonText = "fdt.retry";
                    messages[0] = "playback.no.internet";
                }
            } else {
                cancelled = true;
            }
        }

        return isConnected;
    }

    /**
     * Saves the recording file description
     *
     * @param vFile
     */
    static void setFileDescription(VehicleFile vFile) {
        CommandUtil.invokeCommandAsync(new SetVehicleFileDescription(vFile));
    }

    /**
     * Save the new comment in .arc file
     */

    public static ArchiveRecordingInfo saveNewDescription(Entry<File, ArchiveRecordingInfo> recordData, Text text) {

        // An empty text box stores the default text "File Description", which
        // getArchiveDescription later shows as the archive's file name. The new metadata is saved
        // before the old .arc key file is deleted. A failed delete only skips the debug line.
        List<File> files = recordData.getValue().getRecordingFiles();
        String txt = (text.getText().equals("")) ? "File Description" : text.getText();
        ArchiveRecordingInfo recordingInfo = new ArchiveRecordingInfo(recordData.getValue().getVin(), txt, files);

        CommandUtil.invokeCommand(new SaveRecordingArchiveMetadata(recordingInfo));
        if (recordData.getKey().delete()) {
            LOG.debug("previous .arc file deleted");
        }
        return recordingInfo;
    }

    /**
     * Blocks the calling thread for the configured long notifier fade seconds (default 10) plus 3,
     * e.g. 13 seconds with the default. With longTimeout false it returns at once. An interruption
     * is only logged.
     */
    public static void delayNotifierPopupTimeout(boolean longTimeout) {
        try {
            if (longTimeout) {
                // Wait a bit longer than the long message notifier fade time
                TimeUnit.SECONDS.sleep(PropertyManager.getIntProperty("long.message.notifier.fade", 10) + 3);
            }

        } catch (InterruptedException e) {
            LOG.error("Could not hold for notification. " + e);
        }
    }

    public static String getArchiveDescription(Entry<File, ArchiveRecordingInfo> availableArchiveRecordingData) {
        String description = availableArchiveRecordingData.getValue().getDescription();
        // Falls back to the archive file name without its extension when the description is the
        // default text (in any case) or empty, e.g. ABC123_rec.arc shows as ABC123_rec.
        if (description.equalsIgnoreCase("File Description") || description.isEmpty()) {
            // remove .arc extension
            description = FilenameUtils.removeExtension(availableArchiveRecordingData.getKey().getName());
        }
        return description;
    }

    /**
     * True when GetRunningApplications returns a non-empty list.
     */
    public static boolean checkAnyApplicationRunning() {
        @SuppressWarnings("unchecked")
        List<Application> currentApplicationList = CommandUtil.invokeCommand(new GetRunningApplications());
        if (currentApplicationList.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Joins three translated parts; the middle one sits on its own line indented by two tabs.
     */
    public static String getToolTipTextForCurrentTab() {
        return Translator.getMessage("open.current.recording.in.playback") + "\n\t\t" +
                Translator.getMessage("fdt.or") + "\n" +
                Translator.getMessage("close.app.return.to.view.imported");
    }

    /**
     * A single-element set counts as the same type. Otherwise the first element's tool type is
     * compared with each later one by identity, and the loop stops at the first difference. An
     * empty set returns false because the loop never sets the flag.
     */
    public static boolean isSameToolType(Set<RecordingMetaVehicleFile> selectedRecordingDataSet) {
        boolean isSameType = false;
        if (selectedRecordingDataSet.size() != 1) {
            ToolType toolTypePrev = null;
            for (RecordingMetaVehicleFile recFile : selectedRecordingDataSet) {
                if (toolTypePrev == null) {
                    toolTypePrev = recFile.getVehicleFile().getVehicleFileId().getToolType();
                    isSameType = true;
                } else if (toolTypePrev != recFile.getVehicleFile().getVehicleFileId().getToolType()) {
                    isSameType = false;
                    break;
                }
            }
        } else {
            isSameType = true;
        }
        return isSameType;
    }

    public static void setFocusArcEnableCurrent(boolean focusArcFlag) {
        focusArcEnableCurrent = focusArcFlag;
    }

    public static boolean isFocusArc() {
        return focusArcEnableCurrent;
    }

    public static void setSelectionToCurrentArc(boolean currentArcTab) {
        isCurrentArcFocus = currentArcTab;
    }

    public static boolean isCurrentArcFocus() {
        return PlaybackFileManagerUtils.isCurrentArcFocus;
    }

    public static void setArchiveFocus(boolean arcFocus) {
        PlaybackFileManagerUtils.archiveFocus = arcFocus;
    }

    public static boolean getArchiveFocus() {
        return PlaybackFileManagerUtils.archiveFocus;
    }

    /**
     * To display TabBar with TabPane with Composite area always having one
     * column
     */
    public static void createTabbedViewUtil(Theme theme, TabBar tabBar, Composite contentArea, TabOptions options) {
        // Margins of 8 and spacing of 0 are scaled to the display DPI; horizontalSpacing uses the
        // Y scale and verticalSpacing the X scale.
        final GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(8);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(8);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiY(0);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiX(0);
        contentArea.setLayout(gridLayout);

        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        tabBar.setLayoutData(gd);

        // The TabPane fills excess space both ways, while the bar only stretches horizontally;
        // setTabPane then links the two.
        final TabPane tabPane = new TabPane(contentArea, SWT.NONE, options);

        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        gd.verticalAlignment = SWT.FILL;
        tabPane.setLayoutData(gd);

        tabBar.setTabPane(tabPane);
    }

    /**
     * Clears both tab flags, so both getters report false until the next import or recovery sets
     * one.
     */
    public static void resetTabSelection() {
        currentTabFlag = false;
        archiveTabFlag = false;
    }

    /**
     * Shows the must-view-in-playback popup when no application is running. It also shows it when
     * one is running but a recovered file does not match it according to
     * checkApplicationAndSelectdFile.
     */
    public static void checkingRecoverPopup() {

        if (checkAnyApplicationRunning()) {
            if (!checkApplicationAndSelectdFile()) {
                String[] msg = {"recovered.recordings.must.be.viewed.in.playback"};
                SimplePopup popup = new SimplePopup("playback.recover", msg, "fdt.ok");
                popup.doModal();
            }
        } else {
            String[] msg = {"recovered.recordings.must.be.viewed.in.playback"};
            SimplePopup popup = new SimplePopup("playback.recover", msg, "fdt.ok");
            popup.doModal();
        }

    }

    /**
     * Takes the lowercase first letter of the last running application's title and requires every
     * name in selectedRecFiles to contain '.' plus that letter plus 'json'. e.g. a title starting
     * with P accepts x.pjson_. This needs a prior recovery selection; with no running application
     * the letter stays null and the text searched for becomes .nulljson.
     */
    public static boolean checkApplicationAndSelectdFile() {
        String recFile = null;
        boolean flagofappandfile = true;
        @SuppressWarnings("unchecked")
        List<Application> currentApplicationList = CommandUtil.invokeCommand(new GetRunningApplications());
        for (Application app : currentApplicationList) {
            recFile = app.getTitle().substring(0, 1).toLowerCase(Locale.ENGLISH);
        }
        for (String recFileName : selectedRecFiles) {
            if (!recFileName.contains("." + recFile + "json")) {
                flagofappandfile = false;
                break;
            }
        }
        return flagofappandfile;
    }

    /**
     * Case-sensitive substring test on "fake".
     */
    public static boolean isFakeFile(String filename) {
        if (filename.contains("fake")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Case-sensitive substring test for one fixed underscore-delimited fragment.
     */
    public static boolean isFakeFileCFR(String filename) {
        if (filename.contains("_20200401_")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Marks a zip as a support bundle at the first entry that ends in .log or whose first path
     * segment is in validSupportFiles. A missing or unreadable zip is logged and counts as not a
     * support bundle. Each call opens and scans the zip again.
     */
    public static boolean isSupportFilesImport(Path zipPath) {
        FileInputStream fis = null;
        ZipInputStream zipIs = null;
        ZipEntry zEntry = null;

        try {
            fis = new FileInputStream(zipPath.toString());
            zipIs = new ZipInputStream(new BufferedInputStream(fis));
            while ((zEntry = zipIs.getNextEntry()) != null) {
                if (zEntry.getName().endsWith(".log")
                        || Arrays.asList(validSupportFiles).contains(zEntry.getName().split("/")[0])) {
                    return true;
                }
            }
        } catch (FileNotFoundException e) {
            LOG.warn("Zip file not found : {}", e);
        } catch (IOException e) {
            LOG.warn("Issue loading file: {}", e);
        } finally {
            try {
                if (zipIs != null) {
                    zipIs.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                LOG.warn("Issue loading file: {}", e);
            }
        }
        return false;
    }

    public static void setRecordingOpenState(boolean state) {
        openedNewRecording = state;
    }

    public static boolean getRecordingOpenState() {
        return openedNewRecording;
    }

    /**
     * Hiding sets GridData.exclude, so the layout gives the button no space instead of leaving a
     * blank gap, and the parent's layout() applies this at once. The button's layout data must be
     * a GridData or the cast throws.
     */
    public static void showOrHideButton(ButtonWidget buttonFM, boolean showOrHide) {
        if (buttonFM != null) {
            GridData gd = (GridData) buttonFM.getLayoutData();
            gd.exclude = !showOrHide;
            buttonFM.setVisible(showOrHide);
            buttonFM.setLayoutData(gd);
            buttonFM.getParent().layout();
        }

    }

    /**
     * Flips the plot area's PVT filter flag on each call and invalidates the widget so it redraws
     * with the new setting.
     */
    public static void applyPvtFilterToWidget(FdtPlotWidget widget) {
        if (!widget.getXyPlotArea().isPvtFilterFlag()) {
            widget.getXyPlotArea().setPvtFilterFlag(true);
            widget.invalidate();
        } else {
            widget.getXyPlotArea().setPvtFilterFlag(false);
            widget.invalidate();
        }
    }
}
