package com.melbevan.fdt.application.cfr.upload;

import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.etis.vehicle.beans.Vin;
import com.melbevan.etis.vehicle.beans.evis.DTC;
import com.melbevan.fdsp.quantity.unitspec.Unit;
import com.melbevan.fdt.application.cfr.hookup.CFRHookupHelper;
import com.melbevan.fdt.application.cfr.specstrategy.SpecExecStrategy;
import com.melbevan.fdt.application.cfr.specstrategy.SpecHandler;
import com.melbevan.fdt.application.cfr.tools.comms.DeviceComms;
import com.melbevan.fdt.application.cfr.upload.playback.Playback;
import com.melbevan.fdt.application.cfr.upload.screen.CfrDtcScreen;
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
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.datalogger.DataLoggerApplicationView;
import com.melbevan.fdt.hmi.datalogger.commands.DataloggerGetConverterCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.commands.RefreshPlaybackTabCommand;
import com.melbevan.fdt.hmi.datalogger.playback.DlPlaybackScreenImpl;
import com.melbevan.fdt.hmi.datalogger.strategy.remotediag.DetermineHmiRDStrategy;
import com.melbevan.fdt.hmi.datalogger.strategy.remotediag.DetermineNewHmiRDStrategy;
import com.melbevan.fdt.hmi.host.commands.DtcDescriptionMMLCommandReceiver;
import com.melbevan.fdt.hmi.host.popups.DeviceNotConnectedPopUp;
import com.melbevan.fdt.hmi.host.popups.ScreenCapture;
import com.melbevan.fdt.hmi.selftest.commands.SpecBasedProcessCommandReceiver;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.FilterDTCDataForClearedStorage;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.fdt.hmi.selftest.common.SelfTestSessionResults;
import com.melbevan.fdt.hmi.selftest.common.SelftestTranslation;
import com.melbevan.fdt.hmi.selftest.common.SortModuleTestData;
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
import com.melbevan.otx.command.invoker.RequestOriginator;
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

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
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
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the receiver and listener interfaces so the framework can call back into the running
 * upload. startCFR registers these; stopApp and the finally block of startCFR remove them. In
 * between, the callbacks read the same fields that the upload flow writes.
 */
public class CFRUploadImpl extends CommsServicesReadPCM implements
        DataloggerGetConverterCommandReceiver, ArchivingReceiver, ToolChangeListener, LoadPlaybackListener,
        DtcDescriptionMMLCommandReceiver, SpecBasedProcessCommandReceiver {
    /** Slf4j instance */
    private static final Logger LOG = LoggerFactory.getLogger(CFRUploadImpl.class);

    /**
     * Used here only for its delayProcess pauses around each device file request.
     */
    private final CFRUploadImplHelper cfrUploadHelper = new CFRUploadImplHelper();

    /**
     * Baton listener fetched for this application in startCFRUpload. Later steps set its lock-free
     * status to true when the upload no longer needs the baton. Those steps dereference it, so
     * they depend on startCFRUpload having set it first.
     */
    private ToolApplicationBatonListener applicationBatonListener = null;
    /**
     * Device wrapper, created lazily by createDeviceCommsObject and set back to null by stopApp.
     * verifyRetrievedFiles treats null as the sign that the application was stopped during the
     * download, and aborts with FileNotFoundException.
     */
    private DeviceComms deviceObject = null;

    private CFRHookupHelper hookupHelper;
    private Playback playback;
    /**
     * Base name for renamed recording files, built by downloadFileVin from the device .csav name:
     * the recorded time is replaced by the download time, .csav is dropped and REC0 becomes REC.
     * For example VIN_<recorded>_REC0.csav becomes VIN_<today>_REC, and each downloaded .dat is
     * then named from that base plus its index.
     */
    private String  strCsavFileName = "";
    /**
     * The .csav file name exactly as the device listed it; each converter receives it alongside
     * the renamed one.
     */
    private String strDeviceCSavFileName = "";

    /**
     * Client files reported by the device. fileRetrieve refills this list, and it is cleared or
     * replaced before a retry so entries from a failed attempt are not processed twice.
     */
    private List<ClientInfoItem> clientInfoItems = new ArrayList<ClientInfoItem>();

   /** Constants */
    private static final String CSAV_FILE = ".csav";
    private static final String CDAT_FILE = ".dat";
    private static final String CJSON_FILE = ".cjson";
    private static final String CFRDATA_FILE = "cfr_data";
    private static final String CLOSE_OPTION = "fdt.close";
    private static final String CONTINUE_OPTION = "fdt.continue";
    /**
     * If a device listing contains this exact name together with any .dat file,
     * checkClientInfoItems shows the IDS recordings popup and stops the application.
     */
    private static final String CFR_CONFIG_FILENAME = "CFRConfigFile.cfg";
    /**
     * Most checks match this with contains, so any name holding the text counts as the vehicle
     * model file. Only the counting in verifyRetrievedFiles requires the name to end with it.
     */
    private static final String VEHICLE_MODEL_FILENAME = "vehicle_model";
    /**
     * Summary file that handleCFRSummaryFile rewrites with its Uploaded flag set and writes back
     * to the device. It keeps its device name when downloaded, unlike the other files.
     */
    private static final String CFR_SUM = "CFRDataSummary.sum";
    private static final String VEHICLE_DIR_PATH = "data/vehicle";

    private CfrDtcScreen cfrDtcScreen;
    private BusyScreen busyScreen = null;

    /**
     * Threads of the CFRUploadConvertHelper instances started by convertCFRRecordingIntoCRecFile;
     * checkCfrConvertInProcess polls them until none is alive.
     */
    private List<Thread> cfrThreadsList = new ArrayList<>();
    /**
     * VIN taken from the device .csav name, as the text before its first underscore.
     * compareVehicleModel compares it with the current vehicle, and it keys the stored vehicle
     * model file.
     */
    private String downloadedFileVin = null;
    /**
     * Set once startPlayback creates the playback screen; after that, displayPlaybackTab refreshes
     * the tab instead of trying to create another screen.
     */
    private boolean playbackAlreadyStarted = false;

    /**
     * Number of local .crec recordings for the current VIN, counted by checkRecordings.
     * verifyRetrievedFiles copies it into newAdded so that downloaded recordings are numbered
     * after the existing ones.
     */
    private int counter;
    /**
     * Running recording index during a download. It starts at counter and grows by one per .dat
     * item, and each renamed .dat takes the value current at that moment.
     */
    private int newAdded = 0;
    /**
     * VIN used to match recording file names. getVin sets it from the current vehicle, and
     * processDuplicateRecordings sets it from the renamed .dat files.
     */
    private String vin;
    private final List<String> currentRecordings = new ArrayList<String>();
    /**
     * Set when a device error ended with the user declining to reconnect. The application is
     * already stopping then, so showPopupForFileRetrieveFailure skips its own cleanup and popup.
     */
    private boolean deviceNotConnected = false;
    private ServiceProcessor serviceProcessor = null;
    private ArchiveRecordingInfo archiveRecordingInfo;
    /**
     * Latched true by isDeviceConnected after a successful check, or in test mode.
     * isDeviceConnected returns this value, including after its popup has closed.
     */
    private boolean isDevicePrepared = false;
    /**
     * File manager event that arrived before the playback screen existed, kept so playback can
     * load it later through getAutoLoadPlaybackFile.
     */
    private PlaybackFileManagerEvent autoLoadPlaybackFileEvent = null;
    /**
     * Set when no recording file was downloaded, so handleFileRetrieveFailed does not show a
     * second failure popup after the one from verifyRetrievedRecordingFile.
     */
    private boolean supressPopup = false;
    /**
     * Set from the device popup when the user opens the device explorer. isDevicePrepared then
     * clears it and polls the connection instead of returning at once.
     */
    private boolean isDeviceExplorerOpen = false;
    /**
     * Whether the item last handled by downloadFileFromPendentDevice counts as downloaded.
     * verifyRetrievedFiles reads it right after each call to count the expected files.
     */
    private boolean bfileDownload = false;
    /**
     * Allows one automatic restart of processCFRUpload after a failed verification or conversion.
     * The first restart clears it, so a second failure ends either in showRetryFailPopup or in a
     * plain return.
     */
    private boolean retryDownload = true;

    //IDS specific variable declarations
    private ObjectFactory idsToolsFactory;
    /**
     * Event content container reused for every upload; saveVehicleInfoFile clears it before adding
     * the new result.
     */
    private IDSTools idsTools;
    /**
     * Stays null when createDataTypeFactory fails; saveVehicleInfoFile uses it to timestamp the
     * upload result.
     */
    private DatatypeFactory dataTypeFactory = null;

    /**
     * Test mode, set by setTest. It skips the static data logger screen calls, the device popup
     * and the minimum file count check before conversion.
     */
    private boolean bTest = false;
    /**
     * Modules that dtcDescriptions searches by node address; getModuleList hands out this set
     * itself.
     */
    private final Set<Module> moduleList = new HashSet<>();

    /**
     * Becomes true once any .dat item is seen during verification, and no path in this class sets
     * it back. Together with the config file it triggers the IDS recordings popup.
     */
    private boolean recordingfilePresent = false;

    /**
     * Start the CFR upload process
     */
    public void startCFR() throws DeviceException {
        // Receivers and listeners are registered before any screen opens, so archiving, DTC
        // description, spec and playback load requests reach this instance while the tool runs.
        registerCommandReceiver();
        registerToolChangeListener();

        if (!bTest) {
            // Marks the CFR upload as open for the playback screen; stopApp later marks it closed.
            DlPlaybackScreenImpl.isCFRUploadClosed(false);
         }
        supressPopup = false;
        // A fresh factory and container for each run; saveVehicleInfoFile uses them later to build
        // the upload event.
        idsToolsFactory = new ObjectFactory();
        idsTools = new IDSTools();
        createDataTypeFactory();

        // Playback tab focus is released while the upload starts; displayPlaybackTab sets it again
        // once recordings are ready.
        boolean checkView = !bTest && DataLoggerApplicationView.getSingleton(true) != null;
        if (checkView) {
            DataLoggerApplicationView.getSingleton(true).setPlaybackTabFocus(false);
        }

        showBusyScreen();
        // Goes straight to playback when the retrieve service holds an auto-populate VIN or the
        // metadata helper flags a playback-only start. Otherwise the full upload runs.
        boolean showCFRPlayback = (getRetrieveService().getAutoPopulateVin() != null)
                || RecordingMetadataHelper.isCFRUploadPlayback();
        // The finally removes the tool change and playback listeners and clears the playback-only
        // flag even when the upload throws. The next start then takes the upload path unless
        // something sets the flag again.
        try {
            showCFRPlayback(showCFRPlayback);
        } finally {
            deregisterToolChangeListener();
            deregisterPlaybackChangeListener();
            RecordingMetadataHelper.setCFRUplaodPlayback(false);
        }
        LOG.info("CFR upload application has ended.");
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "CFR upload ended");
    }

    /**
     * Showing busy screen in Hmi
     */
    private void showBusyScreen() {
        // The busy screen is created once and reused; later steps update or close this same
        // instance.
        if (busyScreen == null) {
            busyScreen = new BusyScreen(getComplexToolApplication());
        }
        busyScreen.showBusyScreen(
                Translator.getMessage("cfr.title"),
                Translator.getMessage("application.please.wait"));
    }

    /**
     *
     * Calling for Playback Screen and CFR Upload process
     *
     * @param showCFRPlayback
     *            Boolean
     */
    private void showCFRPlayback(boolean showCFRPlayback) throws DeviceException {

        if (showCFRPlayback) {
            showCFRPlayback();
            // Cleared after playback so that the next start does not skip the upload again.
            getRetrieveService().setAutoPopulateVin(null);
        }
        else {
            // Existing local or archived recordings may open playback first. The device wrapper
            // must exist before startCFRUpload, which queries it for the hookup screen.
            checkPlaybackStatus();
            createDeviceCommsObject();
            startCFRUpload();
        }
    }

    /**
     *
     * Create Datatype factory
     *
     */
    private void createDataTypeFactory() {
        // Create object of DatatypeFactory
        try {
            // A configuration failure is only logged, and the field stays null.
            dataTypeFactory = DatatypeFactory.newInstance();
        } catch (DatatypeConfigurationException e) {
            LOG.error("!!DatatypeFactory could not be created!!", e);
        }
    }

    /**
     *
     * Calling Hookup screens and processing the CFR Upload
     *
     */
    private void startCFRUpload() throws DeviceException {
        LOG.info("Start CFR Uploading");
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Start CFR Uploading.");
        // The hookup screen depends on the connected device type, so the name is chosen before the
        // busy screen closes and the hookup screen opens.
        String hookupscreen = getHookupScreenName();
        busyScreen.closeBusyScreen();
        getHookupHelper().showGeneralHookupScreen(hookupscreen);
        // If the user exits the hookup screen, the upload ends here without touching the baton or
        // the device.
        if (!getHookupHelper().isHookupExit()) {
            if (!bTest) {
                DlPlaybackScreenImpl.isCFRIntroContinue(true);
            }
            applicationBatonListener = ToolApplicationBatonListener
                    .getInstance(getApplication().getProcUid());
            // Without the application baton the upload cannot use the device, so the listener is
            // marked lock-free and the run ends.
            if (!BatonManager.acquireApplicationBaton(getApplication(), false,
                    applicationBatonListener)) {
                applicationBatonListener.setLockFreeStatus(true);
                return;
            }
            applicationBatonListener.setLockFreeStatus(false);
            // If the device is still not connected, this leads back to startCFRUpload. The hookup
            // screen therefore repeats until a connection is made or the user exits.
            checkDeviceConnectionForUpload();
        }
    }

    /**
     *
     * Checks the device connection status. if device is connected proceeds for
     * CFR upload process else shows the hookup screen again.
     *
     * @throws DeviceException
     */
    private void checkDeviceConnectionForUpload() throws DeviceException {

        if (isDevicePrepared()) {
                busyScreen.showBusyScreen(Translator.getMessage("cfr.title"),
                        Translator.getMessage("upload.in.progress"));
                LOG.info("No Pendent/VCI version Check");

                // Whether processCFRUpload finishes or throws, the finally marks the baton
                // listener lock-free and closes the busy screen.
                try {
                    processCFRUpload(); // Start uploading of recordings
                }
                finally {
                    if (busyScreen != null) {
                        applicationBatonListener.setLockFreeStatus(true);
                        busyScreen.closeBusyScreen();
                    }
                }
        }
        else {
            // Not connected: the hookup screen is shown again, and each round adds a level of
            // recursion.
            startCFRUpload();
        }
    }

    /**
     * Checks whether the device is connected. If the device explorer was
     * opened, the connection is checked up to three times.
     *
     * @return true if the device is connected
     */
    private boolean isDevicePrepared() {
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Checking device connection");
        boolean isDeviceConnected = false;
        // A direct check comes first. If it fails, isDeviceConnected shows the device popup and
        // may set isDeviceExplorerOpen.
        if(isDeviceConnected()) {
            return true;
        }
        // After the user opened the device explorer, the connection is polled up to three times,
        // sleeping 3000 ms before each check. A device that appears within about nine seconds is
        // accepted; for example, one found on the second check returns true after about six
        // seconds.
        if (isDeviceExplorerOpen) {
            isDeviceExplorerOpen = false;
            int retry = 0;
            do {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException exception) {
                    LOG.error("Exception Occured", exception);
                }
                isDeviceConnected = deviceObject.checkDeviceConnection();
            } while (++retry < 3 && !isDeviceConnected);

            if (isDeviceConnected) {
                // Once connected, J2534 status monitoring is stopped before the upload uses the
                // device.
                J2534StatusMonitor.getInstance().stopMonitoring();
            }
            return isDeviceConnected;
        }
        // No explorer was opened, so the failed direct check stands and false is returned.
        return isDeviceConnected;
    }

    /**
     *
     * Create Device Communication Object if not yet created.
     *
     *
     */
    private void createDeviceCommsObject() {
        // An existing wrapper is reused; after stopApp has set it to null, a new one is built.
        if (deviceObject == null) {
            deviceObject = new DeviceComms();
        }

    }

    /**
     *
     * This method is used for opening the playback screen and waiting for its
     * threads.
     *
     */
    private void showCFRPlayback() {
        // Creates the playback screen only if none exists yet.
        startPlayback(); // Showing playback screen with converted values from
                         // Crec file
        busyScreen.closeBusyScreen();
        // Blocks until the playback and DTC screens finish their threads, so startCFR does not
        // deregister the listeners while they are still in use.
        if (playback != null) {
            playback.waitForThread(); // wait for dataAcquisition and
                                      // visualization threads to
                                      // complete their jobs
        }
        if (cfrDtcScreen != null) {
            cfrDtcScreen.waitForThread();
        }
    }

    /**
     * This method represents the flow of the CFR Upload test step. The steps
     * are: Check for files already existing in CFR working directory. Retrieve
     * files from device.
     */
    private void processCFRUpload() throws DeviceException {
        try{
            // The embedded VCI application is stopped before any file is listed or read.
            checkApplicationInstallState();
            // This directory must be created when the application is installed
            File recordingDir = CommandUtil
                    .invokeCommand(new GetRecordingWorkingDirectory());
            String cfrDataDirectory = recordingDir.getPath();
            // Without a working directory path there is nowhere to put the downloads, so the
            // upload ends with only a log entry.
            if (cfrDataDirectory.isEmpty()) {
                LOG.error("Could not get cfr data directory from framework!! :");
                return;
            }
            // Retrieve the files for CFR upload
            checkConnectionStatus();
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "Start Retrieving files");

            // Fake connection skips listing and verifying. A failed listing goes to the failure
            // popup instead.
            if (!Common.checkFakeConnection() && !fileRetrieve()) {
                showPopupForFileRetrieveFailure(cfrDataDirectory);
            } else {
                AuthorLogUtil.createAuthorLogInfo(getApplication(), "File Retrieved Successfully");
                // Vehicle Model Download from Device
                if (!Common.checkFakeConnection() && !verifyRetrievedFiles(cfrDataDirectory)) {
                    // A failed verification restarts the whole retrieve-and-verify step once,
                    // unless the application was stopped.
                    if (deviceObject != null && retryDownload) {
                        retryDownload = false;
                        processCFRUpload();
                    }
                } else {
                    String currentRecordingsVin = "";

                    try {
                        // Renames each .dat to VIN_time_RECn before conversion. On an I/O or parse
                        // error the returned VIN stays empty, and processDuplicateRecordings keeps
                        // the previous vin.
                        currentRecordingsVin = getRecordingTimes(cfrDataDirectory);
                    } catch (IOException | ParseException e) {
                        LOG.error("Unable To Get RecordingTimes Names", e);
                    }
                    // Convert the files into a proper crec file and VEH file
                    if (!convertCFRRecordingIntoCRecFile(cfrDataDirectory, false)) {
                        LOG.debug("files are not converted, exit the tool");
                        return;
                    }
                    // Duplicates are removed before the VIN compare decides between playback and
                    // the vehicle ID switch.
                    processDuplicateRecordings(currentRecordingsVin);
                    checkVinMismatchBeforeUpload(cfrDataDirectory);
                }
            }
        } catch(FileNotFoundException e) {
            LOG.error("Error occured while processing CFR Upload : " + e.getMessage());
        }
    }

    /**
     *
     * Show the popup based on the Retrieve file status
     *
     * @param cfrDataDirectory
     */
    private void showPopupForFileRetrieveFailure(String cfrDataDirectory) {

        // Skipped when a declined reconnect has already stopped the application. Otherwise the
        // baton is released, leftover files are removed, and the failure popup is shown before
        // waiting for the screens.
        if (!deviceNotConnected) {
            applicationBatonListener.setLockFreeStatus(true);
            removeUnWantedFiles(cfrDataDirectory, false);
            handleFileRetrieveFailed();
        }
    }

    /**
     *
     * Stop the embedded application if it is installed on the VCI
     *
     */
    private void checkApplicationInstallState() {
        // Only a VCI with the embedded application installed is told to stop it.
        if (deviceObject.isApplicationInstallStateOnVCI()) {
            stopEmbeddedApp();
            LOG.info("Stopping Embedded App - Ensure Dash");
        }
    }

    /**
     *
     * Check the comparevehicle model and vin mismatch before process the CFR
     * Upload
     *
     */
    private void checkVinMismatchBeforeUpload(String cfrDataDirectory) throws DeviceException {
        // Do Vin compare
        if (!Common.checkFakeConnection() && compareVehicleModel()) {
            // Reached only on a real connection whose downloaded VIN differs from the current one.
            // The summary is still marked uploaded before the switch.
            handleCFRSummaryFile();

            // Leftover files are removed here, since no playback follows on this path.
            removeUnWantedFiles(cfrDataDirectory, false);
            LOG.info(
                    "Downloaded vin is different from the current vin. Switching to vehicle ID tab from cfr upload." +
                            "downloaded File vin: {}", downloadedFileVin);
            // Display vehicle ID
            deviceObject.setCfrVciAppAutoStart(false);
            // The baton is released before control passes to the vehicle ID view, with the
            // downloaded VIN as the value to populate.
            applicationBatonListener.setLockFreeStatus(true);
            // set the downloadedFileVin to HmiApplication autoPopuate Vin
            DataLoggerApplicationView.getSingleton(true).getHmiApplication()
                    .setAutoPopulateVin(downloadedFileVin);
            // Switch to vehicle ID tab.
               return;
        } else {
            // Display playback tab here if all files are not failed
            // retrieving
            handleCFRSummaryFile();
            // Same VIN, generic toolbox or fake connection: the baton is released, recordings with
            // incomplete metadata are dropped, and then playback is shown.
            applicationBatonListener.setLockFreeStatus(true);
            // Checks for missing props on the metadata and removes those
            // from upload.
            checkForMissingPropsOnRecordingMetadata();
            displayPlaybackTab();
        }
    }

    /**
     *
     * Sets sample recording file names when running with a fake connection
     *
     */
    private void checkConnectionStatus() {
        // Only in fake connection mode. The names are built from the current VIN, a fixed time and
        // the REC suffixes, in the same shape downloadFileVin produces from a device listing.
        if(Common.checkFakeConnection())
        {
            VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
            String currentVin = vehicleData.getVehicle().getVin().getVin();
            strCsavFileName = currentVin+"_20200401_150245_REC";
            strDeviceCSavFileName = currentVin+"_20200401_150245_REC0.csav";

        }

    }

    /**
     *
     * Checks for missing propfiles in the recordings. All the recording data is
     * loaded from the directory of recording work directory.
     *
     */
    private void checkForMissingPropsOnRecordingMetadata() {
        // Fetch all the existing cfr recordings
        Set<RecordingMetaVehicleFile> recordingMetaVehicleFiles = RecordingUtils
                .getAvailableRecordingData(
                        ToolType.CFR,
                        false);
        // Collects every CFR recording whose metadata loads but lacks the recording file name, the
        // live display configuration, the systems or the comms configuration file name. Metadata
        // that fails to load (null) is left alone.
        Set<RecordingMetaVehicleFile> missingPropsMetaVehicleFiles = new HashSet<RecordingMetaVehicleFile>();
        StringBuilder stringBuilder = new StringBuilder();
        for (RecordingMetaVehicleFile recordingMetaVehicleFile : recordingMetaVehicleFiles) {
            // Load the recoding data from the crec file. Load the metadata
            // properties
            // set from the metadata file
            RecordingMetadata recordingMetadata = RecordingMetadataHelper
                    .loadMetadata(recordingMetaVehicleFile.getVehicleFile());
            // Check for missing properties
            if (recordingMetadata != null) {
                if (recordingMetadata.getRecordingFileName() == null || recordingMetadata
                        .getLiveDisplayConfiguration() == null || recordingMetadata
                        .getSystems() == null || recordingMetadata
                        .getCommsConfigurationFileName() == null) {
                    missingPropsMetaVehicleFiles.add(recordingMetaVehicleFile);
                    // Names are joined with a comma and a space for the popup and the log.
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append(", ");
                    }
                    stringBuilder.append(recordingMetaVehicleFile.getVehicleFile().getVehicleFileId()
                            .getFileName());
                }
            }
        }

        if (!missingPropsMetaVehicleFiles.isEmpty()) {
            // Remove the recordings with missing properties
            PlaybackFileManagerUtils.deletePlaybackFiles(missingPropsMetaVehicleFiles);
            LOG.info("Deleted recording with missing props : " + stringBuilder);
            final String title = "CFR.upload";
            // Popup all the files with the missing entities.
            if (missingPropsMetaVehicleFiles.size() == recordingMetaVehicleFiles
                    .size()) {// Handle close app case
                // Every recording was removed, so there is nothing to play: the busy screen
                // closes, the user is told, and the application stops. For example, 3 recordings
                // with all 3 incomplete end here, while 1 incomplete of 3 shows the notice below
                // and keeps the other two.
                busyScreen.closeBusyScreen();
                SimplePopupRunnable.showPopup(Translator
                                .getMessage(title),
                        new String[] {
                                Translator
                                        .getMessage(
                                                "CFR.is.closing.no.recordings.to.show"),
                                stringBuilder.toString() },
                        CLOSE_OPTION,
                        true);
                stopApp(); // close the application
            }
            else {
                SimplePopupRunnable.showPopup(Translator
                                .getMessage(title),
                        new String[] {
                                Translator
                                        .getMessage(
                                                "CFR.deleted.recordings.with.missing.props"),
                                stringBuilder.toString(),
                                Translator
                                        .getMessage(
                                                "CFR.press.OK") },
                        "fdt.ok",
                           true);
                }

        }
    }

    /**
     *
     * Checks for the duplicate recording files in the directory
     *
     * @param vin
     */
    private void processDuplicateRecordings(String vin) {
        // An empty VIN from getRecordingTimes leaves the vin field as it was.
        if (StringUtils.isNotEmpty(vin)) {
            this.vin = vin;
        }
        boolean deletedRecordingForVinExist = false;
        File recordingDir = CommandUtil
                .invokeCommand(new GetRecordingWorkingDirectory());
        File[] allFiles = recordingDir.listFiles();
        if (allFiles != null && allFiles.length > 0) {
            // Removal runs only when some file for the current vin ends with an underscore, which
            // checkRecordings treats as the mark of a deleted recording.
            deletedRecordingForVinExist = checkIfDuplicateRecordingExists(allFiles);
        }
        if (deletedRecordingForVinExist) {
            removeDuplicateRecordings(allFiles);
        }
    }

    /**
     * This method is for getting recording time values from the files retrieved
     * from pendant devices
     **
     */
    private String getRecordingTimes(String cfrDataDirectory) throws IOException, ParseException {

        // Lists the .dat files in the working directory. An empty result only logs and returns an
        // empty VIN.
        File[] recordingFiles = CFRUploadImplHelper.getCFRRecordingDatFiles(cfrDataDirectory);
        String vin = "";
        if (recordingFiles.length == 0) {
            LOG.debug("There was no .dat files in the directory");
        }

        ArrayList<File> tempFiles = new ArrayList<File>();

        for (File file : recordingFiles) {
            // For the recording
            String timeString = null;
            // The streams are opened outside the try, so a file that cannot be opened throws
            // IOException out of the method; processCFRUpload logs it and continues with an empty
            // VIN.
            InputStreamReader fileReader = new InputStreamReader(new FileInputStream(file . getPath()),
                    StandardCharsets.UTF_8);
            BufferedReader buffer = new BufferedReader(fileReader);

            try {
                String text = buffer.readLine();
                if (text != null) {
                    // Whitespace is removed, then the first digit marks where an 18-character
                    // MM/dd/yyyyHH:mm:ss stamp starts. A line such as 'Start: MM/dd/yyyy HH:mm:ss'
                    // becomes 'Start:MM/dd/yyyyHH:mm:ss'; the stamp is cut from the first digit
                    // and reformatted as yyyyMMdd_HHmmss. If the line has no digit, the cut starts
                    // at index 1.
                    text = text.replaceAll("\\s+", "");
                    int index = 1;
                    for (char x : text.toCharArray()) {
                        if (Character.isDigit(x)) {
                            index = text.indexOf(x);
                            break;
                        }
                    }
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
                buffer.close();
                fileReader.close();
                if (timeString != null) {
                    // The first 17 characters of the device file name are taken as the VIN. The
                    // method returns the VIN of the last file renamed, or "" when there is none.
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
        // Sorting by path puts the renamed files in VIN order and then time order, so the REC
        // numbers follow recording time. For example, times t2 and t1 for one VIN give
        // VIN_t1_REC1.dat and VIN_t2_REC2.dat.
        Collections.sort(tempFiles);

        int index = 1; // start from REC1 index
        for (File f : tempFiles) {
            // The name up to the first dot, e.g. VIN_yyyyMMdd_HHmmss from VIN_yyyyMMdd_HHmmss.dat,
            // gets the _RECn suffix. A failed rename is only logged.
            String name = f.getName().substring(0, f.getName().indexOf('.'));
            // rename file using new file name
            File tempFile = new File(f.getParentFile(), name + "_REC" + index + ".dat");
            index++;
            boolean fileRenamed = f.renameTo(tempFile);
            LOG.debug("+++++ file retrived from pendant renamed ++++: {}", fileRenamed);
        }

        return vin;
    }

    /**
     *
     * This method is used for calling device objects to stop the Embedded
     * Application from the device.
     *
     */
    private void stopEmbeddedApp() {
        deviceObject.stopEmbeddedApplication();
    }

    /**
     *
     * Stopping the application when the intial retrieve failed
     *
     */
    private void handleFileRetrieveFailed() {
        busyScreen.closeBusyScreen();
        final String title = "CFR.upload";
        String[] messages = null;

        messages = new String[] { "Application.failed.to.retrived.the.files" };
        // supressPopup is set when verifyRetrievedRecordingFile has already told the user that no
        // recording was found.
        if (!supressPopup) {
            SimplePopupRunnable.showPopup(title,
                    messages,
                    "fdt.exit");
        }
        // Waits for any playback and DTC screen threads before returning.
        if (playback != null) {
            playback.waitForThread(); // wait for dataAcquisition
                                      // and visualization threads to
                                      // complete their jobs
        }
        if (cfrDtcScreen != null) {
            cfrDtcScreen.waitForThread();
        }
    }

    /**
     * Checks for duplicate recordings.
     *
     * @param files
     *            Files
     * @return boolean value
     */
    private boolean checkIfDuplicateRecordingExists(File[] files) {
        for (File file : files) {
            String name = file.getName();
            // True on the first name that contains the vin and ends with an underscore; a null vin
            // always gives false.
            if (vin != null && name.contains(vin) && name.endsWith("_")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removed newly retrieved duplicate recordings.
     *
     * @param files
     *            Array of recording files
     */
    private void removeDuplicateRecordings(File[] files) {
        // Compares every pair of names. A file named exactly like another plus a trailing
        // underscore is deleted, whatever its VIN; for example VIN_t_REC1.crec_ is deleted when
        // VIN_t_REC1.crec is in the same listing. A failed delete is logged.
        if (files.length > 0) {
            for (File currentRecordingFile : files) {
                String currentRecordingName = currentRecordingFile.getName();
                for (File allFile : files) {
                    String allFileName = allFile.getName();
                    if (allFileName.equals(currentRecordingName + "_")) {
                        boolean fileDeleted = allFile.delete();
                        if (!fileDeleted) {
                            LOG.info("Couldn't delete the file: " + allFileName);
                        }
                    }
                }
            }
        }
    }

    /**
     * This method is for Display the playback Tab in CFR Application
     *
     *
     */
    private void displayPlaybackTab() throws DeviceException {
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Displaying playback tab ");
        final String title = "CFR.upload";
        String[] messages = { "CFR.is.resetting.the.VCI.to.standard.vehicle.communication.mode" };

        LOG.info("Set autostart false");
        // VCI autostart is switched off, and the user is told the VCI returns to standard vehicle
        // communication before playback opens.
        deviceObject.setCfrVciAppAutoStart(false);
        // pop up dialog for user
        busyScreen.closeBusyScreen();
        SimplePopupRunnable.showPopup(title, messages, CLOSE_OPTION);

        // The first playback gets tab focus and a new screen. If one already runs, the tab is
        // refreshed asynchronously instead.
        if (!playbackAlreadyStarted) {
            if (DataLoggerApplicationView.getSingleton(true) != null) {

                DataLoggerApplicationView.getSingleton(true).setPlaybackTabFocus(true);
            }
            startPlayback(); // Showing playback screen with converted values
                             // from Crec file
        }
        else {
            refreshPlaybackTab();
            LOG.debug("Wait till to see if refresh HMI is necessary");
        }
        // Waits for the screen threads so the upload does not finish while playback is still in
        // use.
        if (playback != null) {
            playback.waitForThread(); // wait for dataAcquisition and
                                      // visualization threads to
                                      // complete their jobs
        }
        if (cfrDtcScreen != null) {
            cfrDtcScreen.waitForThread();
        }
    }

    /**
     * {@inheritDoc}
     */
    public Set<Module> getModuleList() {
        // Returns the live set, so callers see, and can change, the modules that dtcDescriptions
        // searches.
        return moduleList;
    }

    /**
     * {@inheritDoc}
     */
    public Module readCFRUploadModule(Module moduleSetup) {
        // Looks up a module in the loaded modules and systems by the node address of the given
        // setup; only that address is read from the argument.
        return getModulesAndSystems().getModuleWithAddress(moduleSetup.getNodeAddress());
    }

    /**
     *
     * compareVehicleModel to connected vehicle model. This method is used to
     * compare if the vehicle information downloaded from the device and the
     * currently connected vehicle are same.
     *
     *
     * @return boolean
     */
    private boolean compareVehicleModel() {

        boolean retValue = false;

        // With the generic toolbox active no vehicle is compared, so the result is false and
        // playback follows.
        if (RecordingMetadataHelper.isGenericToolBoxActivated()) {
            return retValue;
        }

        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();

        String currentVin = vehicleData.getVehicle().getVin().getVin();

        // A case-insensitive match keeps playback, so 'abc' and 'ABC' count as the same VIN. Any
        // other result, including a null downloadedFileVin, returns true.
        if (currentVin.equalsIgnoreCase(downloadedFileVin)) {
            LOG.info("Same Vin Found, continuing the playback");
            return retValue;
        }
        retValue = true;
        return retValue;
    }

    /**
     * This method is used for getting hookup screen information based on the
     * type of device connected
     *
     *
     * @return String
     */
    private String getHookupScreenName() {

        // Refreshes the connection state first, so the result and device read below are current.
        deviceObject.checkDeviceConnection();
        VcmiiDeviceConnectionResult connection = deviceObject.getConnectionResult();
        Device vcmmCheck = deviceObject.getVcmiiDevice();
        String hookupscreen = "G1953816"; // Default Hookup screen
        // Without a connection result the default screen is kept. With one, module types 32 and 46
        // each select their own screen; after those, a VCMII result type selects another, and
        // anything else gets the default.
        if (connection != null) {
            if (vcmmCheck != null && vcmmCheck.getModuleType() == 32L) {
                hookupscreen = "G1959424";
            }
            else if (vcmmCheck != null && vcmmCheck.getModuleType() == 46L) {
                hookupscreen = "G2148959";
            }
            else {
                if (connection.getResultType().equals(DeviceConnectionResult.RESULT_TYPE.VCMII)) {
                    hookupscreen = "G1959425";
                }
                else {
                    hookupscreen = "G1953816"; // Default Hookup
                    // screen
                }
            }

        }
        return hookupscreen;
    }

    /**
     * {@inheritDoc}
     */
    public CFRHookupHelper getHookupHelper() {

        // Created on first use and kept, so hookup state such as the exit flag is read from the
        // same helper that showed the screen.
        if (hookupHelper == null) {
            hookupHelper = new CFRHookupHelper(this);
        }
        return hookupHelper;
    }

    /**
     * {@inheritDoc}
     */
    public void startPlayback() {
        // Creates the screen only once and later calls do nothing, which is why displayPlaybackTab
        // refreshes instead.
        if (playback == null) {

            playback = new Playback(this);
            playback.showScreen();
            playbackAlreadyStarted = true;
            // Asks the data logger view to show the CFR DTC screen alongside playback.
            if (DataLoggerApplicationView.getSingleton(true) != null) {
                DataLoggerApplicationView.getSingleton(true)
                        .showCfrDtcScreen(true);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void startCfrDtcScreen()
    {
        // One DTC screen per instance; repeated calls keep the first.
        if (cfrDtcScreen == null) {

            cfrDtcScreen = new CfrDtcScreen(this);
            cfrDtcScreen.showScreen();
        }
    }

    /**
     *
     * Get the CSAV file name from device. This method is used to get the csav
     * filename from device. This filename will be used for getting the vin
     * number, time stamp.
     *
     *
     * @return String file name
     */
    private String getCSavFileNameFromDevice() {

        String fileName = "";
        // Returns the first listed id containing .csav, or an empty string when the list is empty
        // or has none. In that case downloadFileVin finds no underscore and leaves
        // downloadedFileVin unchanged.
        if (clientInfoItems != null && clientInfoItems.size() > 0) {
            for (ClientInfoItem cl : clientInfoItems) {
                if (cl.getClientInfoId().contains(CSAV_FILE)) {
                    fileName = cl.getClientInfoId();
                    break;
                }
            }
        }
        return fileName;

    }

    /**
     * Reads the list of files available on the device. Exception handling is
     * implemented for retrying if the device is removed during downloading.
     *
     * @return true if the file list was retrieved
     */
    private boolean fileRetrieve() {
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Retrieving files..");
        try {
            // Clears and refills the list only after the device has answered; a failed call leaves
            // the list for handleDownloadException to clear.
            ClientInfoItem[] clientInfoItemList = deviceObject.getVcmiiDevice().getClientInfoList();
            clientInfoItems.clear();
            for (ClientInfoItem cl : clientInfoItemList) {
                clientInfoItems.add(cl);
            }
        } catch (DeviceException e) {
            LOG.error(e.getMessage(),e);
            // A device error asks the user to reconnect. After a successful reconnect the listing
            // is retried by recursion; if the user exits, deviceNotConnected is set and the
            // application stops.
            if (!handleDownloadException()) {
                deviceNotConnected = true;
                AuthorLogUtil.createAuthorErrorLogSnapshot(getApplication(),
                        "CFR Upload Application failed due to device connection error", e);
                AuthorLogUtil.storeApplicationError(getApplication(), e, ApplicationState.APP_ERROR,
                        Severity.HIGH,
                        ApplicationStateSubtype.NO_DEVICE_CONNECTION);
                LOG.info("closing the cfr upload application");
                getComplexToolApplication().stopApplication();
                return false;
            }
            return fileRetrieve();
        } catch (ApiCallException e) {
            LOG.error(e.getMessage(),e);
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
     *
     * Check For Device connection and retrieve files, This method is used for
     * to show show popup message for the user to connect the device and hit
     * retry to connect and show warning for user
     *
     * @return boolean value
     */
    private boolean checkForDeviceConnectionAndRetrieveFiles() {
        final String title = "cfr.usb.connection.error";
        String[] messages = { Translator
                .getMessage("cfrupload.device.notconnected") };
        // Closes the busy screen so the exit/retry popup is visible; handleDownloadException
        // treats a true answer as a retry.
        busyScreen.closeBusyScreen();
        return SimplePopupRunnable.showPopup(Translator.getMessage(title),
                messages,
                "fdt.exit", "fdt.retry", true);
    }

    /**
     * Tells the user that the single automatic retry also failed. Afterwards the conversion
     * reports failure and the upload returns.
     */
    private void showRetryFailPopup() {
        final String title = "CFR.upload";
        String[] messages = { Translator
                .getMessage("cfr.upload.retry.failed") };
        busyScreen.closeBusyScreen();
        SimplePopupRunnable.showPopup(Translator.getMessage(title),
                messages,
                "fdt.continue", true);
    }

    /**
     *
     * Verifying Retrieved Files
     *
     * @throws FileNotFoundException
     */
    private boolean verifyRetrievedFiles(String strCFRPath) throws FileNotFoundException {

        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Verifying Retrieved Files ");
        boolean fileDownloadSuccess = false;
        int fileCount = 0;
        boolean idsConfigurationFilePresent = false;

        List<String> expectedRetrieveFiles = new ArrayList<String>();

        // Suffixes used to count a complete download: recording, config, metadata, vehicle model
        // and summary.
        expectedRetrieveFiles.add(CDAT_FILE);
        expectedRetrieveFiles.add(CSAV_FILE);
        expectedRetrieveFiles.add(CJSON_FILE);
        expectedRetrieveFiles.add(VEHICLE_MODEL_FILENAME);
        expectedRetrieveFiles.add(CFR_SUM);

        long start = System.currentTimeMillis();
        // Numbering of downloaded recordings continues after the local ones; with counter 2, the
        // first downloaded .dat becomes REC3.
        newAdded = counter;
        int totalRecordings = 0;


        if (clientInfoItems != null && clientInfoItems.size() > 0) {
            for (ClientInfoItem cl : clientInfoItems) {
                // The first pass notes whether the config file is listed and counts the .dat
                // items. The count drives busy screen progress, and a device with no .dat skips
                // the download.
                if ((CFRUploadImpl.CFR_CONFIG_FILENAME).equals(cl.getClientInfoId())) {
                    idsConfigurationFilePresent = true;
                }

                if (cl.getClientInfoId().contains(CFRUploadImpl.CDAT_FILE)) {
                    totalRecordings ++;
                }
            }
        }
        // Nothing is downloaded unless at least one .dat is listed. In that case fileCount stays
        // 0, and verifyRetrievedRecordingFile decides how the run goes on.
        if (clientInfoItems != null && totalRecordings > 0) {
            // Derives the renamed base name and downloadedFileVin from the .csav listing, and
            // returns the download timestamp used in every rename.
            String today = downloadFileVin();
            for (ClientInfoItem cl : clientInfoItems) {
                String strClientFileName = checkClientInfoItems(idsConfigurationFilePresent,
                        totalRecordings, cl);
                // stopApp nulls the wrapper, for instance after the IDS recordings popup, so the
                // download stops here with an exception that processCFRUpload catches.
                if (deviceObject == null) {
                    throw new FileNotFoundException("Upload stopped, IDS recordings found");
                }
                fileDownloadSuccess = downloadFileFromPendentDevice(strCFRPath, strCsavFileName, cl,
                        strClientFileName, today);
                // One failed file fails the whole verification, which lets processCFRUpload
                // restart once.
                if (!fileDownloadSuccess) {
                    return false;
                }

                // A downloaded item adds one for each expected suffix its name ends with.
                // bfileDownload is reset in each download call, so it reflects this item only.
                for (String expectedRetrieveFile : expectedRetrieveFiles) {
                    if (bfileDownload && strClientFileName.endsWith(expectedRetrieveFile)) {
                        fileCount++;
                    }
                } // end expect retrieve files
            }
        }

        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Files Retrieved Verified.");
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Files Retrieved count is "
                + newAdded);
        LOG.info("Total time taken to retrieve all files from pendant device: {}",
                 System.currentTimeMillis() - start);
        AuthorLogUtil.createAuthorLogInfo(getApplication(),
                "Total time taken to retrieve all files from pendant device: "
                        + (System.currentTimeMillis() - start));
        // The baton lock is released before the no-recording check, which can show a popup and
        // return to the hookup screen.
        applicationBatonListener.setLockFreeStatus(true);
        verifyRetrievedRecordingFile(recordingfilePresent);

        // At least four counted files are needed. For example, one recording with .dat, .csav,
        // .cjson, vehicle model and summary counts five and passes; without the model and summary
        // it counts three and fails.
        return fileCount >= 4;
    }

    /**
     *
     * checkClientInfoItems. This method is used to return the client
     * Information file name and increment the counter of the recording files (.dat)
     *
     * @param idsConfigurationFilePresent
     * @param totalRecordings
     * @param clientInfoItem
     *            ClientInfoItem
     * @return String value
     */
    private String checkClientInfoItems(boolean idsConfigurationFilePresent,
            int totalRecordings,
            ClientInfoItem clientInfoItem) {
        // Progress shows the next recording number only while it does not exceed the .dat count.
        // With counter 0 and two recordings, it shows 1 until the first .dat, then 2, and stops
        // updating after the second.
        if (newAdded + 1 <= totalRecordings) {
            busyScreen.updateBusyScreen(
                    Translator.getMessage("cfr.title"),
                    Translator.getMessage("datalogger.playback.retrieve.popup.title") + ": "
                            + (newAdded + 1));
        }

        String strClientFileName = clientInfoItem.getClientInfoId();

        // Each .dat item raises newAdded, which downloadFileFromPendentDevice uses as its REC
        // number.
        if (strClientFileName.contains(CDAT_FILE)) {
            recordingfilePresent = true;
            newAdded++;
            LOG.info("Increment counter: " + newAdded + " fileName:" + strClientFileName);
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "Retrieved file # " + newAdded + " is "
                    + strClientFileName);
        }
        // Once a .dat has been seen and the config file is listed, the popup stops the
        // application; the caller then finds the device wrapper null.
        if (idsConfigurationFilePresent && recordingfilePresent) {
            showRecordingsFoundPopup();
        }
        return strClientFileName;
    }

    /**
     *
     * Downloading the FileVin
     *
     * @return String
     */
    private String downloadFileVin() {
        Date date = new Date();
        // The download time as yyyyMMdd_HHmmss, 15 characters, the same length as the stamp it
        // replaces in the device names.
        String today = new SimpleDateFormat("yyyyMMdd_HHmmss").format(date);
        strDeviceCSavFileName = getCSavFileNameFromDevice();
        // Set the filename. Same logic will be used to retrieve the vin from
        // the retrieved csav file name
        strCsavFileName = strDeviceCSavFileName;
        // Text before the first underscore is taken as the VIN; without an underscore,
        // downloadedFileVin keeps its previous value.
        final int vinIndex = strCsavFileName.indexOf('_');
        if (vinIndex != -1) {
            downloadedFileVin = strCsavFileName.subSequence(0, vinIndex).toString();
            // When the name reaches past the stamp, the 15 characters after the underscore are
            // replaced by today. Example: VIN_<recorded>_REC0.csav becomes VIN_<today>_REC0.csav,
            // then VIN_<today>_REC0, then VIN_<today>_REC.
            if (strCsavFileName.length() > vinIndex + 16) {
                strCsavFileName = strCsavFileName.replace(
                        strCsavFileName.substring(vinIndex + 1, vinIndex + 16), today);
            }
        }
        strCsavFileName = strCsavFileName.replace(CSAV_FILE, "");
        strCsavFileName = strCsavFileName.replace("REC0", "REC");
        return today;
    }

    /**
     *
     * Opening Popup screen for Recordings Found
     *
     */
    private void showRecordingsFoundPopup() {
        // Recordings listed next to the config file are not uploaded here. The popup is shown, and
        // stopApp disconnects and nulls the device wrapper.
        LOG.info("IDS recordings found");
        final String title = "CFR.upload";
        String[] messages = { "CFR.IDS.recordings.found" };
        busyScreen.closeBusyScreen();

        SimplePopupRunnable.showPopup(title,
                messages,
                CLOSE_OPTION);
        stopApp();
    }

    /**
     *
     * Verifying the Retrieved Recording File
     *
     * @param recordingfilePresent
     *
     * @throws FileNotFoundException
     */
    private void verifyRetrievedRecordingFile(boolean recordingfilePresent) throws FileNotFoundException {

        // Runs only when no .dat was seen: the failure popup is shown, and supressPopup is set so
        // later failure handling stays quiet.
        if (!recordingfilePresent) {
            final String title = "CFR.upload";
            supressPopup = true;
            String[] messages = { "Application.failed.to.retrived.the.recording.file" };

            busyScreen.closeBusyScreen();
            SimplePopupRunnable.showPopup(title,
                    messages,
                    CONTINUE_OPTION);

            File recordingDir = CommandUtil
                    .invokeCommand(new GetRecordingWorkingDirectory());
            File[] retFiles = recordingDir.listFiles();

            // If the working directory listing is missing or has three entries or fewer, the
            // application stops and FileNotFoundException aborts the upload. Otherwise the user
            // goes back to the hookup screen to try again.
            if (retFiles == null || retFiles.length <= 3) {
                getComplexToolApplication().stopApplication();
                throw new FileNotFoundException("No File's found to retrieve");
            } else {
                returnToInitialHookupScreen();
            }
        } // recordingfilePresent

    }

    /**
     * {@inheritDoc}
     */
    public void returnToInitialHookupScreen() {

        // Shows the hookup screen for the current device again. If the user continues, the whole
        // processCFRUpload runs nested under a waiting busy screen; a DeviceException is only
        // logged, and the busy screen is closed afterwards. The baton is not acquired again on
        // this path.
        String hookupscreen = getHookupScreenName();
        getHookupHelper().showGeneralHookupScreen(hookupscreen);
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
            return;
        }
    }

    /**
     *
     * Download File From Pendent Device
     *
     * @param strCFRPath
     *            String
     * @param strCsavFileName
     *            String
     * @param cl
     *            ClientInfoItem
     * @param strClientFileName
     *            String
     * @param strTodayDate
     *            String
     * @return false if the download failed
     */
    private boolean downloadFileFromPendentDevice(String strCFRPath, String strCsavFileName,
            ClientInfoItem cl,
            String strClientFileName,
            String strTodayDate) {

        // Reset on every call so verifyRetrievedFiles counts only this item.
        bfileDownload = false;
        boolean noRename = false;
        // Items whose name contains cfr_data count as handled without being fetched.
        if (strClientFileName.contains("cfr_data")) {
            bfileDownload = true;
            return true;
        }

        // Only recording, config, metadata, vehicle model and summary files are fetched. Any other
        // item returns true with bfileDownload false, so it is neither counted nor treated as a
        // failure.
        if ((strClientFileName.contains(".csav")) || (strClientFileName.contains(".cjson")) ||
                   (strClientFileName.contains(".dat")) || (strClientFileName.contains(VEHICLE_MODEL_FILENAME)) ||
                   (strClientFileName.contains(CFR_SUM))) {
            String extension = null;
            try {
                // Brief timer to ensure that all files are cataloged on the
                // device
                cfrUploadHelper.delayProcess(250);
                // Each file is fetched into the working directory between a 250 ms and a 3000 ms
                // pause, so it takes at least about 3.25 seconds. A null result leaves the item
                // uncounted but not failed.
                ClientAccessItem clientAccessItem = deviceObject.getClientInfoFile(
                        cl.getClientInfoId(),
                        cl.getClientInfoLocation(), strCFRPath);
                // Brief timer to ensure that the file is copied
                cfrUploadHelper.delayProcess(3000);
                if (clientAccessItem != null) {

                    checkFileRetrieveFromPendent(strCFRPath, cl, strClientFileName);
                    String strClientFileName1 = strClientFileName;
                    // For a .dat, the target name takes the renamed base and the current recording
                    // number, keeping the last four characters as the extension. A name such as
                    // CFRRecording0.dat becomes VIN_<today>_REC0.dat and then, with newAdded 3,
                    // VIN_<today>_REC3.dat.
                    if (strClientFileName.contains(CDAT_FILE)) {
                        strClientFileName1 = strClientFileName1.replace(
                                "CFRRecording", strCsavFileName);
                        extension = strClientFileName1.substring(strClientFileName1.length()
                                - 4);
                        strClientFileName1 = strClientFileName1.substring(0,
                                strClientFileName1.lastIndexOf("REC")) + "REC" + newAdded
                                + extension;
                    }

                    // The summary keeps its device name; checkStrClientFileName handles the
                    // vehicle model separately.
                    if (strClientFileName.contains(CFR_SUM)) {
                        noRename = true;
                    }
                    checkStrClientFileName(strCFRPath, strCsavFileName, strClientFileName,
                            strTodayDate,
                                           noRename, strClientFileName1);
                    bfileDownload = true;
                }
            } catch (ApiCallException e) {
                LOG.error(e.getMessage(),e);
                handleDownloadException();
                return false;
            }
        }
        return true;
    }

    /**
     *
     * Checks the retrieve the file from pendent device by comparing the
     * clientinfo itemID
     *
     * @param strCFRPath
     *            String
     * @param clientInfoItem
     *            ClientInfoItem
     * @param strClientFileName
     *            String
     */
    private void checkFileRetrieveFromPendent(String strCFRPath, ClientInfoItem clientInfoItem,
            String strClientFileName) {

        // Renames only when the given name differs from the device id, joining the path with a
        // backslash; a failed rename is only logged.
        if (!strClientFileName.equals(clientInfoItem.getClientInfoId())) {
            File oldFile = new File(strCFRPath + "\\" + clientInfoItem.getClientInfoId());
            File newFile = new File(strCFRPath + "\\" + strClientFileName);
            boolean fileRenamed = oldFile.renameTo(newFile);
            LOG.debug("+++++ file retrived from pendant renamed ++++: {}", fileRenamed);
        }
    }

    /**
     *
     * Checks the Retrieve the file from pendent device by comparing the String
     * Client file name with vehicle model
     *
     * @param strCFRPath
     *            String
     * @param strCsavFileName
     *            String
     * @param strClientFileName
     *            String
     * @param strTodayDate
     *            String
     * @param noRename
     *            boolean value
     * @param strClientFileName1
     *            String
     */
    private void checkStrClientFileName(String strCFRPath, String strCsavFileName,
            String strClientFileName, String strTodayDate,
            boolean noRename, String strClientFileName1) {

        // The vehicle model file is stored as a vehicle file rather than renamed; every other
        // fetched file goes to the rename step.
        if (strClientFileName.contains(VEHICLE_MODEL_FILENAME)) {

            fileNameContainsVehModelName(strCFRPath, strClientFileName);
        }
        else {
            checkFileIsRenamedOrNot(strCFRPath, strCsavFileName, strClientFileName, strTodayDate,
                    noRename, strClientFileName1);
        }

    }

    /**
     * Check if the file is renamed by comparing the Client File Name and String
     * todatedate
     *
     * @param strCFRPath
     *            String
     * @param strCsavFileName
     *            String
     * @param strClientFileName
     *            String
     * @param strTodayDate
     *            String
     * @param strClientFileName1
     *            String
     */
    private void checkFileIsRenamedOrNot(String strCFRPath, String strCsavFileName,
            String strClientFileName, String strTodayDate,
            boolean noRename, String strClientFileName1) {

        if (!noRename) {

            // The underscore position comes from the renamed base, and the 15 characters after it
            // in the target name are replaced by the download stamp. A device
            // VIN_<recorded>_REC0.cjson becomes VIN_<today>_REC0.cjson, matching the .csav name
            // given to the converters; a .dat target already holds today's stamp and keeps its
            // name. Both names need the same VIN length for the positions to line up.
            final int vinIndex = strCsavFileName.indexOf('_');
            String strClientFilename = strClientFileName1.replace(
                    strClientFileName1
                            .substring(vinIndex + 1, vinIndex + 16),
                    strTodayDate);
            File oldFile = new File(strCFRPath, strClientFileName);
            File newFile = new File(strCFRPath, strClientFilename);
            // A failed rename is only logged, and the file stays under its device name.
            boolean fileRenamed = oldFile.renameTo(newFile);
            LOG.debug("+++++ file retrived from pendant renamed ++++: {}", fileRenamed);
        }

    }

    /**
     * File Name containing Vehicle Model. This method reads the vehicle model
     * file from the retrieved directory and stores it.
     *
     *
     * @param strCFRPath
     *            String
     * @param strClientFileName
     *            String
     */
    private void fileNameContainsVehModelName(String strCFRPath,
            String strClientFileName) {
        try {
            // Reads the whole downloaded file. An empty file stores nothing, and a read error is
            // only logged.
            byte[] data = Files.readAllBytes(new File(strCFRPath, strClientFileName)
                    .toPath());
            if (data.length > 0) {
                downloadVehicleFile(data);
            }

        } catch (IOException e) {
            LOG.error("++++ Unable to convert file content to byte ++++ :", e);
        }

    }

    /**
     * Handling the Download Exception. This method is used for handling device
     * exception
     *
     *
     * @return boolean value
     */
    private boolean handleDownloadException() {

        // A true popup answer means retry: the device is disconnected, the file list is cleared,
        // and the connection is prepared again.
        if (checkForDeviceConnectionAndRetrieveFiles()) {
            LOG.info("Retrying for device connection");
            File recordingDir = CommandUtil
                    .invokeCommand(new GetRecordingWorkingDirectory());
            String cfrDataDirectory = recordingDir.getPath();

            LOG.trace("Deleting partially downloaded files from the device from the directory "
                    +
                    cfrDataDirectory);
            busyScreen.showBusyScreen(
                    Translator.getMessage("cfr.title"),
                    Translator.getMessage("fastdownloader.waiting"));

            deviceObject.disconnect();
            clientInfoItems.clear();
            // After reconnecting, leftover files from the partial download are removed. If
            // preparation fails, the popup is shown again, recursing until the user exits or the
            // device connects.
            if (deviceObject.prepareDeviceConnection()) {
                removeUnWantedFiles(cfrDataDirectory, false);
                return true;
            }
            else {
                return handleDownloadException();
            }

        }

        // The user chose exit, so the application is stopped and false tells callers not to retry.
        LOG.info("closing the application");
        getComplexToolApplication().stopApplication();
        return false;
    }

    /**
     * This method is used for storing the vehicle file for a particular VIN
     * unless the vehicle folder already has one.
     *
     *
     * @param data
     *            Byte data
     */
    private void downloadVehicleFile(byte[] data) {

        // The stored file would be <VIN>_<language>_<country>.json under the data/vehicle folder
        // of the installation. If that file exists the download is skipped; otherwise the bytes
        // are saved as a vehicle file for the VIN.
        String installationDir = CommandUtil.invokeCommand(new RequestInstallationDirectory());
        File vehicleDir = new File(installationDir, VEHICLE_DIR_PATH);

        if (downloadedFileVin != null) {
            String vehicleFileName = downloadedFileVin + "_" +
                    Translator.getLanguageCode() + "_" + Translator.getCountryCode() + ".json";
            File vehicleFile = new File(vehicleDir, vehicleFileName);
            if (vehicleFile.exists()) {
                // Skipping copying the downloaded vehicle model file
                LOG.info("Vehicle file download is skipped since the data for the same VIN {} already exists in vehicle folder...",
                         downloadedFileVin);
                return;
            } else {
                LOG.info("Vehicle file successfully downloaded to vehicle folder for VIN : {}",
                         downloadedFileVin);
            }
            addVehicleToPreviousVins(data);
        } else {
            // Without a downloaded VIN nothing is stored; only the error is logged.
            LOG.error("CFR : downloadedFileVin is NULL;  Just saving the downloaded vehicle model!!!");
        }

    }

    /**
     *
     * Converting Recording time values into cfr Recording Files
     *
     * @param cfrDataDirectory
     *            String cfrDataDirectory
     * @param isTest Boolean value
     * @throws DeviceException
     */
    public boolean convertCFRRecordingIntoCRecFile(String cfrDataDirectory, boolean isTest)
            throws DeviceException {

        busyScreen.updateBusyScreen(Translator.getMessage("cfr.title"),
                Translator.getMessage("downloads.title"));
        File directory = new File(cfrDataDirectory);

        // Counts the config and metadata files. Outside test mode, fewer than two means the
        // download was incomplete, so the files are deleted and the upload restarted once; a null
        // listing skips this check.
        File[] matchingFiles = directory.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(CJSON_FILE) ||
                        name.endsWith(CSAV_FILE);
            }
        });

        if (!bTest && matchingFiles != null && matchingFiles.length < 2) {
            retryDownloadProcess(directory);
            return false;
        }

        File[] recordingFiles = CFRUploadImplHelper.getCFRRecordingDatFiles(cfrDataDirectory);
        if (recordingFiles.length == 0) {
            LOG.debug("There was no .dat files in the directory");
            return false;
        }

        long start = System.currentTimeMillis();
        // Each .dat gets its own converter thread, all running at once. Each converter is given
        // the renamed .csav (the base plus 0 and .csav) and the device's own .csav name.
        for (File recordDatFile : recordingFiles) {
            CFRUploadConvertHelper cfrUploadConvertHelper = new CFRUploadConvertHelper(
                    recordDatFile,
                    cfrDataDirectory, strCsavFileName + "0" + CSAV_FILE,
                    strDeviceCSavFileName,
                    this);
            cfrUploadConvertHelper.start();
            cfrThreadsList.add(cfrUploadConvertHelper.getThread());
        }
        // Blocks until every converter thread has ended before the results are checked.
        checkCfrConvertInProcess();

        LOG.info("Total time taken to convert all dat files into crec files: {} ",
                 System.currentTimeMillis() - start);

        File[] crecFiles = CFRUploadImplHelper.getCRECFiles(cfrDataDirectory);

        // An empty .crec counts as a failed conversion and triggers the same one-time restart of
        // the whole download.
        for (File crecFile : crecFiles) {
            if (crecFile.length() == 0) {
                File cfrDir = new File(cfrDataDirectory);
                retryDownloadProcess(cfrDir);
                LOG.error("zero size crec files generated");
                return false;
            }
        }
        // Next, the upload event and vehicle files are stored and archive info is built with the
        // current vehicle's VIN. Leftovers are then removed unless isTest is set.
        saveVehicleInfoFile(recordingFiles);
        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        addRecordingInfo(vehicleData.getVehicle().getVin(), recordingFiles);
        removeUnWantedFiles(cfrDataDirectory, isTest);

        return true;
    }

    /**
     * Checks Retry Download process if All the cjson files are not retrieved
     * from pendant device
     *
     * @param directory
     *
     * @throws DeviceException
     */
    private void retryDownloadProcess(
            File directory) throws DeviceException {
        // retry download
        deleteFilesInDirectory(directory);
        // Deletes the .dat, summary and vehicle model files first. Then it either restarts
        // processCFRUpload once with a new empty file list or, if the retry is used up, shows the
        // retry failure popup.
        if (retryDownload) {
            retryDownload = false;
            clientInfoItems = new ArrayList<ClientInfoItem>();
            processCFRUpload();
        }
        else {
            showRetryFailPopup();
        }
    }

    /**
     *
     * Delete the Files in the Directory
     *
     * @param cfrDir
     */
    @SuppressFBWarnings("NP_NULL_ON_SOME_PATH_FROM_RETURN_VALUE")
    private void deleteFilesInDirectory(File cfrDir) {
        // Only names accepted by canDeleteFile are deleted, and a delete error is logged per file.
        if (cfrDir != null && cfrDir.listFiles() != null) {
            for (File file : cfrDir.listFiles()) {
                if (file != null && canDeleteFile(file)) {
                    try {
                        Files.deleteIfExists(Paths.get(file.getPath()));
                    }
                    catch (IOException e) {
                        LOG.error("REC0 files not deleted : ", e);
                    }
                }
            }
        }
    }

    /**
     * This method used to check whether to wait for conversion to complete or
     * not. This uses Thread fucntion.
     *
     *
     */
    private void checkCfrConvertInProcess() {

        cfrThreadsList = getCfrThreadsList();
        // Scans for the first live thread, sleeps one second and scans again; the loop ends on a
        // scan that finds no live thread. An empty list skips the loop, and null entries are
        // ignored.
        boolean allThreadsNotCompleted = !cfrThreadsList.isEmpty();
        while (allThreadsNotCompleted) { // if any of the threads is alive, wait

            allThreadsNotCompleted = false;
            for (Thread cfrThread : cfrThreadsList) {
                if ((cfrThread != null) && cfrThread.isAlive()) {
                    allThreadsNotCompleted = true;
                    delayProcess();
                    break;
                }
            }
        }
    }

    /**
     *
     * Removes unwanted files from the directory where the files put. Client
     * information path provided by application framework.
     *
     * @param recordingsDirectory
     *            String directory
     * @param isTest
     *            Boolean
     */
    public void removeUnWantedFiles(String recordingsDirectory, boolean isTest) {

        // Deletes only names that removeFile matches. In test mode, or when the folder cannot be
        // listed, nothing is deleted.
        File folder = new File(recordingsDirectory);
        File[] files = folder.listFiles();
        // Loop through all of the files
        if (files != null && !isTest) {
            for (File file : files) {
                removeFile(file);
            }
        }
    }

    /**
     *
     * Saving vehicle info files
     *
     * @param files
     */
    private void saveVehicleInfoFile(File[] files)
    {
        // Create object of CFRUploadResultType
        CFRUploadResultType cfrUploadResultType = idsToolsFactory.createCFRUploadResultType();
        // Create current instance of GregorianCalendar for setting current Time
        // in the XMLGregorianCalendar object
        GregorianCalendar calendar = new GregorianCalendar();
        // Set current time to XMLGregorianCalendar object
        cfrUploadResultType.setTimestamp(dataTypeFactory.newXMLGregorianCalendar(calendar));

        // One category per recording: the .dat name before '.dat' plus .cjson, prefixed by the
        // translated recording label. For example, VIN_t_REC1.dat gives VIN_t_REC1.cjson.
        for (File recordDatFile : files)
        {
            String[] recordingName = recordDatFile.getName().split(".dat");
            final String recordingNamejson = recordingName[0] + ".cjson";
            cfrUploadResultType.getCFRCategory().add(Translator.getMessage("eventViewer.sessions.event.tools.recording") + ": "
                    + recordingNamejson);
        }

        try
        {
            // Clear the old contents and add the new ones
            idsTools.getContents().clear();
            // The container was cleared first, so only this upload's result is in the event.
            // Storing runs asynchronously, and a SessionException is only logged.
            idsTools.getContents().add(idsToolsFactory.createCFRUpload(cfrUploadResultType));
            Application application = getApplication();

            Event event = new EventBuilder().setContent(idsTools).setApplicationId(application.getProcUid())
                    .createEvent();
            LOG.info("application ID for CFRUpload" + application);
            CommandUtil.invokeCommandAsync(new StoreEvent(event));

        }
        catch (SessionException e)
        {
            LOG.error("SessionException when trying to store an event", e);

        }
        // Store the list of recordings as a vehicle file

        VehicleFileId vFileId = new VehicleFileId(new java.sql.Date(System.currentTimeMillis()),
                VehicleFileType.REC_META, ToolType.CFR);
        // A REC_META vehicle file records the upload. Its description lists the .dat names one per
        // line, and its content is the bytes of the file id's own file name.
        VehicleFile vFile = new VehicleFile(vFileId);
        Map<VehicleFile, InputStream> vMap = new HashMap<VehicleFile, InputStream>();
        StringBuilder sb = new StringBuilder();

        // create string with names of the recordings
        for (File recordDatFile : files)
        {
            sb.append(recordDatFile.getName() + '\n');
        }

        vFile.setDescription(sb.toString());
        vMap.put(vFile, new ByteArrayInputStream(vFileId.getFileName().getBytes(StandardCharsets.UTF_8)));
        CommandUtil.invokeCommand(new SaveVehicleFiles(vMap));

    }

    /**
     * This Method is used for Adding vehicle file to previous vins and storing
     * them to vehicle folder(Start-Up).
     *
     * @param data
     *            byte[]
     */
    private void addVehicleToPreviousVins(byte[] data) {
        // Stored as a REC_VEHICLE file keyed by the downloaded VIN, with the raw model bytes as
        // its content.
        VehicleFileId vFileId = new VehicleFileId(downloadedFileVin,
                new java.sql.Date(System.currentTimeMillis()), VehicleFileType.REC_VEHICLE,
                ToolType.CFR);
        VehicleFile vFile = new VehicleFile(vFileId);
        Map<VehicleFile, InputStream> vMap = new HashMap<VehicleFile, InputStream>();
        InputStream inputStream = new ByteArrayInputStream(data);
        vMap.put(vFile, inputStream);
        CommandUtil.invokeCommand(new SaveVehicleFiles(vMap));

    }

    /**
     *
     * Stop application process and save the archive recordings.
     *
     */
    public void stopApp() {
        // Disconnecting and nulling the wrapper also signals verifyRetrievedFiles to abort;
        // createDeviceCommsObject builds a new one on the next start.
        if (deviceObject != null) {
            deviceObject.disconnect();
            deviceObject = null;
        }

        // When the property is nonzero, the archiving popup receives the archive info built by
        // addRecordingInfo.
        boolean useFileManager = PropertyManager.getIntProperty(
                "use.playback.file.manager", 0) != 0;

        if (useFileManager) {
            CommandUtil.invokeCommand(new ArchivingPopupCommand(
                    archiveRecordingInfo, ToolType.CFR));
        }
        // The command receivers are removed and the playback screen is told the upload is closed;
        // startCFR removes the tool change and playback listeners.
        deRegisterCommandReceiver();
        PlaybackFileManagerEvent.setIsHamburgerMenu(false);
        DlPlaybackScreenImpl.isCFRUploadClosed(true);
    }

    /**
     * Return the thread list that keeps track of all the crec posting threads.
     *
     * @return List
     */
    private List<Thread> getCfrThreadsList() {
        return cfrThreadsList;
    }

    /**
     * Generate delay of periods of time. Used to ensure no threads processed
     * simultaneously.
     */
    private void delayProcess() {
        try {
            // One second between polls of the converter threads; an interruption is logged and
            // that wait ends early.
            Thread.sleep(1000);
        }
        catch (InterruptedException e) {
            LOG.info("DelayProcess", e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public Converter<?> getConverter(Signal signal) {
        Converter<?> converter = null;
        // A unit the user chose for the signal gives a unit converter; otherwise the default
        // converter is created. Any failure is logged and null is returned.
        final Unit cachedUnit = Common.getUserUnit(signal, getApplication());
        try {
            if (cachedUnit != null) {
                converter = getCommsService().createUnitConverter(signal, cachedUnit);
            }
            else {
                converter = getCommsService().createConverter(signal);

            }
        }
        catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
        return converter;
    }

    /**
     * This method is used for refreshing playback tab.
     */
    public void refreshPlaybackTab() {

        RefreshPlaybackTabCommand refreshTabCommand = new RefreshPlaybackTabCommand();
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

        // Without a command invoker nothing happens. The refresh runs asynchronously, and failures
        // are only logged.
        if (commandInvoker != null) {
        	try {
                commandInvoker.invokeAsync(refreshTabCommand, new RequestOriginator<Void>() {

                    /**
                     * {@inheritDoc}
                     */
                    public void onCommandExecutionSuccess(Void result) {
                    }

                    /**
                     * {@inheritDoc}
                     */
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
     * This method is used for getting vin of current vehicle.
     */
    public void getVin() {
        // Sets the vin field from the current vehicle before recording names are matched against
        // it.
        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        Vin vinVD = vehicleData.getVehicle().getVin();
        vin = vinVD.getVin();
    }

    /**
     * This method is used for checking recordings in meta data and start the
     * playback(If any recordings exist in crec recording folder or else it will
     * start the CFR upload)
     */
    public void checkPlaybackStatus() {
        LOG.info("Start playback before anything else");
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Check for saved Recordings to start Playback");
        // This directory must be created when the application is installed
        File recordingDir = CommandUtil
                .invokeCommand(new GetRecordingWorkingDirectory());
        File recordingArchiveDir = CommandUtil
                .invokeCommand(new GetRecordingArchiveWorkingDirectory());
        // The result is not returned; showCFRPlayback goes on to the upload whether or not
        // playback started.
        boolean openPlayback = false;
        File[] retFiles = recordingDir.listFiles();

        // Local recordings are checked first and may start playback; archived ones are checked
        // only if none were found locally.
        if (retFiles != null && retFiles.length > 0) {
            openPlayback = checkRecordings(recordingDir);
        }

        File[] retArchFiles = recordingArchiveDir.listFiles();

        // No local recordings found, look in the archive
        if (!openPlayback && recordingArchiveDir.exists() &&
                retArchFiles != null && retArchFiles.length > 0) {
            checkRecordingArchieveDirPath(recordingArchiveDir);
        }
    }

    /**
     *
     * Verify the Recording Archive Directory Path
     *
     * @param recordingArchiveDir
     */
    private void checkRecordingArchieveDirPath(File recordingArchiveDir) {
        int archivedRecordingCounter = 0;
        int deletedArchivedRecordingCounter = 0;
        LOG.info("Looking for archived recordings");
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Looking for archived recordings.");
        File[] recordingArchiveDirPaths = recordingArchiveDir.listFiles();
        // Outside the generic toolbox, only paths containing the current VIN count.
        if (!RecordingMetadataHelper.isGenericToolBoxActivated()) {
            getVin();
        }
        boolean foundArchiveRecordings = false;
        boolean foundDeletedArchiveRecordings = false;
        if (recordingArchiveDirPaths != null) {
            for (File archivePath : recordingArchiveDirPaths) {

                // A .crec is an active archived recording and a .crec_ a deleted one. With the
                // generic toolbox active, any VIN matches.
                if ((RecordingMetadataHelper.isGenericToolBoxActivated() || archivePath
                        .toString().contains(vin)) &&
                               archivePath.toString().endsWith(".crec")) {
                    foundArchiveRecordings = true;
                    archivedRecordingCounter++;
                }
                else if ((RecordingMetadataHelper.isGenericToolBoxActivated() || archivePath
                        .toString().contains(vin)) &&
                             archivePath.toString().endsWith(".crec_")) {
                    foundDeletedArchiveRecordings = true;
                    deletedArchivedRecordingCounter++;
                }
            }
        }
        findArchieveRecordings(archivedRecordingCounter, deletedArchivedRecordingCounter,
                foundArchiveRecordings, foundDeletedArchiveRecordings);
    }

    /**
     * Used for looking for recordings in the archive directory.
     *
     * @param archivedRecordingCounter
     *            Counter value
     * @param deletedArchivedRecordingCounter
     *            Counter value
     * @param foundArchiveRecordings
     *            Boolean value
     * @param foundDeletedArchiveRecordings
     *            Boolean value
     */
    private void findArchieveRecordings(
            int archivedRecordingCounter,
            int deletedArchivedRecordingCounter,
            boolean foundArchiveRecordings,
            boolean foundDeletedArchiveRecordings) {
        // Either kind of archived recording starts playback; active ones take precedence only in
        // what is logged.
        if (foundArchiveRecordings || foundDeletedArchiveRecordings) {
            if (foundArchiveRecordings) {
                AuthorLogUtil.createAuthorLogInfo(getApplication(),
                        "Archived Recordings found.");
                AuthorLogUtil.createAuthorLogInfo(getApplication(),
                        "Number of  Existing Archive Recordings : "
                                + archivedRecordingCounter);
                AuthorLogUtil.createAuthorLogInfo(getApplication(), "Starting playback tab.");
                LOG.info("Number of  Existing Archive Recordings : "
                        + archivedRecordingCounter);

            }
            else {
                AuthorLogUtil.createAuthorLogInfo(getApplication(),
                        "Deleted Archived Recordings found.");
                AuthorLogUtil.createAuthorLogInfo(getApplication(),
                        "Number of Deleted Archive Recordings : "
                                + deletedArchivedRecordingCounter);
                AuthorLogUtil.createAuthorLogInfo(getApplication(), "Starting playback tab.");
                LOG.info("Number of  deleted Archive Recordings : "
                        + deletedArchivedRecordingCounter);
            }
            startPlayback();
        }
    }

    /**
     * Checks for the Recordings
     *
     * @param recordingDir
     *            Recording Directory
     * @return bollean value
     */
    private boolean checkRecordings(File recordingDir) {

        File[] paths = recordingDir.listFiles();
        boolean openPlayback = false;
        boolean foundRecordings = false;
        boolean foundDeletedRecordings = false;
        int deletedRecordingCounter = 0;
        LOG.info("Looking for recordings");
        AuthorLogUtil.createAuthorLogInfo(getApplication(),
                "Looking for local saved recordings.");
        if (!RecordingMetadataHelper.isGenericToolBoxActivated()) {
            getVin();
        }
        if (paths != null) {
            for (File path : paths) {
                // Same matching as the archive scan. Each active recording raises counter, which
                // later seeds the download numbering, and part of its name is stored.
                if ((RecordingMetadataHelper.isGenericToolBoxActivated() || path
                        .toString().contains(vin)) && path.toString().endsWith(".crec")) {
                    foundRecordings = true;
                    counter++;
                    final String recordFilePath = path.toString();
                    // Keeps the text from ten characters after the last 'recording' in the path up
                    // to the first 'REC'. With a folder named recording,
                    // .../recording/VIN_t_REC1.crec gives VIN_t_.
                    currentRecordings
                            .add(recordFilePath.substring(
                                    recordFilePath.lastIndexOf("recording") + 10,
                                    recordFilePath.indexOf("REC")));
                }
                else if ((RecordingMetadataHelper.isGenericToolBoxActivated() || path
                        .toString().contains(vin)) &&
                             path.toString().endsWith(".crec_")) {
                    foundDeletedRecordings = true;
                    deletedRecordingCounter++;
                }
            }
        }
        openPlayback = checkRecordingsFoundOrNot(foundRecordings, foundDeletedRecordings,
                deletedRecordingCounter);
        // Simulation mode cleanup runs only when playback was opened.
        deleteFileInSimulationMode(paths, openPlayback);
        return openPlayback;
    }

    /**
     *
     * This Method is used for deleting the File in simulation mode
     *
     * @param paths
     * @param openPlayback
     */
    private void deleteFileInSimulationMode(File[] paths, boolean openPlayback) {
        // openPlayback is true only after a match, so paths is not null here. In fake connection
        // mode the .dat files are deleted, with errors logged per file.
        if (openPlayback && Common.checkFakeConnection()) {
            LOG.info("Deleting .dat file when import recordings From FM in Simulation mode..");
            for (File file : paths) {
                String name = file.getName();
                if (name.endsWith(CDAT_FILE)) {
                    try {
                        Files.deleteIfExists(Paths.get(file.getPath()));
                    }
                    catch (IOException e) {
                        LOG.error(".dat files not deleted : ", e);
                    }
                }
            }
        }
    }

    /**
     *
     * Starts the playback if existing or deleted recordings were found
     *
     * @param foundRecordings
     * @param foundDeletedRecordings
     * @param deletedRecordingCounter
     * @return true if the playback tab was opened
     */
    private boolean checkRecordingsFoundOrNot(boolean foundRecordings, boolean foundDeletedRecordings,
            int deletedRecordingCounter) {
        boolean openPlaybackTab = false;
        // Either kind starts playback and returns true. The log reports the active count if there
        // is one, otherwise the deleted count.
        if (foundRecordings || foundDeletedRecordings) {
            if (foundRecordings) {
                AuthorLogUtil.createAuthorLogInfo(getApplication(), "Existing Recordings found.");
                AuthorLogUtil.createAuthorLogInfo(getApplication(),
                        "Number of Existing  Recordings : " + counter);
                AuthorLogUtil.createAuthorLogInfo(getApplication(), "Starting playback tab.");
                LOG.info("Number of Existing Recordings : " + counter);
            }
            else {
                AuthorLogUtil.createAuthorLogInfo(getApplication(), "Deleted Recordings found.");
                AuthorLogUtil.createAuthorLogInfo(getApplication(),
                        "Number of Deleted  Recordings : " + deletedRecordingCounter);
                AuthorLogUtil.createAuthorLogInfo(getApplication(), "Starting playback tab.");
                LOG.info("Number of deleted Recordings : " + deletedRecordingCounter);
            }
            startPlayback();
            openPlaybackTab = true;
        }
        return openPlaybackTab;
    }

    /**
     * {@inheritDoc}
     */
    public ServiceProcessor getRetrieveService() {
        // Looked up once from the service helper and cached.
        if (serviceProcessor == null) {
            serviceProcessor = ServiceHelper.getService(ServiceProcessor.class);
        }
        return serviceProcessor;
    }

    /**
     * This method is used for deleting the files in the directory.
     *
     * @param file
     *            File Object
     */
    private void removeFile(File file) {
        // Deletes ttxt and .cveh files, the REC0 .csav and .cjson copies, files with the fixed
        // prefix in the code that end in .cinfo or .cjson, and any name containing vehicle_model.
        // Other files, such as .crec and .dat, are kept.
        if (file.getName().endsWith("ttxt")
                || file.getName().endsWith(".cveh")
                || file.getName().endsWith("REC0.csav")
                || file.getName().endsWith("REC0.cjson")
                ||
                (file.getName().startsWith("XXXXXXXXXXXXXXXXX") && (file.getName().endsWith(
                ".cinfo") || file.getName().endsWith(CJSON_FILE)))
                || file.getName().contains(VEHICLE_MODEL_FILENAME)) {
            try {
                Files.deleteIfExists(Paths.get(file.getPath()));
            }
            catch (IOException e) {
                LOG.error("REC0 files not deleted : ", e);
            }
        }
    }

    /**
     * This method is used for adding recording files to ArchiveRecordingInfo
     *
     * @param vin
     *            Vehicle Information
     * @param recordingFiles
     *            Recording files
     */
    private void addRecordingInfo(Vin vin, File[] recordingFiles) {
        File recordingDir = CommandUtil
                .invokeCommand(new GetRecordingWorkingDirectory());
        final String recordingFolder = recordingDir.getPath();
        List<File> recordingFilesArch = new ArrayList<File>();

        for (File recordingFile : recordingFiles) {
            // For each .dat, the base name before the first dot gives four sibling paths in the
            // working directory: .cjson, .csav, .crec and .cdtc. This list and the VIN form the
            // archive info that stopApp passes to the archiving popup.
            final String recordingFileName = recordingFile.getName().substring(0,
                    recordingFile.getName().indexOf('.'));
            File metaDataFile = new File(recordingFolder + "/" + recordingFileName
                    + ".cjson");
            File configFile = new File(recordingFolder + "/" + recordingFileName
                    + ".csav");
            File recFile = new File(recordingFolder + "/" + recordingFileName
                    + ".crec");
            File dtcFile = new File(recordingFolder + "/" + recordingFileName
                    + ".cdtc");
            recordingFilesArch.add(metaDataFile);
            recordingFilesArch.add(configFile);
            recordingFilesArch.add(recFile);
            recordingFilesArch.add(dtcFile);
        }
        archiveRecordingInfo = new ArchiveRecordingInfo(vin.getVin(), "", recordingFilesArch);
    }

    /**
     * This method archive the recordings to file manager.
     *
     * @param recordingInfo
     *            archived recording information
     */
    public void archiveRecordings(ArchiveRecordingInfo recordingInfo) {
        CommandUtil.invokeCommand(new SaveRecordingArchiveMetadata(archiveRecordingInfo));
    }

    /**
     * This Method register the Archiving Receiver.
     */
    private void registerCommandReceiver() {
        // Registers this instance for the three receiver types, then the playback listener;
        // deRegisterCommandReceiver undoes only the three receivers.
        CommandUtil.registerReceiver(ArchivingReceiver.class, this);
        CommandUtil.registerReceiver(DtcDescriptionMMLCommandReceiver.class, this);
        CommandUtil.registerReceiver(SpecBasedProcessCommandReceiver.class, this);
        registerPlaybackChangeListener();
    }

    /**
     * This Method Deregister the Archiving Receiver.
     */
    private void deRegisterCommandReceiver() {
        CommandUtil.deregisterReceiver(ArchivingReceiver.class);
        CommandUtil.deregisterReceiver(DtcDescriptionMMLCommandReceiver.class);
        CommandUtil.deregisterReceiver(SpecBasedProcessCommandReceiver.class);
    }

    /**
     * This Method is used to Check whether the connection status is true or
     * false and starting the preparation process of CFR Uploading for prepare
     * the device.
     *
     * @return boolean value
     */
    private boolean isDeviceConnected() {
        // Latches isDevicePrepared on success. On failure the busy screen is closed and a device
        // popup runs synchronously on the display thread.
        if (deviceObject.checkDeviceConnection()) {
            AuthorLogUtil.createAuthorLogInfo(getApplication(),
                    "Device is connected and prepared to upload");
            isDevicePrepared = true;
        }
        else {
            busyScreen.closeBusyScreen();
            DisplayUtils.syncExec(new Runnable() {

                public void run() {
                    final String deviceConnected = System.getProperty(
                            "selected.device.start");
                    // Retry is offered only when the system property selected.device.start is set.
                    boolean retryButtonEnable = (deviceConnected != null) ? true : false;

                    // Test mode counts as connected without a popup.
                    if (bTest) {
                        isDevicePrepared = true;
                    }
                    else {
                        DeviceNotConnectedPopUp devicePopup = new DeviceNotConnectedPopUp(
                                retryButtonEnable);
                        devicePopup
                                .setListener(new DeviceNotConnectedPopUp.UserActionListener() {

                                    public void onResult(DeviceNotConnectedPopUp.Result userAction)
                                    {
                                        // Retry closes the popup and checks again, which may open
                                        // a new popup. Opening the device explorer only sets the
                                        // flag that isDevicePrepared polls on.
                                        if (retryButtonEnable && userAction
                                                == DeviceNotConnectedPopUp.Result.RETRY) {
                                            devicePopup.dispose();
                                            isDeviceConnected();
                                        }
                                        else if (userAction == DeviceNotConnectedPopUp.Result.OPEN_DEVICE_EXPLORER)
                                        {
                                            isDeviceExplorerOpen = true;
                                        }
                                    }
                                });

                        devicePopup.doModal();
                    }
                }

            });
        }
        // Returns the latched flag, so it still reads false if the user closed the popup without a
        // successful retry.
        return isDevicePrepared;
    }

    /**
     * Marks the cfr summary file as uploaded and writes it back to the device.
     */
    private void handleCFRSummaryFile() {

        final File recordingDir = CommandUtil
                .invokeCommand(new GetRecordingWorkingDirectory()).getAbsoluteFile();
        // The listing is taken before the rewrite and is used at the end to delete every .sum
        // file.
        File[] looksum = recordingDir.listFiles();

        final String cfrDataDirectory = recordingDir.getPath();
        String line = null;

        try {
            Reader fileReader = new InputStreamReader(new FileInputStream(cfrDataDirectory +
                    File.separator + CFR_SUM), StandardCharsets.UTF_8);
            BufferedReader bufferReader = new BufferedReader(fileReader);
            List<String> lines = new ArrayList<String>();
            try {
                while ((line = bufferReader.readLine()) != null) {
                    String newLine = line;
                    // Any line containing 'Uploaded = 0' is replaced whole by 'Uploaded = 1'. For
                    // example, 'Uploaded = 0 ' becomes 'Uploaded = 1', and other lines are kept.
                    if (line.contains("Uploaded = 0")) {
                        newLine = "Uploaded = 1";
                    }
                    lines.add(newLine);
                }
            } finally {
                bufferReader.close();
            }

            // The file is rewritten with \n line ends and then sent back to the device. A missing
            // or unreadable summary skips both steps and is only logged.
            Writer fileWriter = new OutputStreamWriter(new FileOutputStream(cfrDataDirectory + File.separator
                    + CFR_SUM), StandardCharsets.UTF_8);

            try {
                for (String s : lines) {
                    fileWriter.write(s);
                    fileWriter.write("\n");

                }

            } finally {
                fileWriter.close();
            }
            // uploading the updated cfr summary file into the device
            deviceObject.writeFileToDevice(cfrDataDirectory, CFR_SUM);

        }
        catch (IOException e) {
            LOG.error("Error reading file: " + cfrDataDirectory, e);
        }


        // Local .sum files are deleted whether or not the rewrite succeeded.
        if (looksum != null) {
            for (File sum : looksum) {
                if (sum.toString().endsWith(".sum")) {
                    try {
                        Files.deleteIfExists(Paths.get(sum.getPath()));
                    }
                    catch (IOException e) {
                        LOG.error("REC0 files not deleted : ", e);
                    }
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public PlaybackFileManagerEvent getAutoLoadPlaybackFile() {
        return autoLoadPlaybackFileEvent;
    }

    /**
     * {@inheritDoc}
     */
    public void setAutoLoadPlaybackFile(PlaybackFileManagerEvent fileMgrEvent) {
        autoLoadPlaybackFileEvent = fileMgrEvent;
    }

    /**
     *
     * This method used to delete only dat file, CFR summary
     * file and vehicle model file.
     *
     * @param file
     *            File value
     * @return File can or cannot delete value
     */
    private Boolean canDeleteFile(File file) {
        // Accepts non-blank names that end in .dat or the summary name, or that contain
        // vehicle_model. Config, metadata and .crec files do not match.
        return StringUtils.isNotBlank(file.getName())
                && (file.getName().endsWith(CDAT_FILE)
                || file.getName().endsWith(CFR_SUM) ||
                file.getName().contains(VEHICLE_MODEL_FILENAME));

    }

    /*
     * Register for tool change notification
     **/
    private void registerToolChangeListener() {
        // Registration is skipped without a command invoker, and a failure is only logged.
        try {
            final CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null) {
                // Register for CFR COMMAND
                cmdInvoker.invoke(new RegisterToolChangeListener(this));
            }
        }
        catch (CommandInvokerException e) {
            LOG.error("Failed to call RegisterToolChangeListener!", e);
        }
    }

    /*
     * Deregister for tool change notification
     **/
    private void deregisterToolChangeListener() {
        try {
            final CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null) {
                // Deregister for CFR COMMAND
                cmdInvoker.invoke(new DeregisterToolChangeListener(this));
            }
        }
        catch (CommandInvokerException e) {
            LOG.error("Failed to call DeregisterToolChangeListener!", e);
        }
    }

    /**
     * Interface method implemented
     *
     * @param strTool
     *            String belonging to ToolChangeListener interface, called by
     *            the framework.
     */
    public void toolReleaseResourceNotification(String strTool) {
        // Reacts only to the tool id in the code, compared case-insensitively: the screen capture
        // file name is cleared and the baton listener is marked lock-free.
        if (strTool.compareToIgnoreCase("G1847349") == 0) {
            LOG.info("Calling global clean up for :" + strTool);
            final ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener
                    .getInstance(getApplication().getProcUid());
            ScreenCapture.setFileName(null);
            applicationBatonListener.setLockFreeStatus(true);
            LOG.info("Successfully cleaned resources for the tool " + strTool);
        }
    }

    /**
     * Interface method implemented.
     *
     * @param strTool
     *            String belonging to ToolChangeListener interface, called by
     *            the framework.
     */
    public void toolChangeNotification(String strTool) {
        if (strTool.compareToIgnoreCase("G1847349") == 0) {
            // For the same tool id, marks CFR as running and resets the playback screen's loaded
            // flag so a recording can be loaded again.
            DetermineHmiRDStrategy.setCFRRunning(true);
            if (DataLoggerApplicationView.getSingleton(true) != null && DataLoggerApplicationView
                    .getSingleton(true).getPlayBackScreen() != null) {
                DataLoggerApplicationView.getSingleton(true).getPlayBackScreen()
                        .setRecordLoadedFlag(false);
            }

            final CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            BatonOwner batonOwner = cmdInvoker.invoke(new GetBatonOwner());

            // If that tool id already owns the baton, nothing more is done.
            if ((batonOwner != null) && (batonOwner.getApplication() != null) &&
                    batonOwner.getApplication().getProcUid().equalsIgnoreCase("G1847349")) {
                return;
            }

            final ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener
                    .getInstance(getApplication().getProcUid());
            // Otherwise the baton must be acquired. On failure the listener is marked lock-free
            // and the notification ends.
            if (!BatonManager.acquireApplicationBaton(getApplication(), false,
                    applicationBatonListener)) {
                applicationBatonListener.setLockFreeStatus(true);
                return;
            }
            // The CFR flags are set in the three view and strategy classes, a pending unit change
            // is applied, and the playback recordings are reloaded.
            DataLoggerApplicationView.setCfrFlag(true);
            DetermineNewHmiRDStrategy.setCfrFlag(true);
            DetermineHmiRDStrategy.setCfrFlag(true);
            if (DataLoggerApplicationView.getSingleton(true).getPlayBackScreen()
                    .isUnitChangeEnabled()) {
                DataLoggerApplicationView.getSingleton(true).getPlayBackScreen()
                        .unitChangeNotification();

            }
            loadPlaybackRecordings();

            // In fake connection mode the method returns before the debug log.
            if (Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
                return;
            }
        }
        LOG.debug("Tool change notification received.");
    }

    public void loadPlaybackRecordings() {
        DataLoggerApplicationView dlapp = DataLoggerApplicationView.getSingleton(true);
        TabBar tabBar = dlapp.getTabBar();

        // For the CFR playback tab, the playback screen's available recording is loaded when none
        // is loaded yet; other tabs are ignored.
        for (TabItem tabItem : tabBar.getTabItems()) {
            if (tabItem.getTabId().equals("CFR_PLAYBACK_TAB")
                    && !DataLoggerApplicationView.getSingleton(true).getPlayBackScreen()
                            .getRecordLoadedFlag()) {
                RecordingMetaVehicleFile recordingData = DataLoggerApplicationView.getSingleton(
                        true)
                        .getPlayBackScreen().getAvailableRecordingData();
                DataLoggerApplicationView.getSingleton(true).getPlayBackScreen()
                        .loadRecording(recordingData, false);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void broadcastLoadPlayback(PlaybackFileManagerEvent fileMgrEvent) {
        // Only the first recording in the event is checked, and a description containing .cjson
        // marks it as a CFR recording. Before playback exists the event is kept for auto-load;
        // afterwards it is passed to the playback screen.
        if (!fileMgrEvent.getRecordingDataSet().isEmpty())
        {
            RecordingMetaVehicleFile recMetaVeFile = fileMgrEvent.getRecordingDataSet().iterator().next();
            if (recMetaVeFile.getMetaData().getDescription().contains(CJSON_FILE))
            {
                if (playback == null) {
                    setAutoLoadPlaybackFile(fileMgrEvent);
                } else
                {
                    playback.loadRecordingSendFromFileManager(fileMgrEvent);
                }
            }
        }
    }

    /*
     * Register for playback change notification
     **/
    private void registerPlaybackChangeListener() {
        try {
            final CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null) {
                // Register for CFR Playback change COMMAND
                cmdInvoker.invoke(new RegisterPlaybackChangeListener(this));
            }
        }
        catch (CommandInvokerException e) {
            LOG.error("Failed to call RegisterPlaybackChangeListener!", e);
        }
    }

    /*
     * Deregister for playback change notification
     **/
    private void deregisterPlaybackChangeListener() {
        try {
            final CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null) {
                // Deregister for CFR Playback change COMMAND
                cmdInvoker.invoke(new DeregisterPlaybackChangeListener(this));
            }
        }
        catch (CommandInvokerException e) {
            LOG.error("Failed to call DeregisterPlaybackChangeListener!", e);
        }
    }

    // For Junit testing
    /**
     * {@inheritDoc}
     */
    public void setTest(boolean test) {
        // Tests call this before startCFR so that the bTest paths are taken.
        bTest = test;
    }


    /**
     * {@inheritDoc}
     */
    public String dtcDescriptions(String nodeAddress, String parameter) {
        String dtcDescr = "";
        LOG.info("PY String nodeAddres:  " + nodeAddress + " string parameter: " + parameter);

        // The node address is parsed as a decimal int, so non-numeric text throws
        // NumberFormatException. The last module with that address supplies the parameter; no
        // match or an empty value gives '00', and a null address returns an empty string.
        if (nodeAddress != null) {
            int nodeAddressInt = Integer.parseInt(nodeAddress);
            for (Module module : getModuleList()) {
                LOG.info("PY DTC Description:  " + nodeAddressInt);

                if ((module != null) && (nodeAddressInt == module.getNodeAddress())) {
                    dtcDescr = CommonParamUtils.getModuleParameter(module, parameter);
                }
            }
            if (dtcDescr.equals("")) {
                return "00";
            }
        } else {
            return dtcDescr;
        }

        return dtcDescr;
    }

    public SpecExecStrategy getSpecExecStrategy(String specificationName) {
        // A new handler is created on each call; an unknown specification name is logged and null
        // returned.
        SpecHandler specHandler = new SpecHandler(this);

        try {
            return specHandler.getSpecFunctionality(specificationName);
        } catch (IllegalArgumentException e) {
            LOG.error("Invalid specification name: {}", specificationName, e);
        }
        return null;
    }

    @Override
    public void getDTCDescription(SelftestTranslation selftestTranslation, SortModuleTestData sortModuleTestData,
            DTCInfo dtcInfo, String specificationName, String testId, boolean isClearedDtc, boolean isResultData) {
        // Delegates to the strategy for the specification name. The name must be one that
        // getSpecExecStrategy resolves, because its result is used without a null check.
        SpecExecStrategy strategy = getSpecExecStrategy(specificationName);
        strategy.getDTCDescription(selftestTranslation, sortModuleTestData, dtcInfo, specificationName,
                testId, isClearedDtc, isResultData);
    }

    /**
     * Left empty, as are setDtcInfo and setDtcProtocol below.
     */
    @Override
    public void addNewDtcsIntosesionMasterDtcList(FilterDTCDataForClearedStorage filterDTCDataForClearedStorage,
            SortModuleTestData currentDtc, List<DTC> sortClearedModuleTestData) {
        // No changes
    }

    /**
     * Always returns false without reading its arguments.
     */
    @Override
    public Boolean checkDtcsAreCleared(FilterDTCDataForClearedStorage filterDTCDataForClearedStorage,
            SortModuleTestData currentDtc, DTC dtc, boolean isNotPresent) {
        // No changes
        return false;
    }

    @Override
    public void setDtcInfo(SelfTestSessionResults selfTestSessionResults, SortModuleTestData sortModuleTestData,
            ModuleDTCInfo moduleDTCInfo) {
        // No changes
    }

    @Override
    public void setDtcProtocol(SortModuleTestData sortModuleTestData, String protocol) {
        // No changes
    }

    /**
     * Always returns false, whatever the specification and format id.
     */
    @Override
    public Boolean isDtcFormat04(String specificationName, String dtcFormatId) {
        // No changes
        return false;
    }

}
