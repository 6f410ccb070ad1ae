/*
 * Uploads CFR recordings from a connected device into the recording working directory, converts
 * them into playback files, and shows them in the playback tab. startCFR first waits for a CSV
 * conversion of remote recordings, then either opens playback straight away or opens existing
 * local recordings, shows a hookup screen, takes the application baton, confirms the device
 * connection, lists and downloads the device's files, renames them with today's timestamp, and
 * converts each .dat file into a .crec file on its own thread. These steps share mutable fields:
 * the device file list, the derived .csav names and VIN, the recording numbering counters, the
 * single-retry flag and one busy screen. The file list must be filled before verification, and the
 * names must be derived before any file is renamed or converted.
 */
package com.melbevan.fdt.application.cfr.upload;

import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.etis.vehicle.beans.Vin;
import com.melbevan.fdsp.quantity.unitspec.Unit;
import com.melbevan.fdt.application.cfr.hookup.CFRRdHookupHelper;
import com.melbevan.fdt.application.cfr.tools.comms.DeviceComms;
import com.melbevan.fdt.application.cfr.upload.playback.PlaybackRd;
import com.melbevan.fdt.application.cfr.upload.remote.ReadCSVFile;
import com.melbevan.fdt.application.cfr.upload.screen.CfrRdDtcScreen;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.application.core.utils.RecordingMetadataHelper;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.DeregisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.RegisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.ToolChangeListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vci.J2534StatusMonitor;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.datalogger.DataLoggerApplicationView;
import com.melbevan.fdt.hmi.datalogger.DataLoggerRdApplicationView;
import com.melbevan.fdt.hmi.datalogger.commands.DataloggerGetConverterCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.playback.DlPlaybackScreenImpl;
import com.melbevan.fdt.hmi.datalogger.strategy.remotediag.DetermineHmiRDStrategy;
import com.melbevan.fdt.hmi.datalogger.strategy.remotediag.DetermineNewHmiRDStrategy;
import com.melbevan.fdt.hmi.host.commands.DtcDescriptionMMLCommandReceiver;
import com.melbevan.fdt.hmi.host.popups.DeviceNotConnectedPopUp;
import com.melbevan.fdt.hmi.host.popups.ScreenCapture;
import com.melbevan.fdt.hmi.tools.commands.ArchivingPopupCommand;
import com.melbevan.fdt.hmi.tools.commands.ArchivingReceiver;
import com.melbevan.fdt.hmi.tools.common.playbackservice.DeregisterPlaybackChangeListener;
import com.melbevan.fdt.hmi.tools.common.playbackservice.LoadPlaybackListener;
import com.melbevan.fdt.hmi.tools.common.playbackservice.RegisterPlaybackChangeListener;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerUtils;
import com.melbevan.fdt.hmi.tools.common.recording.RecordingUtils;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.services.deviceselection.commands.DeviceConnectionResult;
import com.melbevan.fdt.services.deviceselection.vcmii.VcmiiDeviceConnectionResult;
import com.melbevan.fdt.services.vcmii.ClientAccessItem;
import com.melbevan.fdt.services.vcmii.ClientInfoItem;
import com.melbevan.fdt.services.vcmii.core.ApiCallException;
import com.melbevan.fdt.services.vcmii.device.Device;
import com.melbevan.fdt.services.vcmii.device.DeviceException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.session.SessionException;
import com.melbevan.otx.services.session.command.StoreEvent;
import com.melbevan.otx.services.session.feedback.model.event.EventBuilder;
import com.melbevan.otx.services.session.feedback.model_.fdrs.Event;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.CFRUploadResultType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.IDSTools;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ObjectFactory;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.system.command.RequestInstallationDirectory;
import com.melbevan.otx.services.user.ArchiveRecordingInfo;
import com.melbevan.otx.services.user.command.GetRecordingArchiveWorkingDirectory;
import com.melbevan.otx.services.user.command.GetRecordingWorkingDirectory;
import com.melbevan.otx.services.user.command.SaveRecordingArchiveMetadata;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.SaveVehicleFiles;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.file.VehicleFile;
import com.melbevan.otx.services.vehicle.file.VehicleFileId;
import com.melbevan.otx.services.vehicle.file.VehicleFileType;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Uploads the CFR recordings from the connected device, converts them and shows them in the playback tab.
 */
public class CFRRdUploadImpl extends CommsServicesReadPCM implements
        DataloggerGetConverterCommandReceiver, ArchivingReceiver,
        ToolChangeListener, LoadPlaybackListener, DtcDescriptionMMLCommandReceiver {

    private static final Logger LOG = LoggerFactory.getLogger(CFRRdUploadImpl.class);

    /**
     * Supplies the fixed pauses placed around each file fetch from the device.
     */
    private final CFRUploadImplHelper cfrUploadHelper = new CFRUploadImplHelper();
    /**
     * Assigned when the baton is taken in startCFRUpload; later steps set its lock-free status
     * back to true at their exit points.
     */
    private ToolApplicationBatonListener applicationBatonListener = null;
    /**
     * Created lazily on the hookup path only; stopApp disconnects it and sets it to null, and
     * several loops check for that null to abandon the upload.
     */
    private DeviceComms deviceObject = null;
    private CFRRdHookupHelper hookupHelper;
    private PlaybackRd playback;
    /**
     * Base recording name: the device .csav name with its timestamp replaced by today's, its
     * extension dropped and REC0 turned into REC. Downloaded .dat files and the converters use it.
     */
    private String strCsavFileName = "";
    /**
     * The .csav file name exactly as listed on the device, handed unchanged to each converter.
     */
    private String strDeviceCSavFileName = "";
    /**
     * Filled by fileRetrieve, which appends rather than replaces, so every path that lists the
     * device again clears it first.
     */
    private List<ClientInfoItem> clientInfoItems = new ArrayList<>();
    // Recording Names file format
    private static final String CSAV_FILE = ".csav";
    /**
     * File names are matched with contains or endsWith, so this marker can appear anywhere in a
     * device entry's name.
     */
    private static final String CDAT_FILE = ".dat";
    private static final String CJSON_FILE = ".cjson";
    /**
     * Entries whose name contains this marker are counted as downloaded without being fetched.
     */
    private static final String CFRDATA_FILE = "cfr_data";
    private static final String CLOSE_OPTION = "fdt.close";
    private static final String CONTINUE_OPTION = "fdt.continue";
    /**
     * If this configuration file is listed together with any .dat file, a popup is shown and the
     * application is stopped.
     */
    private static final String CFR_CONFIG_FILENAME = "CFRConfigFile.cfg";
    private static final String VEHICLE_MODEL_FILENAME = "vehicle_model";
    private static final String CFR_SUM = "CFRDataSummary.sum";
    /**
     * Resolved against the installation directory; it holds the per-VIN vehicle JSON files checked
     * by downloadVehicleFile.
     */
    private static final String VEHICLE_DIR_PATH = "data/vehicle";

    private CfrRdDtcScreen cfrDtcScreen;
    private BusyScreen busyScreen = null;
    /**
     * One conversion thread per .dat file; threads are added on each conversion run, and the wait
     * loop checks every thread in the list.
     */
    private List<Thread> cfrThreadsList = new ArrayList<>();
    /**
     * The text before the first underscore of the device .csav name; it stays null until
     * downloadFileVin finds an underscore.
     */
    private String downloadedFileVin = null;

    private boolean playbackAlreadyStarted = false;
    /**
     * Number of local .crec recordings for the current VIN found by checkRecordings. Downloaded
     * recordings are numbered after them.
     */
    private int counter;
    /**
     * Running recording number for downloads; it starts at counter and is incremented for each
     * listed .dat entry.
     */
    private int newAdded = 0;
    private String vin;
    private final List<String> currentRecordings = new ArrayList<>();

    /**
     * Set when listing the device failed with a DeviceException and the user chose exit, so the
     * later retrieve-failure popup is not shown again.
     */
    private boolean deviceNotConnected = false;

    private ServiceProcessor serviceProcessor = null;
    private ArchiveRecordingInfo archiveRecordingInfo;
    /**
     * Once set to true it stays true for the rest of the run, so later connection checks return
     * true from the field.
     */
    private boolean isDevicePrepared = false;
    private PlaybackFileManagerEvent autoLoadPlaybackFileEvent = null;

    /**
     * Set when no recording file was listed, so handleFileRetrieveFailed does not show a second
     * failure popup.
     */
    private boolean supressPopup = false;
    /**
     * Set by the device-not-connected popup and consumed once by isDevicePrepared, which then
     * polls the connection.
     */
    private boolean isDeviceExplorerOpen = false;

    /**
     * Per-entry result of downloadFileFromPendentDevice; findRetrieveFile counts an entry only
     * while this is true.
     */
    private boolean bfileDownload = false;
    /**
     * Allows one repeat of the whole upload; processCFRUpload and retryDownloadProcess share it,
     * so only one retry is possible per run across both.
     */
    private boolean retryDownload = true;
    private ObjectFactory idsToolsFactory;
    private IDSTools idsTools;
    /**
     * Stays null if creation failed; saveVehicleInfoFile uses it to timestamp the upload event.
     */
    private DatatypeFactory dataTypeFactory = null;

    /**
     * In remote mode, device listing and verification are skipped and file names are built from
     * the current VIN.
     */
    private boolean remoteUpload = false;
    private boolean conversionDone = false;
    /**
     * Recording name mapped to a done flag; setRecStatus adds entries as false, and
     * checkRDCFRUpload waits until none are false.
     */
    private HashMap<String, Boolean> recStatus = new HashMap<>();

    /**
     * Test mode: skips the static playback screen calls, the view singleton checks, the file-count
     * check before conversion, and the device popup.
     */
    private boolean bTest = false;

    /**
     * Modules searched by node address in dtcDescriptions; subclasses reach the same set through
     * getModuleList.
     */
    private final Set<Module> moduleList = new HashSet<>();

    /**
     * Becomes true when the first .dat entry is listed and stays true, which drives both the
     * configuration-file popup and the later recording check.
     */
    private boolean recordingfilePresent = false;

    private final CFRRdUploadImplHelper cfrRdUploadImplHelper = new CFRRdUploadImplHelper();

    /**
     * Starts the CFR upload application. Converts the remote recordings, then either shows the playback or lets the
     * user hook up the device to upload the recordings.
     * 
     * @throws DeviceException
     *             If the device connection fails.
     */
    public void startCFR() throws DeviceException {

        // Registers the archiving and DTC receivers and the playback listener before any screen
        // opens, so events during upload reach this object; startCFR removes the listeners only at
        // the end.
        registerCommandReceiver();
        registerToolChangeListener();

        if (!bTest) {
            // Resets the playback screen's closed flag for this run; stopApp sets it back to true.
            DlPlaybackScreenImpl.isCFRUploadClosed(false);
        }
        supressPopup = false;
        // New factories for every run; saveVehicleInfoFile needs both when it builds the session
        // event.
        idsToolsFactory = new ObjectFactory();
        idsTools = new IDSTools();
        createDataTypeFactory();

        // If the DataLoggerApplicationView exist then set the flag.
        boolean checkView = !bTest && (DataLoggerApplicationView.getSingleton(true) != null);
        // Keeps the playback tab unfocused while uploading; displayPlaybackTab gives it focus
        // again once recordings are ready.
        if (checkView) {
            DataLoggerApplicationView.getSingleton(true).setPlaybackTabFocus(false);
        }
        showBusyScreen();

        // Prepares the recording folder before the CSV conversion reads from it.
        cfrRdUploadImplHelper.processRecordingFolderRD();
        // Blocks until every recording registered through setRecStatus is converted; with none
        // registered it returns almost at once.
        checkRDCFRUpload();
        busyScreen.closeBusyScreen();
        // Runs the whole device or playback path and returns only after the playback and DTC
        // screen threads have finished.
        showCRPlayback();
        // Listeners are removed only after the screens are finished, so tool changes and playback
        // loads are handled for the whole session.
        deregisterToolChangeListener();
        deregisterPlaybackChangeListener();
        RecordingMetadataHelper.setCFRUplaodPlayback(false);
        LOG.info("CFR upload application has ended.");
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "CFR upload ended");
    }

    /**
     * Method to check for if the Device Playback is to be started or local store playback is to be made.
     */
    private void showCRPlayback() throws DeviceException {
        // The device path runs only when no auto-populated VIN is pending and CFR upload playback
        // was not requested. checkPlaybackStatus runs first, so existing local recordings open the
        // playback tab before the device is contacted.
        if (getRetrieveService().getAutoPopulateVin() == null && !RecordingMetadataHelper.isCFRUploadPlayback()) {
            checkPlaybackStatus();
            createDeviceCommsObject();
            startCFRUpload();
        } else { // Call from playback so no need to start recording
            // Playback-only path; the VIN is cleared afterwards so the next start goes down the
            // device path again.
            showCFRPlayback();
            getRetrieveService().setAutoPopulateVin(null);
        }
    }

    private void createDataTypeFactory() {
        // On failure the error is only logged and dataTypeFactory stays null.
        try {
            dataTypeFactory = DatatypeFactory.newInstance();
        } catch (DatatypeConfigurationException e) {
            LOG.error("!!DatatypeFactory could not be created!!", e);
        }

    }

    /**
     * Displays the busy screen for downloading of recording files
     */
    private void showBusyScreen() {
        // One busy screen is created and reused; later steps close it before popups and show it
        // again with other messages.
        if (busyScreen == null) {
            busyScreen = new BusyScreen(getComplexToolApplication());
        }
        busyScreen.showBusyScreen(Translator.getMessage("cfr.title"),
                Translator.getMessage("application.please.wait"));
    }

    /**
     * Starts the CSV conversion of the remote recordings and waits until every recording is converted.
     */
    private void checkRDCFRUpload() {
        try {
            LOG.info("PY inject here resolve CSV file");
            // The reader gets this object as its owner. The wait below depends only on the
            // recStatus entries that setRecStatus adds as false.
            ReadCSVFile readCSV = new ReadCSVFile(this);
            readCSV.startCsvConversion();

            long currentTime = System.currentTimeMillis();

            // Polls every 250 ms and has no timeout, so an entry that never turns true keeps
            // startCFR waiting; an empty map skips the loop.
            while (recStatus.containsValue(false)) {
                Thread.sleep(250);
            }

            long diff = System.currentTimeMillis() - currentTime;
            LOG.info("PY Convert time took: " + diff + "ms");

        } catch (InterruptedException e) {
            // An interrupt ends the wait early and is only logged; startCFR carries on with the
            // remaining steps.
            LOG.error("Sleep Failed", e);
        }
    }

    /**
     * Commences the CFR upload process. Shows a hook up screen to the user and, if the user continues, checks the
     * device connection and uploads the recordings.
     *
     */
    private void startCFRUpload() throws DeviceException {
        LOG.info("Start CFR Upload No PC App Check.  Need Diff HookupScreen Possibly");

        // Fixed hookup screen id passed to the helper; returnToInitialHookupScreen instead picks
        // the id from the connected hardware.
        String hookupscreen = "G90210";

        // Stops the Busy screen and hide it behind the popup when user is given
        // prompt with recording options
        busyScreen.closeBusyScreen();
        getHookupHelper().showGeneralHookupScreen(hookupscreen);

        // When the helper reports an exit, the method returns without contacting the device, and
        // startCFR goes straight to its cleanup.
        if (!getHookupHelper().isHookupExit()) {
            if (!bTest) {
                DlPlaybackScreenImpl.isCFRIntroContinue(true);
            }

            // Obtain the application baton to start processing the recording
            applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
            // If the baton cannot be taken, the lock is marked free and the upload is abandoned.
            if (!BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener)) {
                applicationBatonListener.setLockFreeStatus(true);
                return;
            }
            // The lock stays held (status false) while the device is read; later steps set it to
            // true again.
            applicationBatonListener.setLockFreeStatus(false);
            checkDeviceConnectionForUpload();
        }
    }

    /**
     * Checks if the device is connected to the tool. If is connected then starts the CFR upload process to download
     * recordings from the device, otherwise shows the hook up screen again.
     * 
     * @throws DeviceException
     *             Exception occurred if the connection check is performed.
     */
    private void checkDeviceConnectionForUpload() throws DeviceException {
        // When the device is not ready, startCFRUpload shows the hookup screen and takes the baton
        // again. This repeats until the device is ready or the user exits the hookup screen.
        if (isDevicePrepared()) {
            busyScreen.showBusyScreen(Translator.getMessage("cfr.title"),
                    Translator.getMessage("upload.in.progress"));
            LOG.info("No Pendent/VCI version Check");
            try {
                processCFRUpload();
            } finally {
                // The finally block frees the lock and closes the busy screen even when
                // processCFRUpload throws a DeviceException.
                if (busyScreen != null) {
                    applicationBatonListener.setLockFreeStatus(true);
                    busyScreen.closeBusyScreen();
                }
            }
        } else {
            startCFRUpload();
        }
    }

    /**
     * Checks if the device is connected. If the user opened the device explorer, the connection is checked up to
     * three more times.
     * 
     * @return True if the device is connected. False otherwise.
     */
    private boolean isDevicePrepared() {
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Checking device connection");
        boolean isDeviceConnected = false;
        // isDeviceConnected may show a modal popup; choosing the device explorer there sets
        // isDeviceExplorerOpen, which is checked next.
        if (isDeviceConnected()) {
            return true;
        } else if (isDeviceExplorerOpen) {
            // Cleared at once so each device explorer choice leads to only one polling round.
            isDeviceExplorerOpen = false;
            int retry = 0;

            // Checks up to three times, each after a 3 s pause. retry becomes 1, 2 and then 3, so
            // a device that never connects is given up after about 9 s.
            do {
                try {
                    Thread.sleep(3000);

                } catch (InterruptedException exception) {
                    LOG.error("Exception Occured", exception);
                }
                isDeviceConnected = deviceObject.checkDeviceConnection();
            } while (++retry < 3 && !isDeviceConnected);
            if (isDeviceConnected) {
                // Stops the J2534 monitor once the device is reached through this polling.
                J2534StatusMonitor.getInstance().stopMonitoring();
            }
            return isDeviceConnected;
        }
        // Reached when the device is not connected and the device explorer was not chosen, so
        // false is returned.
        return isDeviceConnected;
    }

    private void createDeviceCommsObject() {
        // remoteUpload is read when the object is created, so setRemoteStatus must be called
        // before this point to take effect.
        if (deviceObject == null) {
            deviceObject = new DeviceComms(remoteUpload);
        }
    }

    /**
     * Starts the CFR upload playback tab to display the key cycles for each recording.
     * 
     * @see startPlayback
     */
    private void showCFRPlayback() {
        // Starts playback if it is not running yet, then blocks on the playback and DTC screen
        // threads so that startCFR's cleanup runs only after the screens end.
        startPlayback();
        busyScreen.closeBusyScreen();
        if (playback != null) {
            playback.waitForThread();
        }
        if (cfrDtcScreen != null) {
            cfrDtcScreen.waitForThread();
        }
    }

    /**
     * Processes the CFR uploading process
     * 
     * @throws DeviceException
     *             If a connection to the device is not found.
     */
    private void processCFRUpload() throws DeviceException {

        // The embedded application on the VCI is stopped before the device file list is read.
        checkApplicationInstallState();

        File recordingDir = CommandUtil.invokeCommand(new GetRecordingWorkingDirectory());
        String cfrDataDirectory = recordingDir.getPath();

        // With no working directory, the method only logs and returns, leaving the busy screen to
        // the caller's finally block.
        if (cfrDataDirectory.isEmpty()) {
            LOG.error("Could not get cfr data directory from framework!! :");
            return;
        }

        // In fake-connection and remote modes the recording names come from the current VIN,
        // because no device listing is read.
        checkConnectionStatus();
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Start Retrieving files");

        // Short-circuit order: fileRetrieve is called only on a real, non-remote connection, and a
        // false result leads to the failure popup in the else branch.
        if (Common.checkFakeConnection() || remoteUpload || fileRetrieve()) {
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "File Retrieved Successfully");
            // In fake-connection and remote mode there is no device listing, so verification is
            // skipped. Otherwise a failed verification restarts the whole upload once by calling
            // this method again, unless the application was stopped.
            if (!(Common.checkFakeConnection() || remoteUpload || verifyRetrievedFiles(cfrDataDirectory))) {
                // Retry download once again.
                if (deviceObject != null && retryDownload) {
                    retryDownload = false;
                    // fileRetrieve appends to the list, so it is cleared here; the recursive call
                    // then repeats the install check, the listing and the verification.
                    clientInfoItems.clear();
                    processCFRUpload();
                }
                return;
            }

            // Holds the VIN and recording times string used for duplicate handling; it stays empty
            // if reading the times fails.
            String currentRecordingsVin = "";
            try {
                currentRecordingsVin = cfrRdUploadImplHelper.getRecordingTimes(cfrDataDirectory);
            } catch (IOException | ParseException e) {
                LOG.error("Unable To Get RecordingTimes Names", e);
            }

            // A false result means conversion failed or a retry already ran, so nothing else
            // happens in this call.
            if (!convertCFRRecordingIntoCRecFile(cfrDataDirectory, false)) {
                // files not converted, exit the tool
                LOG.debug("files are not converted, exit the tool");
                return;
            }
            // Duplicate recordings are removed only after the new files are converted, using the
            // times collected before conversion.
            cfrRdUploadImplHelper.processDuplicateRecordings(currentRecordingsVin);
            checkVinMismatchBeforeUpload(cfrDataDirectory);
        } else {
            // Reached only when fileRetrieve returned false.
            showPopupForFileRetrieveFailure(cfrDataDirectory);
        }
    }

    private void showPopupForFileRetrieveFailure(String cfrDataDirectory) {
        // Skipped when the device-connection failure already ended the run; after an
        // ApiCallException the flag is false, so the cleanup and popup still run.
        if (!deviceNotConnected) {
            applicationBatonListener.setLockFreeStatus(true);
            // the files are not properly retrieved,
            // delete those files from the directory
            cfrRdUploadImplHelper.removeUnWantedFiles(cfrDataDirectory, false);
            // Closes the busy screen, shows the failure popup unless suppressed, and waits for any
            // open screens.
            handleFileRetrieveFailed();
        }

    }

    private void checkApplicationInstallState() {
        // Asks the device whether its embedded application is installed before stopping it.
        if (deviceObject.isApplicationInstallStateOnVCI()) {
            stopEmbeddedApp();
            LOG.info("Stopping Embedded App - Ensure Dash");
        }
    }

    private void checkVinMismatchBeforeUpload(String cfrDataDirectory) throws DeviceException {
        // A VIN mismatch is acted on only for a real, non-remote device and only when
        // compareVehicleModel reports a different vehicle.
        if (!Common.checkFakeConnection() && compareVehicleModel() && !remoteUpload) {
            // The summary file is marked as uploaded and sent back to the device before the
            // downloaded files are removed.
            handleCFRSummaryFile();
            cfrRdUploadImplHelper.removeUnWantedFiles(cfrDataDirectory, false);
            LOG.info("Downloaded vin is different from the current vin. Switching to vehicle ID tab from cfr upload."
                    + "downloaded File vin: {}", downloadedFileVin);
            // Instead of showing playback, VCI autostart is turned off, the lock is freed and the
            // downloaded VIN is handed to the data logger HMI application.
            deviceObject.setCfrVciAppAutoStart(false);
            applicationBatonListener.setLockFreeStatus(true);
            DataLoggerApplicationView.getSingleton(true).getHmiApplication().setAutoPopulateVin(downloadedFileVin);
        } else {
            applicationBatonListener.setLockFreeStatus(true);
            // This check may call stopApp when every recording lacks properties, which sets
            // deviceObject to null and so skips the playback tab below.
            checkForMissingPropsOnRecordingMetadata();
            if (deviceObject != null) {
                displayPlaybackTab();
            }
        }
    }

    private void checkConnectionStatus() {
        if (Common.checkFakeConnection() || remoteUpload) {
            VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
            String currentVin = vehicleData.getVehicle().getVin().getVin();
            // Both names are built from the current VIN and a fixed suffix. strCsavFileName has
            // the trailing 0 and extension removed, in the same shape downloadFileVin produces
            // from a device listing.
            strCsavFileName = currentVin + "_20200401_150245_REC";
            strDeviceCSavFileName = currentVin + "_20200401_150245_REC0.csav";
        }
    }

    private void checkForMissingPropsOnRecordingMetadata() {
        // Collects every available CFR recording; the false argument is passed straight to
        // RecordingUtils.
        Set<RecordingMetaVehicleFile> recordingMetaVehicleFiles = RecordingUtils
                .getAvailableRecordingData(ToolType.CFR, false);
        Set<RecordingMetaVehicleFile> missingPropsMetaVehicleFiles = new HashSet<>();
        StringBuilder stringBuilder = new StringBuilder();

        for (RecordingMetaVehicleFile recordingMetaVehicleFile : recordingMetaVehicleFiles) {
            RecordingMetadata recordingMetadata = RecordingMetadataHelper
                    .loadMetadata(recordingMetaVehicleFile.getVehicleFile());

            // A recording counts as incomplete when any of its four properties is null. Metadata
            // that loads as null is not counted as incomplete.
            boolean missingFilesPresent = recordingMetadata != null
                    && (recordingMetadata.getRecordingFileName() == null
                            || recordingMetadata.getLiveDisplayConfiguration() == null
                            || recordingMetadata.getSystems() == null
                            || recordingMetadata.getCommsConfigurationFileName() == null);

            if (missingFilesPresent) {
                missingPropsMetaVehicleFiles.add(recordingMetaVehicleFile);

                // Builds a comma-separated list of the affected file names for the log and the
                // popup.
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(", ");
                }
                stringBuilder.append(recordingMetaVehicleFile.getVehicleFile().getVehicleFileId().getFileName());
            }
        }

        if (!missingPropsMetaVehicleFiles.isEmpty()) {
            // Incomplete recordings are deleted before the user is told about them.
            PlaybackFileManagerUtils.deletePlaybackFiles(missingPropsMetaVehicleFiles);
            LOG.info("Deleted recording with missing props : " + stringBuilder);

            // If every recording was incomplete, nothing is left to show, so the closing popup
            // appears and stopApp runs.
            if (missingPropsMetaVehicleFiles.size() == recordingMetaVehicleFiles.size()) {
                busyScreen.closeBusyScreen();
                SimplePopupRunnable.showPopup(Translator.getMessage("CFR.upload"),
                        new String[] { Translator.getMessage("CFR.is.closing.no.recordings.to.show"),
                                stringBuilder.toString() },
                        CLOSE_OPTION, true);
                stopApp();
            } else {
                // If some recordings remain, the user is informed and the caller goes on to the
                // playback tab.
                SimplePopupRunnable.showPopup(Translator.getMessage("CFR.upload"),
                        new String[] { Translator.getMessage("CFR.deleted.recordings.with.missing.props"),
                                stringBuilder.toString(), Translator.getMessage("CFR.press.OK") },
                        "fdt.ok", true);
            }
        }
    }

    private void stopEmbeddedApp() {
        // Asks the device connection to stop its embedded application.
        deviceObject.stopEmbeddedApplication();
    }

    /**
     * Handles the case where file retrieved fails.
     * 
     */
    private void handleFileRetrieveFailed() {
        busyScreen.closeBusyScreen();
        String title = "CFR.upload";
        String[] messages = null;
        messages = new String[] { "Application.failed.to.retrived.the.files" };
        // Suppressed after verifyRetrievedRecordingFile has already shown its own failure popup.
        if (!supressPopup) {
            SimplePopupRunnable.showPopup("CFR.upload", messages, "fdt.exit");
        }
        // Waits for any playback or DTC screen threads that are still open before returning.
        if (playback != null) {
            playback.waitForThread();
        }
        if (cfrDtcScreen != null) {
            cfrDtcScreen.waitForThread();
        }
    }

    /**
     * Displays the playback tab to show the recordings from the CFR upload process.
     * 
     */
    private void displayPlaybackTab() throws DeviceException {
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Displaying playback tab ");
        String title = "CFR.upload";
        String[] messages = { "CFR.is.resetting.the.VCI.to.standard.vehicle.communication.mode" };
        LOG.info("Set autostart false");
        // VCI autostart is turned off before the reset popup is shown.
        deviceObject.setCfrVciAppAutoStart(false);

        busyScreen.closeBusyScreen();
        SimplePopupRunnable.showPopup("CFR.upload", messages, CLOSE_OPTION);

        // On the first display the tab gets focus and playback starts; if playback already exists,
        // the tab is refreshed instead of creating a new screen.
        if (!playbackAlreadyStarted) {
            // If the DataLoggerApplicationView exist then set the flag otherwise ignore.
            if (DataLoggerApplicationView.getSingleton(true) != null) {
                DataLoggerApplicationView.getSingleton(true).setPlaybackTabFocus(true);
            }

            startPlayback();
        } else {
            cfrRdUploadImplHelper.refreshPlaybackTab();
            LOG.debug("Wait till to see if refresh HMI is necessary");
        }
        // Blocks until the playback and DTC screens finish, so processCFRUpload returns only after
        // the user is done.
        if (playback != null) {
            playback.waitForThread();
        }
        if (cfrDtcScreen != null) {
            cfrDtcScreen.waitForThread();
        }
    }


    protected Set<Module> getModuleList() {
        return moduleList;
    }

    protected Module readCFRUploadModule(Module moduleSetup) {
        // Resolves the given setup module to the module registered at the same node address.
        return getModulesAndSystems().getModuleWithAddress(moduleSetup.getNodeAddress());
    }

    /**
     * Compares the current vehicle model with the downlaoded vehicle's model.
     * 
     * @return True is returned if vehicle is different. False is returned if the vehicle is same.
     */
    private boolean compareVehicleModel() {

        // With the generic toolbox active, a VIN mismatch is never reported.
        if (RecordingMetadataHelper.isGenericToolBoxActivated()) {
            return false;
        }

        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        String currentVin = vehicleData.getVehicle().getVin().getVin();
        // The comparison ignores case. If downloadedFileVin is still null, equalsIgnoreCase
        // returns false, so the vehicle is treated as different.
        if (currentVin.equalsIgnoreCase(downloadedFileVin)) {
            LOG.info("Same Vin Found, continuing the playback");
            return false;
        }
        return true;
    }

    /**
     * Determines which screen has to be used to display the correct hook up name.
     * 
     * @return Screen name.
     */
    private String getHookupScreenName() {
        // Refreshes the connection state before reading the result and the device.
        deviceObject.checkDeviceConnection();
        VcmiiDeviceConnectionResult connection = deviceObject.getConnectionResult();
        Device vcmmCheck = deviceObject.getVcmiiDevice();

        String hookupscreen = "G1953816";

        // A null result keeps the default id. Otherwise module type 32 or 46 selects its own
        // screen, then a VCMII result type selects another, and anything else falls back to the
        // default. For example, module type 46 gives G2148959.
        if (connection != null) {
            if ((vcmmCheck != null) && (vcmmCheck.getModuleType() == 32L)) {
                hookupscreen = "G1959424";
            } else if ((vcmmCheck != null) && (vcmmCheck.getModuleType() == 46L)) {
                hookupscreen = "G2148959";
            } else if (connection.getResultType().equals(DeviceConnectionResult.RESULT_TYPE.VCMII)) {
                hookupscreen = "G1959425";
            } else {
                hookupscreen = "G1953816";
            }
        }

        return hookupscreen;
    }

    /**
     * Retrieves the instance of CFRRdHookupHelper which shows the hook up screens.
     * 
     * @return The correct instance of CFRRdHookupHelper.
     */
    private CFRRdHookupHelper getHookupHelper() {
        // Created once and reused, so repeated hookup screens share the same isHookupExit state.
        if (hookupHelper == null) {
            hookupHelper = new CFRRdHookupHelper(this);
        }
        return hookupHelper;
    }

    /**
     * Starts the playback of the recording(s) if it is not started yet.
     * 
     * @see startCfrDtcScreen
     */
    protected void startPlayback() {

        // Playback is created only once; later calls do nothing, and displayPlaybackTab refreshes
        // the tab when playbackAlreadyStarted is set.
        if (playback == null) {
            playback = new PlaybackRd(this);
            playback.showScreen();
            playbackAlreadyStarted = true;
            // Asks the RD view, when it exists, to show its CFR DTC screen together with playback.
            if (DataLoggerRdApplicationView.getSingleton(true) != null) {
                DataLoggerRdApplicationView.getSingleton(true).showCfrDtcScreen(true);
            }
        }
    }

    /**
     * Starts the screen that contains Diagnostic Trouble Code information.
     * 
     */
    public void startCfrDtcScreen() {
        // The DTC screen is created once; later calls leave the existing screen in place.
        if (cfrDtcScreen == null) {
            cfrDtcScreen = new CfrRdDtcScreen(this);
            cfrDtcScreen.showScreen();
        }
    }

    /**
     * Retrieves the .csav file present in the device and get the filename.
     *
     */
    private String getCSavFileNameFromDevice() {
        String fileName = "";
        // Returns the first listed entry whose id contains .csav, or an empty string. With an
        // empty string downloadFileVin finds no underscore and leaves downloadedFileVin unchanged.
        if (clientInfoItems != null && !clientInfoItems.isEmpty()) {
            for (ClientInfoItem cl : clientInfoItems) {
                if (cl.getClientInfoId().contains(CSAV_FILE)) {
                    // returns csav file name from pendent
                    fileName = cl.getClientInfoId();
                    break;
                }
            }
        }
        return fileName;
    }

    /**
     * Reads the list of files available on the device.
     * 
     * @return True if the list was read. False if the application was stopped due to a failure.
     */
    private boolean fileRetrieve() {

        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Retrieving files..");
        try {
            // Appends every listed entry; callers clear the list before listing again.
            ClientInfoItem[] clientInfoItemList = deviceObject.getVcmiiDevice().getClientInfoList();
            for (ClientInfoItem cl : clientInfoItemList) {
                clientInfoItems.add(cl);
            }
        } catch (DeviceException e) {
            LOG.error(e.getMessage(), e);
            // When the user picks retry and the connection is prepared again, the listing is
            // repeated recursively; handleDownloadException has already cleared the list.
            if (handleDownloadException()) {
                return fileRetrieve();
            } else {
                // Marks the connection failure so showPopupForFileRetrieveFailure skips its popup
                // after the application stops.
                deviceNotConnected = true;
                AuthorLogUtil.createAuthorErrorLogSnapshot(getApplication(),
                        "CFR Upload Application failed due to device connection error", e);
                AuthorLogUtil.storeApplicationError(getApplication(), e, ApplicationState.APP_ERROR,
                        Severity.HIGH, ApplicationStateSubtype.NO_DEVICE_CONNECTION);
                LOG.info("closing the cfr upload application");
                getComplexToolApplication().stopApplication();

                return false;
            }
        } catch (ApiCallException e) {
            LOG.error(e.getMessage(), e);
            // An API failure stops the application without offering a retry; deviceNotConnected
            // stays false, so the failure popup still follows.
            deviceNotConnected = false;
            AuthorLogUtil.createAuthorErrorLogSnapshot(getApplication(),
                    "CFR Upload Application failed to retrieve the files", e);
            AuthorLogUtil.storeApplicationError(getApplication(), e, ApplicationState.APP_ERROR,
                    Severity.HIGH, ApplicationStateSubtype.DEVICE_READ_OR_WRITE_ERROR);
            LOG.info("closing the cfr upload application");
            getComplexToolApplication().stopApplication();
            return false;
        }
        return true;
    }

    /**
     * Displays the pop up asking user to check if the device is connected as we could not find any device connection.
     * 
     */
    private boolean checkForDeviceConnectionAndRetrieveFiles() {
        String title = "cfr.usb.connection.error";
        String[] messages = { Translator.getMessage("cfrupload.device.notconnected") };
        busyScreen.closeBusyScreen();
        // Shows a popup with exit and retry options and returns its result;
        // handleDownloadException treats true as a retry.
        return SimplePopupRunnable.showPopup(Translator.getMessage("cfr.usb.connection.error"), messages, "fdt.exit",
                "fdt.retry", true);
    }


    /**
     * Shows the pop up telling the user that the retried upload failed.
     */
    private void showRetryFailPopup() {
        String title = "CFR.upload";
        String[] messages = { Translator.getMessage("cfr.upload.retry.failed") };
        // Shown when a second download attempt also failed; the busy screen is closed first.
        busyScreen.closeBusyScreen();
        SimplePopupRunnable.showPopup(Translator.getMessage("CFR.upload"), messages, CONTINUE_OPTION, true);
    }

    /**
     * Downloads the files listed on the device and checks that the expected files were retrieved.
     * 
     * @return True if at least four expected files were retrieved.
     */
    private boolean verifyRetrievedFiles(String strCFRPath) {
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Verifying Retrieved Files ");
        boolean fileDownloadSuccess = false;
        int fileCount = 0;
        boolean idsConfigurationFilePresent = false;
        // Five name suffixes of a complete download; findRetrieveFile counts matches against them.
        List<String> expectedRetrieveFiles = new ArrayList<>();
        expectedRetrieveFiles.add(CDAT_FILE);// Retrieved data file will be .dat file
        expectedRetrieveFiles.add(CSAV_FILE);
        expectedRetrieveFiles.add(CJSON_FILE);
        expectedRetrieveFiles.add(VEHICLE_MODEL_FILENAME);
        expectedRetrieveFiles.add(CFR_SUM);

        long start = System.currentTimeMillis();
        // Numbering continues after the local recordings. With 2 local recordings, counter is 2,
        // so the first downloaded .dat becomes REC3.
        newAdded = counter;
        int totalRecordings = 0;

        // The first pass counts the .dat entries and detects the configuration file, before
        // anything is downloaded.
        if (clientInfoItems != null && !clientInfoItems.isEmpty()) {
            for (ClientInfoItem cl : clientInfoItems) {
                if (CFR_CONFIG_FILENAME.equals(cl.getClientInfoId())) {
                    idsConfigurationFilePresent = true;
                }
                // each .dat file is one recording
                if (cl.getClientInfoId().contains(CDAT_FILE)) {
                    totalRecordings++;
                }
            }
        }
        // check if any .dat files are received
        if (clientInfoItems != null && totalRecordings > 0) {
            // The names and VIN are derived once from the .csav listing, so every file in this
            // pass is renamed with the same timestamp.
            String today = downloadFileVin();

            for (ClientInfoItem cl : clientInfoItems) {
                String strClientFileName = checkClientInfoItems(idsConfigurationFilePresent, totalRecordings, cl);
                // stopApp, run by the configuration-file popup, sets deviceObject to null, which
                // ends verification at this point.
                if (deviceObject == null) {
                    return false;
                }
                fileDownloadSuccess = downloadFileFromPendentDevice(strCFRPath, strCsavFileName, cl, strClientFileName,
                        today);
                // The first failed download stops the loop; the remaining entries are not fetched.
                if (!fileDownloadSuccess) {
                    return false;
                }
                fileCount = findRetrieveFile(expectedRetrieveFiles, fileCount, strClientFileName, bfileDownload);
            }
        }
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Files Retrieved Verified.");
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Files Retrieved count is " + newAdded);
        LOG.info("Total time taken to retrieve all files from pendant device: {}",
                (System.currentTimeMillis() - start));
        AuthorLogUtil.createAuthorLogInfo(getApplication(),
                "Total time taken to retrieve all files from pendant device: " + (System.currentTimeMillis() - start));

        // The lock is freed before the recording check, which may show a popup or stop the
        // application.
        applicationBatonListener.setLockFreeStatus(true);
        verifyRetrievedRecordingFile(recordingfilePresent);
        // Needs at least four files that both downloaded and end with an expected suffix. For one
        // recording, the .dat, .csav, .cjson, vehicle_model and summary files give 5.
        return fileCount >= 4;
    }

    /**
     * Find the retrieve file.
     */
    private int findRetrieveFile(List<String> expectedRetrieveFiles, int fileCount, String strClientFileName,
            boolean bfileDownload) {
        // Each name ends with at most one of the five suffixes, so one downloaded entry adds 0 or
        // 1.
        int count = fileCount;
        for (String expectedRetrieveFile : expectedRetrieveFiles) {
            if (bfileDownload && strClientFileName.endsWith(expectedRetrieveFile)) {
                count++;
            }
        }
        return count;
    }

    /**
     * check whether the clientInfoItem cantains the recordings or not.
     */
    private String checkClientInfoItems(boolean idsConfigurationFilePresent, int totalRecordings,
            ClientInfoItem clientInfoItem) {
        // The progress text shows the next recording number only while it is within the total.
        // With counter 0 and 2 recordings it shows 1, then 2, and stops updating after the second
        // .dat.
        if (newAdded + 1 <= totalRecordings) {
            busyScreen.updateBusyScreen(Translator.getMessage("cfr.title"),
                    Translator.getMessage("datalogger.playback.retrieve.popup.title") + ": " + (newAdded + 1));
        }
        String strClientFileName = clientInfoItem.getClientInfoId();

        // Any name containing .dat counts as a recording and advances the numbering used for
        // renaming.
        if (strClientFileName.contains(CDAT_FILE)) {
            recordingfilePresent = true;
            newAdded = newAdded + 1;
            LOG.info("Increment counter: " + newAdded + " fileName:" + strClientFileName);
            AuthorLogUtil.createAuthorLogInfo(getApplication(),
                    "Retrieved file # " + newAdded + " is " + strClientFileName);
        }

        // The configuration file together with any recording stops the application; stopApp sets
        // deviceObject to null, so the caller's loop returns false right after.
        if (idsConfigurationFilePresent && recordingfilePresent) {
            showRecordingsFoundPopup();
        }
        return strClientFileName;
    }

    /**
     * fetch the current date / current vin.
     */
    private String downloadFileVin() {
        // get today's date to be differentiated from recording VIN
        Date date = new Date();
        // The timestamp is exactly 15 characters, the same length as the part replaced below.
        String today = new SimpleDateFormat("yyyyMMdd_HHmmss").format(date);
        strDeviceCSavFileName = getCSavFileNameFromDevice();
        strCsavFileName = strDeviceCSavFileName;
        // The VIN is everything before the first underscore; without an underscore the VIN and
        // timestamp are left as they were.
        int vinIndex = strCsavFileName.indexOf('_');
        if (vinIndex != -1) {
            downloadedFileVin = strCsavFileName.subSequence(0, vinIndex).toString();
            // Replaces the 15 characters after the underscore with today. Example:
            // ABC_20190101_101010_REC0.csav becomes ABC_<today>_REC0.csav, and then
            // ABC_<today>_REC after the two replacements below.
            if (strCsavFileName.length() > (vinIndex + 16)) {
                strCsavFileName = strCsavFileName.replace(
                        strCsavFileName.substring(vinIndex + 1, vinIndex + 16), today);
            }
        }
        // Remove the extension and replace REC0 with REC
        strCsavFileName = strCsavFileName.replace(CSAV_FILE, "");
        // Returns today's timestamp so the other downloaded files get the same stamp when they are
        // renamed.
        strCsavFileName = strCsavFileName.replace("REC0", "REC");
        return today;
    }

    /**
     * if ids RecordingFound show the ids recordingfound popup.
     */
    private void showRecordingsFoundPopup() {
        // Shown when the configuration file was listed together with recordings; the application
        // is then stopped.
        LOG.info("IDS recordings found");
        String title = "CFR.upload";
        String[] messages = { "CFR.IDS.recordings.found" };
        busyScreen.closeBusyScreen();
        SimplePopupRunnable.showPopup("CFR.upload", messages, CLOSE_OPTION);
        stopApp();
    }

    /**
     * check if recording file present or not.
     */
    private void verifyRetrievedRecordingFile(boolean recordingfilePresent) {
        // Acts only when no .dat entry was listed; it sets supressPopup so no second failure popup
        // appears later.
        if (!recordingfilePresent) {

            String title = "CFR.upload";
            supressPopup = true;
            // show popup for retriving file failure
            String[] messages = { "Application.failed.to.retrived.the.recording.file" };
            busyScreen.closeBusyScreen();
            SimplePopupRunnable.showPopup("CFR.upload", messages, CONTINUE_OPTION);
            File recordingDir = CommandUtil.invokeCommand(new GetRecordingWorkingDirectory());

            // Check if files are present
            File[] retFiles = recordingDir.listFiles();
            // More than three entries in the working directory send the user back to the hookup
            // screen; otherwise the application stops.
            if (retFiles != null && retFiles.length > 3) {

                returnToInitialHookupScreen();
            } else {
                getComplexToolApplication().stopApplication();
            }
        }
    }

    /**
     * Shows the hook up screen again and restarts the CFR upload if the user continues.
     * 
     * @see checkForDeviceConnectionAndRetrieveFiles
     */
    public void returnToInitialHookupScreen() {
        // The hookup screen id is chosen from the connected hardware before the screen is shown
        // again.
        String hookupscreen = getHookupScreenName();

        getHookupHelper().showGeneralHookupScreen(hookupscreen);

        // If the user continues, the whole upload runs again; a DeviceException is only logged,
        // and the busy screen is closed in every case.
        if (!getHookupHelper().isHookupExit()) {
            try {
                busyScreen.showBusyScreen(Translator.getMessage("cfr.title"),
                        Translator.getMessage("fastdownloader.waiting"));
                processCFRUpload();

            } catch (DeviceException de) {
                LOG.info("device not found", de);
            } finally {
                if (busyScreen != null) {
                    busyScreen.closeBusyScreen();
                }
            }
        }
    }

    /**
     * Downloads the file from the pendent device.
     * 
     * @return True if the file was successfully transferred. False if failed due to some issue.
     */
    private boolean downloadFileFromPendentDevice(String strCFRPath, String strCsavFileName, ClientInfoItem cl,
            String strClientFileName, String strTodayDate) {
        // Reset for every entry, so findRetrieveFile counts only this entry's result.
        bfileDownload = false;
        boolean noRename = false;
        // cfr_data entries are not fetched; they count as downloaded and as success.
        if (strClientFileName.contains(CFRDATA_FILE)) {
            bfileDownload = true;
            return true;
        }
        // Only names containing one of the five markers are fetched; other entries are skipped,
        // return true and are not counted.
        boolean clienFileContainsAllFiles = strClientFileName.contains(CSAV_FILE)
                || strClientFileName.contains(CJSON_FILE) || strClientFileName.contains(CDAT_FILE)
                || strClientFileName.contains(VEHICLE_MODEL_FILENAME) || strClientFileName.contains(CFR_SUM);

        // check if any of the required file received from the device.
        if (clienFileContainsAllFiles) {
            String extension = null;
            try {
                // Pauses 250 ms before and 3000 ms after each fetch, so every fetched file adds
                // about 3.25 s.
                cfrUploadHelper.delayProcess(250);
                ClientAccessItem clientAccessItem = deviceObject.getClientInfoFile(cl.getClientInfoId(),
                        cl.getClientInfoLocation(), strCFRPath);
                cfrUploadHelper.delayProcess(3000);

                // If the device returns no access item, the entry counts as success but is not
                // counted as downloaded.
                if (null != clientAccessItem) {
                    checkFileRetrieveFromPendent(strCFRPath, cl, strClientFileName);
                    String strClientFileName1 = strClientFileName;
                    // process .dat files here to replace the correct Vin on the files.
                    if (strClientFileName.contains(CDAT_FILE)) {
                        // Replacing the Vin and name of the csav file.
                        strClientFileName1 = strClientFileName1.replace("CFRRecording", strCsavFileName);
                        // Keeps the last four characters, which is .dat for a recording file.
                        extension = strClientFileName1.substring(strClientFileName1.length() - 4);
                        // CFRRecording is replaced by the base name, the text is cut at the last
                        // REC, and the recording number is appended. For example, with base
                        // ABC_T_REC and newAdded 3, CFRRecording1.dat becomes ABC_T_REC3.dat.
                        strClientFileName1 = strClientFileName1.substring(0,
                                strClientFileName1.lastIndexOf("REC")) + "REC" + newAdded + extension;
                    }
                    if (strClientFileName.contains(CFR_SUM)) {
                        // The summary file keeps the name it has on the device.
                        noRename = true;
                    }
                    // store the vehicle model or rename the retrieved file
                    checkStrClientFileName(strCFRPath, strCsavFileName, strClientFileName, strTodayDate, noRename,
                            strClientFileName1);
                    bfileDownload = true;
                }
            } catch (ApiCallException e) {
                // An API failure opens the retry prompt, but this entry still reports failure,
                // which ends the verification loop.
                LOG.error(e.getMessage(), e);
                handleDownloadException();
                return false;
            }
        }
        return true;
    }

    /**
     * check if file retrieve from pendent.
     */
    private void checkFileRetrieveFromPendent(String strCFRPath, ClientInfoItem clientInfoItem,
            String strClientFileName) {
        // Rename the received file with proper name
        if (!strClientFileName.equals(clientInfoItem.getClientInfoId())) {
            // Paths are joined with a backslash; the file is renamed only when the two names
            // differ.
            File oldFile = new File(strCFRPath + "\\" + clientInfoItem.getClientInfoId());
            File newFile = new File(strCFRPath + "\\" + strClientFileName);
            boolean fileRenamed = oldFile.renameTo(newFile);
            LOG.debug("+++++ file retrived from pendant renamed ++++: {}", fileRenamed);
        }
    }

    /**
     * Stores the vehicle model file, or renames any other retrieved file.
     */
    private void checkStrClientFileName(String strCFRPath, String strCsavFileName, String strClientFileName,
            String strTodayDate, boolean noRename, String strClientFileName1) {
        // The vehicle model file is stored as a vehicle file and is not renamed; every other file
        // goes through the rename step.
        if (strClientFileName.contains(VEHICLE_MODEL_FILENAME)) {
            fileNameContainsVehModelName(strCFRPath, strClientFileName);
        } else {
            checkFileIsRenamedOrNot(strCFRPath, strCsavFileName, strClientFileName, strTodayDate, noRename,
                    strClientFileName1);
        }
    }

    /**
     * Rename the given file with today's date.
     */
    private void checkFileIsRenamedOrNot(String strCFRPath, String strCsavFileName, String strClientFileName,
            String strTodayDate, boolean noRename, String strClientFileName1) {
        // dont rename the summary file
        if (!noRename) {
            // Uses the underscore position in the base name to cut 15 characters from the target
            // name and replace them with today. For .dat files those characters already hold
            // today's stamp, so only the device names of other files change.
            int vinIndex = strCsavFileName.indexOf('_');

            String strClientFilename = strClientFileName1.replace(
                    strClientFileName1.substring(vinIndex + 1, vinIndex + 16), strTodayDate);
            // Rename file received from pendent.
            File oldFile = new File(strCFRPath + "\\" + strClientFileName);
            File newFile = new File(strCFRPath + "\\" + strClientFilename);
            // The result of renameTo is only logged; a failed rename leaves the device name in
            // place.
            boolean fileRenamed = oldFile.renameTo(newFile);
            LOG.debug("+++++ file retrived from pendant renamed ++++: {}", fileRenamed);
        }
    }

    /**
     * Reads the vehicle model file and stores its content as a vehicle file.
     */
    private void fileNameContainsVehModelName(String strCFRPath, String strClientFileName) {
        try {
            // An empty file is ignored; a read error is logged and nothing is stored.
            byte[] data = Files.readAllBytes((new File(strCFRPath + "\\" + strClientFileName)).toPath());

            if (data.length > 0) {
                downloadVehicleFile(data);
            }
        } catch (IOException e) {
            LOG.error("++++ Unable to convert file content to byte ++++ :", e);
        }
        // dont copy the vehile model file to recording folder
    }

    /**
     * Asks the user to retry the device connection after a failure while retrieving files.
     * 
     * @return True if the device connection was prepared again. False if the application was stopped.
     */
    private boolean handleDownloadException() {
        // On retry, the device is disconnected, the file list cleared and the connection prepared
        // again. On success, partial downloads are deleted and true is returned.
        if (checkForDeviceConnectionAndRetrieveFiles()) {
            LOG.info("Retrying for device connection");
            File recordingDir = CommandUtil.invokeCommand(new GetRecordingWorkingDirectory());
            String cfrDataDirectory = recordingDir.getPath();
            LOG.trace("Deleting partially downloaded files from the device from the directory " + cfrDataDirectory);
            busyScreen.showBusyScreen(Translator.getMessage("cfr.title"),
                    Translator.getMessage("fastdownloader.waiting"));
            deviceObject.disconnect();
            clientInfoItems.clear();

            if (deviceObject.prepareDeviceConnection()) {
                cfrRdUploadImplHelper.removeUnWantedFiles(cfrDataDirectory, false);
                return true;
            }
            // A failed preparation asks the user again by recursion, until the connection succeeds
            // or the user exits.
            return handleDownloadException();
        }

        LOG.info("closing the application");
        // Choosing exit stops the application and returns false.
        getComplexToolApplication().stopApplication();
        return false;

    }

    /**
     * Download the vehicle file.
     */
    private void downloadVehicleFile(byte[] data) {

        String installationDir = CommandUtil.invokeCommand(new RequestInstallationDirectory());

        File vehicleDir = new File(installationDir, VEHICLE_DIR_PATH);

        if (downloadedFileVin != null) {

            // The name has the form VIN_language_country.json, using the translator's current
            // locale codes.
            String vehicleFileName = downloadedFileVin + "_" + Translator.getLanguageCode() + "_"
                    + Translator.getCountryCode() + ".json";

            File vehicleFile = new File(vehicleDir, vehicleFileName);

            // An existing file for the same VIN and locale means the model is not saved again.
            if (vehicleFile.exists()) {
                LOG.info("Vehicle file download is skipped since the data for the same VIN {} already exists in "
                        + "vehicle folder...", downloadedFileVin);
                return;
            }

            LOG.info("Vehicle file successfully downloaded to vehicle folder for VIN : {}", downloadedFileVin);
            // The data is saved through the vehicle file service rather than written to the
            // vehicle folder here.
            addVehicleToPreviousVins(data);
        } else {
            // With no VIN known, only an error is logged and nothing is saved.
            LOG.error("CFR : downloadedFileVin is NULL;  Just saving the downloaded " + "vehicle model!!!");
        }

    }

    /**
     * Accepts the .cjson and .csav files.
     */
    private static final FilenameFilter FILENAMEFILTER = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            // Selects the configuration and metadata files that the conversion check counts.
            return name.endsWith(CJSON_FILE) || name.endsWith(CSAV_FILE);
        }
    };

    /**
     * Converts the cfr recording file (.dat) into crec file in a loop and processing screen will be shown until
     * conversion states are shown to be completed.
     * 
     * 
     * @return If conversion is completed successfully returns true. false otherwise;
     * 
     * @throws DeviceException
     *             If there is an issue with the recording file.
     */
    protected boolean convertCFRRecordingIntoCRecFile(String cfrDataDirectory, boolean isTest) throws DeviceException {

        // Updates the busy screen message; the caller must already have created the screen.
        busyScreen.updateBusyScreen(Translator.getMessage("cfr.title"), Translator.getMessage("downloads.title"));
        File directory = new File(cfrDataDirectory);
        // Get all files with .cjson and .csav extensions
        File[] matchingFiles = directory.listFiles(FILENAMEFILTER);

        // Fewer than two .cjson or .csav files deletes the directory contents and retries the
        // download once. Test mode skips this check, and a null listing passes it.
        if (!bTest && (matchingFiles != null && matchingFiles.length < 2)) {
            // files are missing, download again
            retryDownloadProcess(directory);
            return false;
        }

        // With no .dat files there is nothing to convert, so false is returned.
        File[] recordingFiles = CFRUploadImplHelper.getCFRRecordingDatFiles(cfrDataDirectory);
        if (recordingFiles.length == 0) {
            LOG.debug("There was no .dat files in the directory");
            return false;
        }

        // Starts one converter thread per .dat file; the check below blocks until all of them have
        // ended.
        long start = startUploadConverterThread(cfrDataDirectory, recordingFiles);

        checkCfrConvertInProcess();

        LOG.info("Total time taken to convert all dat files into crec files: {} ", (System.currentTimeMillis() - start));

        File[] crecFiles = CFRUploadImplHelper.getCRECFiles(cfrDataDirectory);

        // Any zero-length .crec file means conversion failed: the files are deleted, one retry is
        // attempted, and false is returned.
        for (File crecFile : crecFiles) {
            if (crecFile.length() == 0) {
                File cfrDir = new File(cfrDataDirectory);
                retryDownloadProcess(cfrDir);

                LOG.error("zero size crec files generated");
                return false;
            }
        }
        // The session event, the archive information and the cleanup run only after every .crec
        // file has content.
        saveVehicleInfoFile(recordingFiles);
        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        // add recording info
        addRecordingInfo(vehicleData.getVehicle().getVin(), recordingFiles);

        cfrRdUploadImplHelper.removeUnWantedFiles(cfrDataDirectory, isTest);

        return true;
    }

    private long startUploadConverterThread(String cfrDataDirectory, File[] recordingFiles) {
        long start = System.currentTimeMillis();
        for (File recordDatFile : recordingFiles) {
            // Each converter gets the base name with 0.csav added back (ABC_T_REC becomes
            // ABC_T_REC0.csav) together with the device's own .csav name.
            CFRRdUploadConverterHelper cfrUploadConvertHelper = new CFRRdUploadConverterHelper(recordDatFile,
                    cfrDataDirectory, strCsavFileName + "0" + CSAV_FILE, strDeviceCSavFileName, this);

            cfrUploadConvertHelper.start();
            cfrThreadsList.add(cfrUploadConvertHelper.getThread());
        }
        // Returns the start time so the caller can log the total conversion time.
        return start;
    }

    /**
     * Deletes the files in the directory where the recording and other files got downloaded and attempts once to
     * download the files from the device again.
     * 
     * @throws DeviceException
     *             If a connection to the the device is not found.
     * 
     * @see processCFRUpload
     */
    private void retryDownloadProcess(File directory) throws DeviceException {
        // Files are deleted first, so a retry starts from an empty directory.
        cfrRdUploadImplHelper.deleteFilesInDirectory(directory);

        if (retryDownload) {
            retryDownload = false;
            // clear the list so the second download starts from a fresh file list
            clientInfoItems = new ArrayList<>();
            // Runs the whole upload again with the retry flag already cleared, so a second failure
            // shows the popup instead.
            processCFRUpload();
        } else {

            showRetryFailPopup();
        }
    }

    /**
     * Checks for the conversion process to complete.
     * 
     */
    private void checkCfrConvertInProcess() {
        // Finds the first thread still alive, sleeps one second and scans again; it ends once no
        // thread is alive, and an empty list skips the wait.
        cfrThreadsList = getCfrThreadsList();
        boolean allThreadsNotCompleted = !cfrThreadsList.isEmpty();
        while (allThreadsNotCompleted) {
            allThreadsNotCompleted = false;

            for (Thread cfrThread : cfrThreadsList) {
                if (cfrThread != null && cfrThread.isAlive()) {
                    allThreadsNotCompleted = true;
                    delayProcess();
                    break;
                }
            }
        }
    }

    /**
     * Generates a log message for the CFR recording downloaded from the device and saves the message to the rec.meta
     * file and also stores the event to the session.
     */
    private void saveVehicleInfoFile(File[] files) {

        CFRUploadResultType cfrUploadResultType = idsToolsFactory.createCFRUploadResultType();

        // Save event to session
        GregorianCalendar calendar = new GregorianCalendar();
        // Requires dataTypeFactory, which is created in startCFR.
        cfrUploadResultType.setTimestamp(dataTypeFactory.newXMLGregorianCalendar(calendar));

        for (File recordDatFile : files) {
            // split takes a regular expression, so the dot matches any character; the first
            // element is the name before the extension, and .cjson is added to it.
            String recordingName[] = recordDatFile.getName().split(CDAT_FILE);
            String recordingNamejson = recordingName[0] + ".cjson";
            cfrUploadResultType.getCFRCategory().add(
                    Translator.getMessage("eventViewer.sessions.event.tools.recording") + ": " + recordingNamejson);

        }

        try {
            // idsTools is reused across runs, so its contents are cleared and the event carries
            // only this upload's result.
            idsTools.getContents().clear();
            idsTools.getContents().add(idsToolsFactory.createCFRUpload(cfrUploadResultType));
            Application application = getApplication();
            Event event = new EventBuilder().setContent(idsTools).setApplicationId(application.getProcUid())
                    .createEvent();
            LOG.info("application ID for CFRUpload" + application);
            // The event is stored asynchronously; a SessionException is logged and the rec.meta
            // file below is still saved.
            CommandUtil.invokeCommandAsync(new StoreEvent(event));
        } catch (SessionException e) {
            LOG.error("SessionException when trying to store an event", e);
        }

        // after storing the event to session the rec.meta file need to be
        // stored with the recording information
        VehicleFileId vFileId = new VehicleFileId(new java.sql.Date(System.currentTimeMillis()),
                VehicleFileType.REC_META, ToolType.CFR);

        VehicleFile vFile = new VehicleFile(vFileId);

        Map<VehicleFile, InputStream> vMap = new HashMap<>();

        // create the .rec.meta file content using the recording names
        StringBuilder sb = new StringBuilder();
        for (File recordDatFile : files) {
            sb.append(recordDatFile.getName() + '\n');
        }
        // The description holds the .dat names, one per line; the stored content is the file id's
        // own file name.
        vFile.setDescription(sb.toString());
        vMap.put(vFile, new ByteArrayInputStream(vFileId.getFileName().getBytes(StandardCharsets.UTF_8)));
        CommandUtil.invokeCommand(new SaveVehicleFiles(vMap));
    }

    /**
     * Adds the downloaded vehicle module file to previous vins in order to manage the downloaded recording(s).
     */
    private void addVehicleToPreviousVins(byte[] data) {
        // Stores the vehicle model under the downloaded VIN with today's date as a REC_VEHICLE
        // file for the CFR tool.
        VehicleFileId vFileId = new VehicleFileId(downloadedFileVin, new java.sql.Date(
                System.currentTimeMillis()), VehicleFileType.REC_VEHICLE, ToolType.CFR);

        VehicleFile vFile = new VehicleFile(vFileId);
        Map<VehicleFile, InputStream> vMap = new HashMap<>();
        InputStream inputStream = new ByteArrayInputStream(data);
        vMap.put(vFile, inputStream);
        CommandUtil.invokeCommand(new SaveVehicleFiles(vMap));
    }

    /**
     * Stops the CFR upload application. Closes the device connections along with it.
     */
    protected void stopApp() {

        // Setting deviceObject to null signals running loops to stop, since they check for null.
        if (deviceObject != null) {
            deviceObject.disconnect();
            deviceObject = null;
        }
        // The archiving popup appears only when the property is non-zero, and it uses whatever
        // archive information addRecordingInfo has built.
        boolean useFileManager = PropertyManager.getIntProperty("use.playback.file.manager", 0) != 0;
        if (useFileManager) {
            CommandUtil.invokeCommand(new ArchivingPopupCommand(archiveRecordingInfo, ToolType.CFR));
        }
        PlaybackFileManagerEvent.setIsHamburgerMenu(false);
        // Tells the playback screen that CFR upload has closed; startCFR resets this flag on the
        // next run.
        DlPlaybackScreenImpl.isCFRUploadClosed(true);
    }

    /**
     * Returns the list of threads that are being used to convert .dat files into .crec files one per file.
     * 
     * @return cfrThreadsList
     */
    private List<Thread> getCfrThreadsList() {
        // Returns the live list, including threads from earlier conversion runs.
        return cfrThreadsList;
    }

    /**
     * Helper method to make the process sleep for 1 second. This is used for checking if the conversion of recording
     * files from .dat to .crec is still running.
     * 
     * 
     */
    private void delayProcess() {
        try {
            // The one-second pause between scans of the conversion threads.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            LOG.info("DelayProcess", e);
        }
    }

    /**
     * Creates the converter based on the available signals details.
     * 
     * @param signal
     *            Instance of signal of which the converter has to be created.
     * @return Instance of converter based the nature of the signal.
     * 
     */
    @Override
    public Converter<?> getConverter(Signal signal) {
        Converter<?> converter = null;
        // A unit chosen by the user selects a unit converter; any exception is logged and null is
        // returned.
        Unit cachedUnit = Common.getUserUnit(signal, getApplication());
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

    /** Gets VIN number from the current vehicle */
    protected void getVin() {
        // Fills the vin field used to match local and archived recording file names.
        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        Vin vinVD = vehicleData.getVehicle().getVin();
        vin = vinVD.getVin();
    }

    /**
     * Before starting any process, this method will check if there is a local crec files present to initiate the
     * playback
     */
    protected void checkPlaybackStatus() {
        LOG.info("Start playback before anything else");
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Check for saved Recordings to start Playback");
        File recordingDir = CommandUtil.invokeCommand(new GetRecordingWorkingDirectory());
        File recordingArchiveDir = CommandUtil.invokeCommand(new GetRecordingArchiveWorkingDirectory());
        boolean openPlayback = false;
        // Local recordings are checked first; the archive is searched only when no local recording
        // opened playback.
        File[] retFiles = recordingDir.listFiles();
        if (retFiles != null && retFiles.length > 0) {
            openPlayback = checkRecordings(recordingDir);
        }
        File[] retArchFiles = recordingArchiveDir.listFiles();
        if (!openPlayback && recordingArchiveDir.exists() && retArchFiles != null && retArchFiles.length > 0) {
            checkRecordingArchieveDirPath(recordingArchiveDir);
        }
    }

    /**
     * Check if the recording are present in archieve or not.
     */
    private void checkRecordingArchieveDirPath(File recordingArchiveDir) {
        int archivedRecordingCounter = 0;
        int deletedArchivedRecordingCounter = 0;
        LOG.info("Looking for archived recordings");
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Looking for archived recordings.");
        File[] recordingArchiveDirPaths = recordingArchiveDir.listFiles();
        // With the generic toolbox active the VIN is not read and every .crec file matches.
        if (!RecordingMetadataHelper.isGenericToolBoxActivated()) {
            getVin();
        }
        boolean foundArchiveRecordings = false;
        boolean foundDeletedArchiveRecordings = false;
        if (recordingArchiveDirPaths != null) {
            for (File archivePath : recordingArchiveDirPaths) {
                // endsWith(".crec") does not match names ending in .crec_, so deleted recordings
                // are counted in the second branch.
                if (((RecordingMetadataHelper.isGenericToolBoxActivated()) || archivePath.toString().contains(vin))
                        && archivePath.toString().endsWith(".crec")) {
                    foundArchiveRecordings = true;
                    archivedRecordingCounter++;
                } else if (((RecordingMetadataHelper.isGenericToolBoxActivated()) || archivePath.toString()
                        .contains(vin)) && archivePath.toString().endsWith(".crec_")) {
                    foundDeletedArchiveRecordings = true;
                    deletedArchivedRecordingCounter++;
                }
            }
        }
        findArchieveRecordings(archivedRecordingCounter, deletedArchivedRecordingCounter, foundArchiveRecordings,
                foundDeletedArchiveRecordings);
    }

    private void findArchieveRecordings(int archivedRecordingCounter, int deletedArchivedRecordingCounter,
            boolean foundArchiveRecordings, boolean foundDeletedArchiveRecordings) {
        // Either kind of recording starts playback; the counters are only logged.
        if (foundArchiveRecordings || foundDeletedArchiveRecordings) {
            if (foundArchiveRecordings) {
                AuthorLogUtil.createAuthorLogInfo(getApplication(), "Archived Recordings found.");
                AuthorLogUtil.createAuthorLogInfo(getApplication(), "Number of  Existing Archive Recordings : "
                        + archivedRecordingCounter);
                AuthorLogUtil.createAuthorLogInfo(getApplication(), "Starting playback tab.");
                LOG.info("Number of  Existing Archive Recordings : " + archivedRecordingCounter);
            } else {
                AuthorLogUtil.createAuthorLogInfo(getApplication(), "Deleted Archived Recordings found.");
                AuthorLogUtil.createAuthorLogInfo(getApplication(), "Number of Deleted Archive Recordings : "
                        + deletedArchivedRecordingCounter);
                AuthorLogUtil.createAuthorLogInfo(getApplication(), "Starting playback tab.");
                LOG.info("Number of  deleted Archive Recordings : " + deletedArchivedRecordingCounter);
            }
            startPlayback();
        }
    }

    /**
     * Checks if there are any recordings available locally and matching the vehicle VIN number. If available, the
     * playback is started.
     * 
     * @return True if there if local recordings are available that matches the vehicle vin. False if no matching
     *         recordings are available.
     */
    private boolean checkRecordings(File recordingDir) {
        File[] paths = recordingDir.listFiles();
        boolean openPlayback = false;
        boolean foundRecordings = false;
        boolean foundDeletedRecordings = false;
        int deletedRecordingCounter = 0;
        LOG.info("Looking for recordings");
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Looking for local saved recordings.");

        if (!RecordingMetadataHelper.isGenericToolBoxActivated()) {
            getVin();
        }
        if (paths != null) {
            for (File path : paths) {
                if (((RecordingMetadataHelper.isGenericToolBoxActivated()) || path.toString().contains(vin))
                        && path.toString().endsWith(".crec")) {
                    foundRecordings = true;
                    // counter is not reset here, so calling this method again adds to the earlier
                    // count and shifts download numbering.
                    counter++;
                    String recordFilePath = path.toString();
                    // Takes the text between the recording folder name and REC. Example:
                    // .../recording/ABC_T_REC1.crec gives ABC_T_, because +10 skips "recording"
                    // and the path separator.
                    currentRecordings.add(recordFilePath.substring(recordFilePath.lastIndexOf("recording") + 10,
                            recordFilePath.indexOf("REC")));
                } else if (((RecordingMetadataHelper.isGenericToolBoxActivated()) || path.toString().contains(vin))
                        && path.toString().endsWith(".crec_")) {
                    foundDeletedRecordings = true;
                    deletedRecordingCounter++;
                }
            }
        }
        // Deleted-only recordings also open playback.
        openPlayback = checkRecordingsFoundOrNot(foundRecordings, foundDeletedRecordings, deletedRecordingCounter);
        // Runs only when playback opened under a fake connection.
        deleteFileInSimulationMode(paths, openPlayback);
        return openPlayback;
    }

    /**
     * Delete the dat file in simulation mode.
     */
    private void deleteFileInSimulationMode(File[] paths, boolean openPlayback) {
        // In simulation mode, .dat files in the local recording folder are deleted once playback
        // opens; delete errors are logged per file.
        if (openPlayback && Common.checkFakeConnection()) {
            LOG.info("Deleting .dat file when import recordings From FM in Simulation mode..");
            for (File file : paths) {
                String name = file.getName();
                // Delete .dat file after convert in the local recording folder only in Simulation mode
                if (name.endsWith(CDAT_FILE)) {
                    try {
                        Files.deleteIfExists(Paths.get(file.getPath()));
                    } catch (IOException e) {
                        LOG.error(".dat files not deleted : ", e);
                    }
                }
            }
        }
    }

    /**
     * Check if the given recording is found or not.
     */
    private boolean checkRecordingsFoundOrNot(boolean foundRecordings, boolean foundDeletedRecordings,
            int deletedRecordingCounter) {
        boolean openPlaybackTab = false;
        // Starts playback when either current or deleted recordings exist, and returns true so the
        // archive is not searched.
        if (foundRecordings || foundDeletedRecordings) {
            if (foundRecordings) {
                AuthorLogUtil.createAuthorLogInfo(getApplication(), "Existing Recordings found.");
                AuthorLogUtil.createAuthorLogInfo(getApplication(), "Number of Existing  Recordings : " + counter);
                AuthorLogUtil.createAuthorLogInfo(getApplication(), "Starting playback tab.");
                LOG.info("Number of Existing Recordings : " + counter);
            } else {
                AuthorLogUtil.createAuthorLogInfo(getApplication(), "Deleted Recordings found.");
                AuthorLogUtil.createAuthorLogInfo(getApplication(), "Number of Deleted  Recordings : "
                        + deletedRecordingCounter);
                AuthorLogUtil.createAuthorLogInfo(getApplication(), "Starting playback tab.");
                LOG.info("Number of deleted Recordings : " + deletedRecordingCounter);
            }
            startPlayback();
            openPlaybackTab = true;
        }
        return openPlaybackTab;
    }

    /**
     * Looks up and returns the {@link ServiceProcessor}. If already looked up, will return the current instance.
     * 
     * @return Instance of {@link ServiceProcessor}
     * 
     */
    protected ServiceProcessor getRetrieveService() {
        // Looked up once and cached for later calls.
        if (serviceProcessor == null) {
            serviceProcessor = ServiceHelper.getService(ServiceProcessor.class);
        }
        return serviceProcessor;
    }

    /**
     * Collects the files of the converted recordings into the archive recording information.
     * 
     */
    private void addRecordingInfo(Vin vin, File[] recordingFiles) {
        File recordingDir = CommandUtil.invokeCommand(new GetRecordingWorkingDirectory());
        String recordingFolder = recordingDir.getPath();
        List<File> recordingFilesArch = new ArrayList<>();

        for (File recordingFile : recordingFiles) {
            // The base name runs up to the first dot; four companion files are added for each
            // recording, whether or not they exist.
            String recordingFileName = recordingFile.getName().substring(0,
                    recordingFile.getName().indexOf('.'));
            File metaDataFile = new File(recordingFolder + "/" + recordingFileName + CJSON_FILE);
            File configFile = new File(recordingFolder + "/" + recordingFileName + CSAV_FILE);
            File recFile = new File(recordingFolder + "/" + recordingFileName + ".crec");
            File dtcFile = new File(recordingFolder + "/" + recordingFileName + ".cdtc");
            recordingFilesArch.add(metaDataFile);
            recordingFilesArch.add(configFile);
            recordingFilesArch.add(recFile);
            recordingFilesArch.add(dtcFile);
        }
        // Built from the current vehicle VIN with an empty second argument; stopApp and
        // archiveRecordings use this field.
        archiveRecordingInfo = new ArchiveRecordingInfo(vin.getVin(), "", recordingFilesArch);
    }

    /**
     * Invokes a command to start archiving the recordings.
     */
    @Override
    public void archiveRecordings(ArchiveRecordingInfo recordingInfo) {
        // Saves the information built by addRecordingInfo during conversion.
        CommandUtil.invokeCommand(new SaveRecordingArchiveMetadata(archiveRecordingInfo));
    }

    /**
     * Registers the command receivers and the playback change listener.
     */
    private void registerCommandReceiver() {
        // Registers this object for archiving and DTC description commands, then adds the playback
        // listener.
        CommandUtil.registerReceiver(ArchivingReceiver.class, this);
        CommandUtil.registerReceiver(DtcDescriptionMMLCommandReceiver.class, this);
        registerPlaybackChangeListener();
    }

    /**
     * Checks if the device is connected to the tool. If not, shows a pop up that lets the user retry or open the
     * device explorer.
     * 
     * @return Returns true if there was a device connected to the tool. False otherwise.
     */
    private boolean isDeviceConnected() {
        // A live connection sets the sticky isDevicePrepared flag.
        if (deviceObject.checkDeviceConnection()) {
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "Device is connected and prepared to upload");
            isDevicePrepared = true;
        } else {
            // Stops the Busy screen and hide it behind the popup when user is given prompt with recording options
            busyScreen.closeBusyScreen();
            // The popup runs through DisplayUtils.syncExec; its outcome is read afterwards from
            // isDevicePrepared and isDeviceExplorerOpen.
            DisplayUtils.syncExec(new Runnable() {
                @Override
                public void run() {
                    String deviceConnected = System.getProperty("selected.device.start");
                    // Retry is offered only when the selected.device.start system property is set.
                    final boolean retryButtonEnable = deviceConnected != null;
                    if (bTest) {
                        isDevicePrepared = true;

                    } else {
                    final DeviceNotConnectedPopUp devicePopup = new DeviceNotConnectedPopUp(retryButtonEnable);
                    devicePopup.setListener(new DeviceNotConnectedPopUp.UserActionListener() {
                        @Override
                        public void onResult(DeviceNotConnectedPopUp.Result userAction) {

                            // Retry closes the popup and checks again recursively, which may show
                            // another popup; a success inside sets isDevicePrepared.
                            if (retryButtonEnable && userAction == DeviceNotConnectedPopUp.Result.RETRY) {

                                devicePopup.dispose();
                                isDeviceConnected();

                            }else if (userAction == DeviceNotConnectedPopUp.Result.OPEN_DEVICE_EXPLORER) {
                                // Opening the device explorer only sets the flag; isDevicePrepared
                                // then polls the connection.
                                isDeviceExplorerOpen = true;
                            }
                        }
                    });
                    devicePopup.doModal();
                }
                }
            });
        }
        // Returns the field, so other popup choices leave the earlier value in place.
        return isDevicePrepared;
    }

    private void handleCFRSummaryFile() {

        // The directory is listed before the summary is rewritten, then the .sum files from that
        // listing are deleted.
        File recordingDir = CommandUtil.invokeCommand(new GetRecordingWorkingDirectory()).getAbsoluteFile();
        File[] looksum = recordingDir.listFiles();
        String cfrDataDirectory = recordingDir.getPath();

        writeFileToCFRDataDirectory(cfrDataDirectory);
        deleteFile(looksum);
    }

    /**
     * Deletes the .sum files from the given list.
     */
    private void deleteFile(File[] looksum) {
        if (looksum != null) {
            for (File sum : looksum) {
                // Deletes only entries ending in .sum; each failure is logged and the loop
                // continues.
                if (sum.toString().endsWith(".sum")) {
                    try {
                        Files.deleteIfExists(Paths.get(sum.getPath()));
                    } catch (IOException e) {
                        LOG.error("REC0 files not deleted : ", e);
                    }
                }
            }
        }
    }

    private void writeFileToCFRDataDirectory(String cfrDataDirectory) {
        try {
            Reader fileReader = new InputStreamReader(new FileInputStream(
                    cfrDataDirectory + "\\" + CFR_SUM), StandardCharsets.UTF_8);

            BufferedReader bufferReader = new BufferedReader(fileReader);
            List<String> lines = new ArrayList<>();
            String line;
            try {
                while ((line = bufferReader.readLine()) != null) {
                    String newLine = line;
                    // Each line containing "Uploaded = 0" is replaced whole by "Uploaded = 1";
                    // other lines are kept and written back with \n endings.
                    if (line.contains("Uploaded = 0")) {
                        newLine = "Uploaded = 1";
                    }
                    lines.add(newLine);
                }
            } finally {
                bufferReader.close();
            }

            // Now write the new string to file.
            Writer fileWriter = new OutputStreamWriter(new FileOutputStream(
                    cfrDataDirectory + "\\" + CFR_SUM), StandardCharsets.UTF_8);
            try {
                for (String s : lines) {
                    fileWriter.write(s);
                    fileWriter.write("\n");
                }
            } finally {
                fileWriter.close();
            }

            // The rewritten summary is sent back to the device; an IOException while reading or
            // writing skips this and is only logged.
            deviceObject.writeFileToDevice(cfrDataDirectory, CFR_SUM);
        } catch (IOException e) {
            LOG.error("Error reading file: " + cfrDataDirectory, e);
        }
    }

    /**
     * Holds a playback load that arrived before playback existed, so it can be applied later.
     */
    public PlaybackFileManagerEvent getAutoLoadPlaybackFile() {
        return autoLoadPlaybackFileEvent;
    }

    public void setAutoLoadPlaybackFile(PlaybackFileManagerEvent fileMgrEvent) {
        autoLoadPlaybackFileEvent = fileMgrEvent;
    }

    private void registerToolChangeListener() {

        try {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            // With no invoker the listener is not registered and nothing is logged.
            if (cmdInvoker != null) {
                cmdInvoker.invoke(new RegisterToolChangeListener(this));
            }
        } catch (CommandInvokerException e) {
            LOG.error("Failed to call RegisterToolChangeListener!", e);
        }

    }

    private void deregisterToolChangeListener() {
        try {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null) {
                cmdInvoker.invoke(new DeregisterToolChangeListener(this));
            }
        } catch (CommandInvokerException e) {
            LOG.error("Failed to call DeregisterToolChangeListener!", e);
        }

    }

    public void toolReleaseResourceNotification(String strTool) {

        // Reacts only to this one tool id, compared without case; it clears the screen capture
        // file name and frees the lock.
        if (0 == strTool.compareToIgnoreCase("G1847349")) {

            LOG.info("Calling global clean up for :" + strTool);
            ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener
                    .getInstance(getApplication().getProcUid());
            // assign filename value to null
            ScreenCapture.setFileName(null);
            applicationBatonListener.setLockFreeStatus(true);
            LOG.info("Successfully cleaned resources for the tool " + strTool);
        }

    }

    public void toolChangeNotification(String strTool) {

        if (0 == strTool.compareToIgnoreCase("G1847349")) {

            // The record-loaded flag is reset before the baton check.
            setRecordLoadedFlag();
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            BatonOwner batonOwner = cmdInvoker.invoke(new GetBatonOwner());
            // If the same tool already holds the baton, nothing else is done.
            if ((batonOwner != null) && (batonOwner.getApplication() != null)
                    && batonOwner.getApplication().getProcUid().
                    equalsIgnoreCase("G1847349")) {
                return;
            }

            ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener
                    .getInstance(getApplication().getProcUid());
            // If the baton cannot be taken, the lock is freed and the method returns.
            if (!BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener)) {
                applicationBatonListener.setLockFreeStatus(true);
                return;
            }

            // Sets the CFR flag on the view and on both RD strategies before the recordings are
            // loaded.
            DataLoggerApplicationView.setCfrFlag(true);
            DetermineNewHmiRDStrategy.setCfrFlag(true);
            DetermineHmiRDStrategy.setCfrFlag(true);

            callUnitChangeNotification();

           cfrRdUploadImplHelper.loadPlaybackRecordings();
            // Under a fake connection the method returns here, so the debug log below is skipped.
            if (Boolean.parseBoolean(SystemProperties.
                    getProperty(SystemPropertyType.FAKE_CONNECTION))) {
                return;
            }

        }

        LOG.debug("Tool change notification received.");
    }

    private void setRecordLoadedFlag() {
        // Acts only when both the data logger view and its playback screen exist.
        if (DataLoggerApplicationView.getSingleton(true) != null
                && DataLoggerApplicationView.getSingleton(true)
                .getPlayBackScreen() != null) {

            DataLoggerApplicationView.getSingleton(true).getPlayBackScreen().setRecordLoadedFlag(false);
        }

    }

    private void callUnitChangeNotification() {
        // Sends a unit change notification only when the playback screen has unit change enabled.
        if (DataLoggerApplicationView.getSingleton(true).getPlayBackScreen().isUnitChangeEnabled()) {
            DataLoggerApplicationView.getSingleton(true).getPlayBackScreen().unitChangeNotification();
        }
    }

    @Override
    public void broadcastLoadPlayback(PlaybackFileManagerEvent fileMgrEvent) {

		// Handles only non-empty sets whose first recording's description contains .cjson.
		if (!fileMgrEvent.getRecordingDataSet().isEmpty() && fileMgrEvent.getRecordingDataSet().iterator().next()
				.getMetaData().getDescription().contains(".cjson")) {
		       // Before playback exists the event is stored for later; otherwise it is passed
		       // straight to the playback screen.
		       if (playback == null) {
		            setAutoLoadPlaybackFile(fileMgrEvent);
		        } else {
		            playback.loadRecordingSendFromFileManager(fileMgrEvent);
		        }
		    }
    }

    private void registerPlaybackChangeListener() {

        try {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null) {
                // Registration errors are only logged, so the upload continues without playback
                // change events.
                cmdInvoker.invoke(new RegisterPlaybackChangeListener(this));
            }
        } catch (CommandInvokerException e) {
            LOG.error("Failed to call RegisterPlaybackChangeListener!", e);
        }
    }

    private void deregisterPlaybackChangeListener() {
        try {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null) {
                cmdInvoker.invoke(new DeregisterPlaybackChangeListener(this));
            }
        } catch (CommandInvokerException e) {
            LOG.error("Failed to call DeregisterPlaybackChangeListener!", e);
        }
    }

    /**
     * Must be set before startCFR, since its first steps read it.
     */
    protected void setTest(boolean test) {
        this.bTest = test;
    }

    /**
     * Must be set before createDeviceCommsObject, which reads it once.
     */
    protected void setRemoteStatus(boolean remote) {
        this.remoteUpload = remote;
    }

    protected boolean conversionFinished() {
        return this.conversionDone;
    }

    protected void setConversionStatus(boolean conversionStatus) {
        this.conversionDone = conversionStatus;
    }

    /**
     * Adds or resets the recording as pending, which keeps checkRDCFRUpload waiting until its
     * value becomes true.
     */
    public void setRecStatus(String recName) {
        this.recStatus.put(recName, false);
    }

    /**
     * Returns the live map, so callers can mark recordings done directly in it.
     */
    public HashMap<String, Boolean> getRecStatus() {
        return recStatus;
    }

    @Override
    public String dtcDescriptions(String nodeAddress, String parameter) {
        String dtcDescr = "";
        LOG.info("PY String nodeAddres:  " + nodeAddress + " string parameter: " + parameter);

        if (nodeAddress != null) {
                // A non-numeric address makes parseInt throw NumberFormatException.
                int nodeAddressInt = Integer.parseInt(nodeAddress);

                // Every module is scanned and the last module with a matching address wins.
                for (Module module : getModuleList()) {
                    LOG.info("PY DTC Description:  " + nodeAddressInt);

                    if ((module != null)) {
                        if (nodeAddressInt == module.getNodeAddress()) {
                            dtcDescr = CommonParamUtils.getModuleParameter(module, parameter);
                        }
                    }
                }

            // With no matching module the result is "00"; a null address returns the empty string.
            if (dtcDescr.equals("")) {
                return "00";
            }

        }

        return dtcDescr;
    }

    /**
     * Gives collaborators the same helper instance this class uses for folder and playback tasks.
     */
    public CFRRdUploadImplHelper getCfrRdUploadImplHelper() {
        return cfrRdUploadImplHelper;
    }
}
