/*
 * Copies recording files from a connected pendant or CFR device into a cfr_data_files folder under
 * the user directory, renames them around a VIN-and-timestamp base name, and hands any vehicle
 * model file to the vehicle file service. startCFRUpload checks the connection, pendant first and
 * then CFR. processCFRUpload then empties the folder and lists the device's items into
 * clientInfoItems, and verifyRetrievedFiles downloads each relevant item through
 * downloadFileFromPendentDevice. Instance fields carry state between these steps: the item list,
 * the derived base name, downloadedFileVin, the numbering in newAdded and the per-item
 * bfileDownload flag. Failures raise popups offering retry or exit, and retrying reconnects and
 * lists the items again recursively.
 */
package com.melbevan.fdt.hmi.tools.common.recording;

import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.services.deviceselection.vcmii.DeviceComms;
import com.melbevan.fdt.services.vcmii.ClientAccessItem;
import com.melbevan.fdt.services.vcmii.ClientInfoItem;
import com.melbevan.fdt.services.vcmii.core.ApiCallException;
import com.melbevan.fdt.services.vcmii.device.DeviceException;
import com.melbevan.fdt.services.vcmii.devicelist.StopVcmiiDeviceManager;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.system.command.RequestInstallationDirectory;
import com.melbevan.otx.services.user.command.GetRecordingWorkingDirectory;
import com.melbevan.otx.services.user.command.GetUserDir;
import com.melbevan.otx.services.vehicle.command.GetCurrentVin;
import com.melbevan.otx.services.vehicle.command.SaveVehicleFiles;
import com.melbevan.otx.services.vehicle.exception.VehicleFileServiceException;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.file.VehicleFile;
import com.melbevan.otx.services.vehicle.file.VehicleFileId;
import com.melbevan.otx.services.vehicle.file.VehicleFileType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds per-run state in instance fields, so one instance serves one upload sequence;
 * createDeviceCommsObject must run before startCFRUpload or both connection checks fail inside
 * their catch blocks.
 */
public class CFRPendantRecordings {

    private static final Logger LOG = LoggerFactory.getLogger(CFRPendantRecordings.class);
    private DeviceComms deviceObject = null;
    /**
     * Set to true by isDeviceConnected and not reset anywhere here, so once a check succeeds,
     * later checks on the same instance also report a prepared device.
     */
    private boolean isDevicePrepared = false;
    private static final String CFR_DATA_FILES = "cfr_data_files";
    /**
     * Set when the user chooses exit at the reconnect prompt; processCFRUpload then skips its
     * cleanup and failure popup.
     */
    private boolean deviceNotConnected = false;
    /**
     * Appended to by fileRetrieve and cleared only in handleDownloadException just before a
     * reconnect, so each retry lists the device items from scratch.
     */
    private List<ClientInfoItem> clientInfoItems = new ArrayList<ClientInfoItem>();
    private static final String VEHICLE_MODEL_FILENAME = "vehicle_model";
    private static final String CJSON_FILE = ".cjson";
    private static final String CSAV_FILE = ".csav";
    private static final String CDAT_FILE = ".dat";
    private static final String CFR_SUM = "CFRDataSummary.sum";
    private static final String CFR_CONFIG_FILENAME = "CFRConfigFile.cfg";
    private static final String CLOSE_OPTION = "fdt.close";
    private static final String VEHICLE_DIR_PATH = "data/vehicle";
    private static final String CFRDATA_FILE = "cfr_data";
    private static final String CONTINUE_OPTION = "fdt.continue";
    private String strDeviceCSavFileName = "";
    private String strCsavFileName = "";
    /**
     * Running recording number placed in renamed .dat file names; reset to counter at the start of
     * every verifyRetrievedFiles call and incremented once per .dat item.
     */
    private int newAdded = 0;
    /**
     * Written by downloadFileFromPendentDevice for the item it just handled and read right
     * afterwards by verifyRetrievedFiles to decide whether that item counts toward fileCount.
     */
    private boolean bfileDownload = false;
    private String downloadedFileVin = null;
    /**
     * Set when no recording file was found, so the generic failure popup in
     * handleFileRetrieveFailed is not shown on top of the more specific one.
     */
    private boolean supressPopup = false;
    /**
     * Base for the recording numbering; verifyRetrievedFiles copies it into newAdded before
     * counting .dat items.
     */
    private int counter;

    CFRPendantRecordings() {

    }

    /**
     * Creates the connection object lazily and only once, so repeated calls reuse the same
     * DeviceComms and whatever connection it holds.
     */
    public void createDeviceCommsObject() {
        if (deviceObject == null) {
            deviceObject = new DeviceComms();
        }
    }

    /**
     * Runs the upload only on a prepared device and then stops the device manager; when no device
     * answers, it only logs and the device manager is not stopped.
     */
    public void startCFRUpload() throws VehicleFileServiceException, DeviceException {
        if (isDevicePrepared()) {
            processCFRUpload();
            CommandInvoker invoker = CommandHelper.getCommandInvoker();
            invoker.invoke(new StopVcmiiDeviceManager());
        } else {
            LOG.info("CFR Process is unsuccessfull");
        }
    }

    /**
     * isDevicePrepared method is used to check weather device is prepared to download files or not.
     * @return true if a device is connected
     * @throws DeviceException
     */
    private boolean isDevicePrepared() throws DeviceException {
        boolean isDeviceConnected = false;
        // Delegates entirely to isDeviceConnected, whose result is the shared isDevicePrepared
        // field.
        if (isDeviceConnected()) {
            return true;
        }
        return false;
    }


    /**
     * This method is responsible to check the devices connected.
     * @return true /false
     * @throws DeviceException 
     */
    private boolean isDeviceConnected() throws DeviceException {
        /** Check for Pendent connection **/
        try {
            // Any exception from the pendant check is logged and treated as not connected, so the
            // CFR check below still gets its turn.
            if (deviceObject.checkDeviceConnection()) {
                isDevicePrepared = true;
            }
        } catch (Exception ex) {
            LOG.error("isDeviceConnected", ex);
        }
        /** Check for CFR connection **/
        if (!isDevicePrepared) {
            try {
                boolean devconnected = deviceObject.checkDeviceConnectioncfr();
                if (devconnected) {
                    LOG.info("connection successfull");
                    isDevicePrepared = true;
                } else {
                    LOG.info("cfr process fails");
                }
            } catch (Exception ex) {
                LOG.error("isDeviceConnected- checkDeviceConnectioncfr ", ex);
            }
        }
        return isDevicePrepared;
    }



    /**
     * cleanCfrDirectory method is responsible to delete all contents of the cfr directory.
     * @param directory
     */
    private void cleanCfrDirectory(File directory) {
        // Apache Commons IO removes everything inside the folder but keeps the folder itself; an
        // IOException is only logged, so the upload continues on top of any leftover files.
        try {
            FileUtils.cleanDirectory(directory);
        } catch (IOException e) {
            LOG.warn("Failed to clean directory: {}", e);
        }
    }

    /**
     * processCFRUpload method is used to process the CFR data upload by calling a series of method to get
     * the CFR data from connected device (Pendent/CFR) and verify the retrieved files.
     * @throws VehicleFileServiceException 
     */
    private void processCFRUpload() throws VehicleFileServiceException {
        // getCfrDirectory also creates the folder, and a VehicleFileServiceException from that
        // step propagates out of the upload.
        String cfrDataDirectory = getCfrDirectory().toString();
        if (cfrDataDirectory.isEmpty()) {
            LOG.error("Could not get cfr data directory from framework!! : {}");
            return;
        }
        cleanCfrDirectory(getCfrDirectory());
        // fileRetrieve fills clientInfoItems from the device; verifyRetrievedFiles then downloads
        // and renames the items in that list.
        if (fileRetrieve()) {
            if (verifyRetrievedFiles(cfrDataDirectory)) {
                LOG.info("File Retrieved Successfullys");
            } else {
                LOG.info("File Not Retrieved Successfully");
            }
        } else if (!deviceNotConnected) {
            removeUnWantedFiles(cfrDataDirectory, false);
            handleFileRetrieveFailed();
        }
    }

    /**
     * getCfrDirectory method is responsible to get the cfr data directory inside the user directory,
     * creating it if needed.
     * @return the cfr data directory
     * @throws VehicleFileServiceException
     */
    private File getCfrDirectory() throws VehicleFileServiceException {
        File userDir = CommandUtil.invokeCommand(new GetUserDir());
        File newCfrDir = new File(userDir, CFR_DATA_FILES);
        try {
            // createDirectories does nothing when the folder already exists and creates any
            // missing parent folders; a failure is rethrown as VehicleFileServiceException.
            Files.createDirectories(Paths.get(newCfrDir.getPath()));
        } catch (IOException e) {
            throw new VehicleFileServiceException("Unable to create directory ", e);
        }
        return newCfrDir;
    }

    /**
     * fileRetrieve method is responsible to get the list of files available on the connected device.
     * Also check and handle retrieve exceptions, retrying if the user asks for it.
     * @return true/false
     */
    private boolean fileRetrieve() {

        try {
            // Each item describes one file on the device by id and location; nothing is downloaded
            // at this step.
            ClientInfoItem[] clientInfoItemList = deviceObject.getVcmiiDevice().getClientInfoList();

            for (ClientInfoItem cl : clientInfoItemList) {
                clientInfoItems.add(cl);
            }

        } catch (ApiCallException | DeviceException e) {
            LOG.error(e.getMessage(), e);
            // The user is asked to retry or exit. Retry calls fileRetrieve again recursively,
            // which adds a stack frame each time, until listing succeeds or the user exits.
            if (!handleDownloadException()) {
                deviceNotConnected = true;
                LOG.info("closing the cfr upload application");
                return false;
            } else {
                return fileRetrieve();
            }
        }

        return true;
    }

    /**
     * handleDownloadException method is responsible to handle an retrive/download exception issues by configuring
     * retry option if Device disconnect or connect newly.
     * @return true/false
     */
    private boolean handleDownloadException() {
        // True means the user picked retry; a false here ends the whole retry chain with the
        // application-closing path.
        if (checkForDeviceConnectionAndRetrieveFiles()) {
            LOG.info("Retrying for device connection");
            // Partial downloads are cleared from the recording working directory, not from the
            // cfr_data_files folder used by processCFRUpload.
            File recordingDir = CommandUtil.invokeCommand(new GetRecordingWorkingDirectory());
            String cfrDataDirectory = recordingDir.getPath();
            LOG.trace("Deleting partially downloaded files from the device from the directory " + cfrDataDirectory);
            // Disconnect and clear the list before reconnecting, so the next fileRetrieve does not
            // add duplicates of items already listed.
            deviceObject.disconnect();
            clientInfoItems.clear();
            // If reconnecting fails, the user is prompted again through recursion, so this returns
            // only after a successful reconnect (true) or an exit choice (false).
            if (deviceObject.prepareDeviceConnection()) {
                removeUnWantedFiles(cfrDataDirectory, false);
                return true;
            }
            return handleDownloadException();
        } else {
            LOG.info("closing the application");
            return false;
        }
    }

    /**
     * checkForDeviceConnectionAndRetrieveFiles method shows the device connection error popup.
     * @return true if the user chose to retry
     */
    private boolean checkForDeviceConnectionAndRetrieveFiles() {
        String title = "cfr.usb.connection.error";
        String[] messages = new String[] {Translator.getMessage("cfrupload.device.notconnected")};
        return SimplePopupRunnable.showPopup(Translator.getMessage("cfr.usb.connection.error"),
                                             messages, "fdt.exit", "fdt.retry", true);
    }

    /**
     * removeUnWantedFiles method is responsible to remove unwanted files from the recordings directory.
     * Remove unwanted REC0.cjson, cinfo files, vehicle_model files.
     * @param recordingsDirectory
     * @param isTest
     */
    public void removeUnWantedFiles(String recordingsDirectory, boolean isTest) {
        // listFiles returns null when the path is not a readable directory, and then nothing is
        // deleted; isTest true also skips deletion entirely.
        File folder = new File(recordingsDirectory);
        File[] files = folder.listFiles();
        if (files != null && !isTest) {
            for (File file : files) {
                removeFile(file);
            }
        }
    }

    private void removeFile(File file) {
        // Because && binds tighter than ||, the fixed prefix applies only to the .cinfo and .cjson
        // tests; the other patterns match any name. For example, a.cveh is deleted, other.cinfo is
        // kept, and a name ending in ttxt is deleted even without a dot.
        if (file.getName().endsWith("ttxt") || file.getName().endsWith(".cveh") || file.getName().endsWith("REC0.csav")
                || file.getName().endsWith("REC0.cjson") || file.getName().startsWith("XXXXXXXXXXXXXXXXX") && (file.getName().endsWith(".cinfo")
                || file.getName().endsWith(".cjson")) || file.getName().contains(VEHICLE_MODEL_FILENAME)) {
            try {
                // deleteIfExists does not fail on a file that is already gone; an IOException is
                // logged per file and the loop goes on to the next file.
                Files.deleteIfExists(Paths.get(file.getPath()));
            } catch (IOException e) {
                LOG.error("REC0 files not deleted : ", e);
            }
        }
    }

    /**
     * handleFileRetrieveFailed method responsible to display alerts or messages when downloading
     * files exceptions are handled.
     */
    private void handleFileRetrieveFailed() {
        String title = "CFR.upload";
        String[] messages = null;
        messages = new String[] {"Application.failed.to.retrived.the.files"};
        // Suppressed when verifyRetrievedRecordingFile has already told the user that the
        // recording file was missing.
        if (!supressPopup) {
            SimplePopupRunnable.showPopup(
                    "CFR.upload", messages, "fdt.exit");
        }
    }

    /**
     * verifyRetrievedFiles is responsible to validate the retrieved files from the connected device.
     * @param strCFRPath
     * @return boolean
     * @throws VehicleFileServiceException 
     */
    private boolean verifyRetrievedFiles(String strCFRPath) throws VehicleFileServiceException {

        int fileCount = 0;
        boolean fileDownloadSuccess = false;
        boolean recordingfilePresent = false;
        boolean idsConfigurationFilePresent = false;
        // Suffixes that count toward fileCount; an item counts only if its own download set
        // bfileDownload and its name ends with one of these.
        List<String> expectedRetrieveFiles = new ArrayList<String>();
        expectedRetrieveFiles.add(CDAT_FILE);
        expectedRetrieveFiles.add(CSAV_FILE);
        expectedRetrieveFiles.add(CJSON_FILE);
        expectedRetrieveFiles.add(VEHICLE_MODEL_FILENAME);
        expectedRetrieveFiles.add(CFR_SUM);
        long start = System.currentTimeMillis();
        // Numbering restarts from counter, and each .dat item increments it before its download,
        // so with counter 0 the first recording becomes REC1.
        newAdded = counter;
        int totalRecordings = 0;
        // The first pass only detects the configuration file and counts .dat recordings; nothing
        // is downloaded until the second pass.
        if (clientInfoItems != null && clientInfoItems.size() > 0) {
            for (ClientInfoItem cl : clientInfoItems) {
                if (CFR_CONFIG_FILENAME.equals(cl.getClientInfoId())) {
                    idsConfigurationFilePresent = true;
                }
                if (cl.getClientInfoId().contains(CDAT_FILE)) {
                    totalRecordings++;
                }
            }
        }
        // Without any .dat item nothing is downloaded, fileCount stays 0, and after the
        // missing-recording check the method returns false.
        if (clientInfoItems != null && totalRecordings > 0) {
            Date date = new Date();
            // The pattern yields 15 characters (8 date digits, an underscore, 6 time digits),
            // exactly the width of the window replaced after the underscore below.
            String today = new SimpleDateFormat("yyyyMMdd_HHmmss").format(date);
            // An empty result leaves vinIndex at -1, so downloadedFileVin keeps its previous
            // value, which is null on the first run.
            strDeviceCSavFileName = getCSavFileNameFromDevice();
            strCsavFileName = strDeviceCSavFileName;
            // The VIN is the text before the first underscore. For ABC_111111111111111_REC0.csav,
            // vinIndex is 3, characters 4 to 18 become the timestamp, and removing .csav and REC0
            // leaves ABC_<timestamp>_REC as the base name.
            int vinIndex = strCsavFileName.indexOf('_');
            if (vinIndex != -1) {
                downloadedFileVin = strCsavFileName.subSequence(0, vinIndex).toString();
                // The length guard keeps substring(vinIndex + 1, vinIndex + 16) inside the string.
                if (strCsavFileName.length() > vinIndex + 16) {
                    strCsavFileName = strCsavFileName.replace(strCsavFileName.substring(vinIndex + 1, vinIndex + 16), today);
                }
            }

            strCsavFileName = strCsavFileName.replace(CSAV_FILE, "");
            strCsavFileName = strCsavFileName.replace("REC0", "REC");

            // The second pass downloads items in device order; it stops at the first item whose
            // download reports failure.
            for (ClientInfoItem cl : clientInfoItems) {
                String strClientFileName = cl.getClientInfoId();

                if (strClientFileName.contains(CDAT_FILE)) {
                    recordingfilePresent = true;
                    // Incremented before the download so the renamed .dat file carries this item's
                    // own number.
                    newAdded++;
                    LOG.info("Increment counter: " + newAdded + " fileName:" + strClientFileName);
                }

                // Once both a configuration file and a recording are seen, this popup is shown a
                // single time.
                if (idsConfigurationFilePresent && recordingfilePresent) {
                    idsConfigurationFilePresent = false;
                    LOG.info("IDS recordings found");
                    String title = "CFR.upload";
                    String[] messages = new String[] {"CFR.IDS.recordings.found"};
                    SimplePopupRunnable.showPopup(
                            "CFR.upload", messages, CLOSE_OPTION);
                }

                CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
                // The current VIN is queried for every item; when it differs from
                // downloadedFileVin, nothing is downloaded and fileDownloadSuccess keeps its
                // earlier value, which starts false.
                String currentVin = commandInvoker.invoke(new GetCurrentVin());
                if (downloadedFileVin != null && downloadedFileVin.equals(currentVin)) {
                    fileDownloadSuccess = downloadFileFromPendentDevice(strCFRPath, strCsavFileName, cl, strClientFileName, today);
                }

                // Returning here skips verifyRetrievedRecordingFile, so no missing-recording popup
                // follows a failed download.
                if (!fileDownloadSuccess) {
                    return false;
                }

                for (String expectedRetrieveFile : expectedRetrieveFiles) {
                    if (bfileDownload && strClientFileName.endsWith(expectedRetrieveFile)) {
                        fileCount++;
                    }
                }
            }
        }
        LOG.info("Total time taken to retrieve all files from pendant device: {}", System.currentTimeMillis() - start);

        // May rerun processCFRUpload. One downloaded file each of .dat, .csav, .cjson and .sum
        // gives fileCount 4, and the method returns true.
        verifyRetrievedRecordingFile(fileCount, recordingfilePresent);
        // at least four files of the expected types must have been downloaded
        return fileCount >= 4;
    }

    /**
     * Returns false only when the device call throws ApiCallException. Items of other kinds return
     * true with bfileDownload false, and cfr_data items count as handled without any fetch.
     */
    private boolean downloadFileFromPendentDevice(String strCFRPath, String strCsavFileName, ClientInfoItem cl, String strClientFileName,
            String strTodayDate) {

        bfileDownload = false;
        boolean noRename = false;

        // cfr_data items are marked as downloaded without being fetched, so one whose name also
        // ends in a counted suffix still adds to fileCount.
        if (strClientFileName.contains(CFRDATA_FILE)) {
            bfileDownload = true;
            return true;
        }

        if (strClientFileName.contains(CSAV_FILE) || strClientFileName.contains(CJSON_FILE) || strClientFileName.contains(CDAT_FILE)
                || strClientFileName.contains(VEHICLE_MODEL_FILENAME) || strClientFileName.contains(CFR_SUM)) {
            String extension = null;

            try {
                // The device writes the file into strCFRPath; a null result leaves bfileDownload
                // false, so the item is not counted.
                ClientAccessItem clientAccessItem = deviceObject.getClientInfoFile(cl.getClientInfoId(), cl.getClientInfoLocation(), strCFRPath);

                if (clientAccessItem != null) {

                    if (!strClientFileName.equals(cl.getClientInfoId())) {
                        File oldFile = new File(strCFRPath + "\\" + cl.getClientInfoId());
                        File newFile = new File(strCFRPath + "\\" + strClientFileName);
                        boolean fileRenamed = oldFile.renameTo(newFile);
                        LOG.debug("+++++ file retrived from pendant renamed ++++: {}", fileRenamed);
                    }

                    String strClientFileName1 = strClientFileName;

                    if (strClientFileName.contains(CDAT_FILE)) {
                        // For CFRRecording1.dat with base ABC_<ts>_REC and newAdded 3, the
                        // replacement gives ABC_<ts>_REC1.dat, and cutting at the last REC and
                        // appending REC, 3 and the last four characters gives ABC_<ts>_REC3.dat.
                        strClientFileName1 = strClientFileName1.replace("CFRRecording", strCsavFileName);

                        extension = strClientFileName1.substring(strClientFileName1.length() - 4);
                        strClientFileName1 =
                                strClientFileName1.substring(0, strClientFileName1.lastIndexOf("REC")) + "REC" + newAdded + extension;
                    }
                    // Summary files keep the name they have on the device.
                    if (strClientFileName.contains(CFR_SUM)) {
                        noRename = true;
                    }

                    // The vehicle model is read back from disk and passed on only when non-empty;
                    // the file on disk is not renamed.
                    if (strClientFileName.contains(VEHICLE_MODEL_FILENAME)) {
                        try {
                            byte[] data = Files.readAllBytes(new File(strCFRPath + "\\" + strClientFileName).toPath());
                            if (data.length > 0) {
                                downloadVehicleFile(data, strClientFileName1);
                            }
                        } catch (IOException e) {
                            LOG.error("++++ Unable to convert file content to byte ++++ : {}", e);
                        }
                    } else if (!noRename) {
                        // The 15-character window is located from the underscore in the .csav base
                        // name, so this expects names that share the VIN prefix length; paths are
                        // joined with a backslash separator.
                        int vinIndex = strCsavFileName.indexOf('_');
                        strClientFileName1 = strClientFileName1.replace(strClientFileName1.substring(vinIndex + 1, vinIndex + 16), strTodayDate);
                        File oldFile = new File(strCFRPath + "\\" + strClientFileName);
                        File newFile = new File(strCFRPath + "\\" + strClientFileName1);
                        oldFile.renameTo(newFile);
                    }
                    // Set once the device returned the item, whatever the outcome of the renames
                    // above.
                    bfileDownload = true;
                }
            } catch (ApiCallException e) {
                LOG.error(e.getMessage(), e);
                // After the reconnect prompt, returning false makes verifyRetrievedFiles return
                // false immediately.
                handleDownloadException();
                return false;
            }
        }
        return true;
    }

    private void verifyRetrievedRecordingFile(int fileCount, boolean recordingfilePresent) throws VehicleFileServiceException {

        if (!recordingfilePresent) {
            String title = "CFR.upload";
            // Set before the popup so that the processCFRUpload failure path does not show a
            // second message.
            supressPopup = true;
            String[] messages = null;
            messages = new String[] {"Application.failed.to.retrived.the.recording.file"};
            SimplePopupRunnable.showPopup(
                    "CFR.upload", messages, CONTINUE_OPTION);

            File cfrDataDirectory = getCfrDirectory();
            File[] retFiles = cfrDataDirectory.listFiles();
            // A fresh upload runs only when the folder holds more than three entries; that run
            // empties the folder again before listing the device items.
            if (retFiles != null && retFiles.length > 3) {
                processCFRUpload();
            }
        }
    }


    /**
     * The first .csav item in device order supplies the name; an empty string is returned when
     * there is none.
     */
    private String getCSavFileNameFromDevice() {
        String fileName = "";
        if (clientInfoItems != null && clientInfoItems.size() > 0) {
            for (ClientInfoItem cl : clientInfoItems) {
                if (cl.getClientInfoId().contains(CSAV_FILE)) {
                    fileName = cl.getClientInfoId();
                    return fileName;
                }
            }
        }
        return fileName;
    }


    private void downloadVehicleFile(byte[] data, String strClientFileName1) {
        String installationDir = CommandUtil.invokeCommand(new RequestInstallationDirectory());
        File vehicleDir = new File(installationDir, VEHICLE_DIR_PATH);
        if (downloadedFileVin != null) {
            // The name is the VIN, an underscore, the language code, an underscore, the country
            // code and .json; this path is only checked for existence, and the save itself goes
            // through SaveVehicleFiles.
            String vehicleFileName = downloadedFileVin + "_" + Translator.getLanguageCode() + "_" + Translator.getCountryCode() + ".json";
            File vehicleFile = new File(vehicleDir, vehicleFileName);
            if (!vehicleFile.exists()) {
                LOG.info("Vehicle file successfully downloaded to vehicle folder for VIN : {}", downloadedFileVin);
                addVehicleToPreviousVins(vehicleFile, data);
            } else {
                LOG.info("Vehicle file download is skipped since the data for the same VIN {} already exists in vehicle folder...",
                        downloadedFileVin);
            }
        } else {
            LOG.error("CFR : downloadedFileVin is NULL;  Just saving the downloaded vehicle model!!!");
        }
    }

    private void addVehicleToPreviousVins(File vehicleFile, byte[] data) {
        // The id ties the stored file to the downloaded VIN, the current time, the REC_VEHICLE
        // type and the CFR tool type.
        VehicleFileId vFileId = new VehicleFileId(downloadedFileVin, new Date(System.currentTimeMillis()), VehicleFileType.REC_VEHICLE,
                ToolType.CFR);

        VehicleFile vFile = new VehicleFile(vFileId);
        Map<VehicleFile, InputStream> vMap = new HashMap<VehicleFile, InputStream>();

        // The bytes are wrapped in an in-memory stream, so no temporary file is needed for the
        // save.
        InputStream inputStream = new ByteArrayInputStream(data);

        vMap.put(vFile, inputStream);
        CommandUtil.invokeCommand(new SaveVehicleFiles(vMap));
    }
}
