/*
 * Manages one held Device for the CFR tool. It prepares or reuses the connection and reconnects
 * whenever the CFR connection status reads zero. It chooses one of three application names from
 * the device's module type. The install checks fill the vciApp and pcApp (or app) fields, and the
 * version comparison, autostart, start, stop and reinstall calls reuse them instead of looking the
 * application up again. File transfer runs on the same device: writing client files, listing and
 * deleting recordings, reading client info and downloading results. When fakeConnection is set,
 * many of the checks and operations return true at once without touching hardware.
 */
package com.melbevan.fdt.application.cfr.tools.comms;

import com.melbevan.fdt.application.cfr.CFRImpl;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.popups.DeviceNotConnectedPopUp;
import com.melbevan.fdt.services.deviceselection.vcmii.VcmiiDeviceConnectionResult;
import com.melbevan.fdt.services.vcmii.AppPcItem;
import com.melbevan.fdt.services.vcmii.AppPcItem3;
import com.melbevan.fdt.services.vcmii.AppVciItem;
import com.melbevan.fdt.services.vcmii.AppVciItem2;
import com.melbevan.fdt.services.vcmii.ClientAccessItem;
import com.melbevan.fdt.services.vcmii.ClientInfoItem;
import com.melbevan.fdt.services.vcmii.core.ApiCallException;
import com.melbevan.fdt.services.vcmii.core.ErrorDecoder;
import com.melbevan.fdt.services.vcmii.device.Device;
import com.melbevan.fdt.services.vcmii.device.DeviceException;
import com.melbevan.fdt.services.vcmii.device.UpdateDeviceException;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***********************************************************************************************************************
 * Communications service implementation between the application and Device
 **********************************************************************************************************************/

public class DeviceComms extends CommsServicesReadPCM {

    private final static Logger LOG = LoggerFactory.getLogger(DeviceComms.class);
    /**
     * Created by each constructor and never cleared afterwards. It supplies new Device instances,
     * the installed-on-PC lookups and the connection result.
     */
    private CfrDeviceManager cfrDeviceManager = null;
    /**
     * Null until prepareDeviceConnection, checkDeviceConnection or setVciDevice supplies a device.
     * prepareDeviceConnection sets it back to null when the status query throws, and can replace
     * it with a fresh device from the manager.
     */
    private Device vciDevice = null;

    /**
     * Set only by isApplicationInstalledOnPc for module types other than 32 and 46.
     * isLatestAppOnDevice compares its version, and updateVcmmAndVcm2 checks it to decide whether
     * an uninstall comes first.
     */
    private AppPcItem pcApp;
    /**
     * Cached result of getApplication for the chosen name. Once it is non-null, autostart, start
     * and stop skip the lookup. isApplicationInstallStateOnVCI overwrites it on each call and
     * leaves it null on failure.
     */
    private AppVciItem vciApp;

    /**
     * Set by isApplicationInstalledOnPc for module types 32 and 46, and read only in that method's
     * final check.
     */
    private AppPcItem3 app = null;
    /**
     * The three application names. Module type 32 selects the VCMM name, 46 selects the VCM3 name,
     * and any other type uses this default name.
     */
    private static final String CFR_APP_NAME = "Ford.Diagnostics.VcmII.Applications.CustomerFlightRecorder";
    private static final String CFR_APP_NAME_VCMM = "Ford.Diagnostics.VCMM.Applications.CustomerFlightRecorder-prod";
    private static final String CFR_APP_NAME_VCM3 = "Ford.Diagnostics.VCM3.Applications.CustomerFlightRecorder-prod";

    // Names of the CFR recording and log files that are removed from the device
    private final Pattern cfrRecordingFilePattern = Pattern.compile("CFRRecording\\d*.dat");
    /**
     * The recording pattern accepts the prefix followed by zero or more digits. Because matches()
     * is used against the whole id, an id with extra leading or trailing text is not deleted.
     */
    private final Pattern cfrLogFilePattern = Pattern.compile("CFROPT_\\d{2}_\\d{2}_\\d{4}-\\d{2}_\\d{2}_\\d{2}.txt");

    /**
     * Counts retry prompts in handleDeviceLoss. At zero, a failure offers the retry message and
     * raises it to one. At one, the final failure message is shown and it resets to zero.
     */
    private int retryInstallCfrAppInVCI = 0;
    /**
     * Written by checkDeviceConnectionOrPrompt on each call and returned from it. It is unrelated
     * to the local variable of the same name in prepareDeviceConnection.
     */
    private boolean isDeviceConnected = false;
    /**
     * Supplied through setCFRImpl. startEmbeddedApplication, installCfrAppInVCI and
     * handleDeviceLoss dereference it, but writeFileToDevice checks it for null first.
     */
    private CFRImpl cfrImpl = null;
    /**
     * Closed by writeFileToDevice when a write fails and cfrImpl is set, so it must have been
     * supplied through setBusyScreen before that point.
     */
    private BusyScreen busyScreen = null;
    public Device getVciDevice() {
        return vciDevice;
    }

    public void setVciDevice(Device vciDevice) {
        this.vciDevice = vciDevice;
    }

    /**
     * @return the device, as the upload calls it
     */
    public Device getVcmiiDevice() {
        // Returns the same field as getVciDevice.
        return vciDevice;
    }
    public void setBusyScreen(BusyScreen busyScreen) {
        this.busyScreen = busyScreen;
    }

    /**
     * When true, the methods that check it return true before any device access.
     */
    private boolean fakeConnection = false;
    /**
     * Used as a bit mask in checkForPendantConnection. A status of 3 gives 3 & 2 = 2, which is
     * true, while 1 gives 0, which is false.
     */
    private static final long CHECK_CON_VALUE = 2;

    public DeviceComms() {
        LOG.info("Device communications interface has started.");
        // Boolean.parseBoolean returns false for null or for any text other than "true" in any
        // case, so a missing property means real hardware.
        fakeConnection = Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION));
        cfrDeviceManager = new CfrDeviceManager(fakeConnection);
    }

    /**
     * Passes remoteMode to the manager but always sets fakeConnection to true. Every method that
     * checks the flag therefore short-circuits, whatever remoteMode is.
     */
    public DeviceComms(boolean remoteMode) {
        LOG.info("Device communications interface has started.");
        cfrDeviceManager = new CfrDeviceManager(remoteMode);
        fakeConnection = true;
    }

    /**
     * Enables a device connection.
     *
     * @return true if connection was successful.
     */
    public boolean prepareDeviceConnection() {

        // With a fake connection no device is prepared, so vciDevice can stay null even though
        // this returns true.
        if (fakeConnection) {
            return true;
        }

        boolean ret = false;

        if (cfrDeviceManager != null) {
            if (vciDevice == null) {
                vciDevice = cfrDeviceManager.prepareDeviceConnection();
            } else {
                // The status starts at zero so that a failed status query falls through to
                // preparing a new device. For example, the query throws, the old device is
                // disconnected and dropped, the status stays 0, and a new device is requested.
                long isDeviceConnected = 0L;
                try {
                    isDeviceConnected = vciDevice.getConnectionStatusCFR();
                } catch (DeviceException exp) {
                    LOG.error("+++++ Device Connection Status Failed +++++: ", exp);
                    try {
                        vciDevice.disconnect();
                    } catch (DeviceException disconnectExp) {
                        LOG.info("Disconnect failed: ", disconnectExp);
                    }
                    vciDevice = null;
                }

                // A zero status means the held device is not connected, so it is replaced by a
                // fresh one from the manager. That device may be null, which makes the result
                // false.
                if (isDeviceConnected == 0L) {
                    vciDevice = cfrDeviceManager.prepareDeviceConnection();
                }
            }
            // The result reflects only whether a device object is held, not whether a later
            // connect succeeds.
            if (vciDevice != null) {
                ret = true;
            }
        }

        return ret;
    }

    public VcmiiDeviceConnectionResult getConnectionResult() {
        return (cfrDeviceManager.getConnectionResult());
    }

    /**
     * Resets the connection result
     */
    public void resetConnectionResult() {

        // Clears the stored connection result in the manager so the next getConnectionResult
        // reflects a new attempt.
        cfrDeviceManager.resetConnectResult();
    }

    /**
     * Enables or disables the CFR Autostart on the VCI
     *
     * @param enableAutoStart when true enables auto start else it disables it.
     * @throws DeviceException
     */
    public boolean setCfrVciAppAutoStart(boolean enableAutoStart) throws DeviceException {
        boolean result = false;
        LOG.info("In setCfrVciAppAutoStart");

        if (fakeConnection) {
            return true;
        }

        long autoStartValue;
        if (enableAutoStart) {
            // 1 is for enabling
            autoStartValue = 1L;
        } else {
            // 2 is for disabling
            autoStartValue = 2L;
        }

        try {
            connect();
            // The application is looked up only the first time. Module type 32 maps to the VCMM
            // name, 46 to the VCM3 name, and any other type keeps the default.
            if (vciApp == null) {
                String appName = CFR_APP_NAME;
                if (vciDevice.getModuleType() == 32) { //32 = 0x20 is the numerical representation of the VCMM module type
                    appName = CFR_APP_NAME_VCMM;
                } else if (vciDevice.getModuleType() == 46) {  //46 = 0x2E is the numerical representation of the VCMIII module type
                    appName = CFR_APP_NAME_VCM3;
                    LOG.info("Setting app as CFR_APP_NAME_VCM3");
                }
                vciApp = vciDevice.getApplication(appName);
            }
            vciDevice.setConfigApp(vciApp.getApp(), autoStartValue);
            result = true;
        } catch (ApiCallException e) {
            LOG.error("Could not {} autostart!\n{}", enableAutoStart ? "enable" : "disable", e);
        } catch (DeviceException e) {
            LOG.error("Could not {} autostart!\n{}", enableAutoStart ? "enable" : "disable", e);
            throw e;
        }
        return result;
    }

    public boolean isApplicationInstalledOnPc() {

        LOG.info("In isApplicationInstalledOnPc");
        if (fakeConnection) {
            return true;
        }

        boolean ret = false;

        LOG.info("Check if application is installed on PC");
        // A null device falls into the last branch and looks up the default name on the PC.
        if ((vciDevice != null) && (vciDevice.getModuleType() == 32)) {
            // If the connected module is VCMM
            app = cfrDeviceManager.isApplicationInstalledOnPc3(CFR_APP_NAME_VCMM);
        } else if ((vciDevice != null) && (vciDevice.getModuleType() == 46)) {
            // If the connected module is VCMIII
            app = cfrDeviceManager.isApplicationInstalledOnPc3(CFR_APP_NAME_VCM3);
        } else {
            //If the connected module is VCIIS/VCI2
            pcApp = cfrDeviceManager.isApplicationInstalledOnPc(CFR_APP_NAME);
        }
        // Either field being non-null counts as installed.
        if ((pcApp != null) || (app != null))
            ret = true;

        return ret;

    }

    public boolean isApplicationInstallStateOnVCI() {

        if (fakeConnection) {
            return true;
        }

        boolean ret = false;

        LOG.info("Check if application is installed on Device");
        if (vciDevice != null) {
            String appName = CFR_APP_NAME;
            if (vciDevice.getModuleType() == 46) { //46 = 0x2E is the numerical representation of the VCMIII module type
                appName = CFR_APP_NAME_VCM3;
            } else if (vciDevice.getModuleType() == 32) { //32 = 0x20 is the numerical representation of the VCMM module type
                appName = CFR_APP_NAME_VCMM;
            }

            // On failure vciApp is cleared, so start, stop and autostart look the application up
            // again later.
            try {
                vciApp = vciDevice.getApplication(appName);
            } catch (DeviceException de) {
                LOG.info("isApplicationInstallStateOnVCI failed", de);
                vciApp = null;
            }
            if (vciApp != null)
                ret = true;
        }
        return ret;
    }

    public boolean connect() {

        if (fakeConnection) {
            return true;
        }

        boolean ret = false;

        LOG.info("Connecting to Device");
        try {
            // A zero CFR status triggers connect(), and success is then judged by
            // getConnectionStatus, a different call from the first check. A non-zero status
            // returns true without reconnecting.
            if ((vciDevice.getConnectionStatusCFR()) == 0L) {
                LOG.info("Connection Status 0. No longer connecting to device so calling connect function");
                vciDevice.connect();
                LOG.info("After device Connection");
                if ((vciDevice.getConnectionStatus()) != 0L) {
                    LOG.info("Connection Successful");
                    ret = true;
                }
            } else {
                LOG.info("Already Connected to Device - Disconnecting and then connecting to device");
                ret = true;
            }
        } catch (DeviceException de) {
            LOG.error("device error!!\n", de);
        }

        return ret;
    }

    public boolean disconnect() {

        if (fakeConnection) {
            return true;
        }

        boolean ret = false;

        LOG.info("Disconnect from Device");
        try {
            if (vciDevice != null) {
                // Disconnects only when the status is non-zero. A status of zero or a missing
                // device gives false.
                if ((vciDevice.getConnectionStatus()) != 0L) {
                    vciDevice.disconnect();
                    ret = true;
                }
            } else {
                ret = false;
            }
        } catch (DeviceException de) {
            LOG.info("disconnect failed", de);
        }

        return ret;
    }

    /**
     * Identifies if a Pendant is connected to the Device
     *
     * @return true if Pendant is connected else false
     */
    public boolean checkForPendantConnection() {
        long connectionStatus = 0L;
        LOG.info("Check if Pendant is connected to Device!!!@@@");

        if (fakeConnection) {
            return true;
        }

        try {
            // The device is disconnected before the CFR status is read. On any DeviceException the
            // status stays zero, so the method returns false.
            vciDevice.disconnect();
            connectionStatus = vciDevice.getConnectionStatusCFR();
            LOG.info("Check if Pendant is connected to Device!!!@@@" + connectionStatus);
        } catch (DeviceException de) {
            LOG.info("DeviceException!@@@" + de.getMessage());
            LOG.info(de.getMessage(), de);
            if (de.getCode() == ErrorDecoder.INVALID_HANDLE) {
                connectionStatus = 0L;
            }
        }
        LOG.info("return of checkForPendantConnection!@@@" + ((connectionStatus & CHECK_CON_VALUE) == CHECK_CON_VALUE));
        // True only when bit value 2 is set in the status, whatever the other bits are.
        return (connectionStatus & CHECK_CON_VALUE) == CHECK_CON_VALUE;

    }

    public boolean startEmbeddedApplication(BusyScreen busyscreen) {

        LOG.info("Starting embedded application");

        boolean appStarted = false;
        // The control value passed to controlApp to start the application; stopEmbeddedApplication
        // passes 0x02 instead.
        final long applicationStart = 1;
        if (vciDevice != null) {
            try {
                if (vciApp == null) {
                    String appName = CFR_APP_NAME;
                    if (vciDevice.getModuleType() == 32) { //32 = 0x20 is the numerical representation of the VCMM module type
                        appName = CFR_APP_NAME_VCMM;
                    }
                    vciApp = vciDevice.getApplication(appName);
                }

                vciDevice.controlApp(vciApp.getApp(), applicationStart);
                appStarted = true;

            } catch (ApiCallException | DeviceException exception) {
                if (busyscreen != null) {
                    busyscreen.closeBusyScreen();
                }
                LOG.error("++++ unable to start application ++++: ", exception);
                String[] messages = {"cfr.start.app"};
                SimplePopupRunnable.showPopup("cfr.title", messages, "fdt.ok");
                cfrImpl.showFinalHookup();
            }
        }

        return appStarted;
    }

    public boolean stopEmbeddedApplication() {

        LOG.info("Stopping embedded application");

        boolean appStopped = false;
        long applicationStop = 0x02;
        if (vciDevice != null) {
            try {
                if (vciApp == null) {
                    String appName = CFR_APP_NAME;
                    if (vciDevice.getModuleType() == 32) { //32 = 0x20 is the numerical representation of the VCMM module type
                        appName = CFR_APP_NAME_VCMM;
                    }
                    vciApp = vciDevice.getApplication(appName);
                }

                // A null lookup result skips controlApp and leaves the result false, without
                // raising an error.
                if (vciApp != null) {
                    vciDevice.controlApp(vciApp.getApp(), applicationStop);
                    appStopped = true;
                }
            } catch (ApiCallException | DeviceException exception) {
                LOG.error("++++ unable to stop application ++++:", exception);
            }
        } // device not null
        return appStopped;
    }

    public boolean isLatestAppOnDevice() {
        boolean ret = false;

        if (fakeConnection) {
            return true;
        }

        // For module types 46 and 32 the installed versions are compared first. If that comparison
        // fails, or for any other module type, the cached vciApp and pcApp versions are compared.
        // Both must have been filled by earlier install checks.
        if ((vciDevice.getModuleType() == 46) || (vciDevice.getModuleType() == 32)) {
            //If the connected module is VCM3 or VCMM then below code is called
            ret = checkVcm3Vesrion();
        }

        LOG.info("Check if latest APP is installed on Device");
        if (! ret) {
            if (vciApp != null) {
                if (pcApp != null) {
                    long vciAppVersion = vciApp.getAppVersion();
                    if (vciAppVersion == pcApp.getVersion()) {
                        LOG.info("VCI APP SAAMME PC APP");
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    public Boolean checkVcm3Vesrion() {
        AppPcItem3[] appsPcItem3 = null;
        try {
            // Fetches the application lists from the PC and from the device, then picks the CFR
            // entry from each. A missing entry on either side, or a DeviceException, gives false.
            appsPcItem3 = vciDevice.getVcm3AppsInstalledInPc();
            AppVciItem2[] appsInVcm3 = vciDevice.getAppsInstallInVcm3();
            AppPcItem3 cfrAppPcItem3 = getAppVcm3OnPC(appsPcItem3);
            AppVciItem2 cfrAppsInVcm3 = getAppVcm3OnDevice(appsInVcm3);
            if ((cfrAppPcItem3 != null) && (cfrAppsInVcm3 != null)) {
                // Versions are compared with equals, so the two values must match exactly.
                if (cfrAppPcItem3.getAppVersion().equals(cfrAppsInVcm3.getAppVersion())) {
                    return true;
                }
            }
        } catch (DeviceException e) {
            LOG.error("*** Unable to get cfr version ***: ", e);
        }
        return false;

    }

    public boolean writeFileToDevice(String folderPath, String filePath) {

        if (fakeConnection) {
            return true;
        }

        LOG.info("Writing file " + filePath + " to the device");
        // The upload and the remote setup write without a CFR setup bound: they only log.
        if (cfrImpl != null) {
            AuthorLogUtil.createAuthorLogInfo(this.cfrImpl.getApplication(), "Writing file " + filePath + " to the device");
        }
        // A status query that fails leaves zero, which makes the next block connect before
        // writing.
        long connectionStatus = 0L;
        try {
            connectionStatus = vciDevice.getConnectionStatusCFR();

        } catch (DeviceException de) {
            LOG.info(de.getMessage(), de);
            if (de.getCode() == ErrorDecoder.INVALID_HANDLE) {
                connectionStatus = 0L;
            }
        }

        try {

            // The order is connect if needed, write, wait 3000 ms, then call transferDone. Any
            // DeviceException in this sequence makes the method return false.
            if (connectionStatus == 0L) {
                vciDevice.connect();
            }
            vciDevice.writeClientFileToDevice(folderPath, filePath);
            Thread.sleep(3000);
            vciDevice.transferDone();
            return true;

        } catch (DeviceException | InterruptedException e) {
            // Restores the interrupt flag that catching InterruptedException clears.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            LOG.error("Error while writing file to the device: " + filePath, e.getMessage());
            // Without a CFR setup bound, failure is only logged. Otherwise the busy screen is
            // closed, an error snapshot and an application error are recorded, and the application
            // is closed.
            if (cfrImpl == null) {
                return false;
            }
            busyScreen.closeBusyScreen();
            AuthorLogUtil.createAuthorErrorLogSnapshot(cfrImpl.getApplication(), "CFR Setup Application failed to send file to device:" + filePath, e);
            AuthorLogUtil.storeApplicationError(cfrImpl.getApplication(), e, ApplicationState.APP_ERROR, Severity.HIGH, ApplicationStateSubtype.DEVICE_READ_OR_WRITE_ERROR);
            AuthorLogUtil.closeApplication(cfrImpl.getApplication());
            return false;
        }

    }

    /**
     * Deletes files stored in device
     *
     * @throws ApiCallException raised when deleting a file from the device fails
     */
    public boolean deleteFilesInDevice() throws ApiCallException {

        ClientInfoItem[] clientInfoItems = null;
        try {
            // Disconnecting first means prepareDeviceConnection usually reads a zero status and
            // obtains a fresh device before the client info list is fetched.
            vciDevice.disconnect();
            if (!prepareDeviceConnection()) {
                LOG.error("Device not connected.Please verify the connection");
                return false;
            }
            clientInfoItems = vciDevice.getClientInfoList();
        } catch (ApiCallException | DeviceException e) {
            LOG.error("Error while deleting file from device", e);
            return false;
        }
        // A null or empty list returns false, so callers cannot tell "nothing to delete" apart
        // from a listing failure.
        if (clientInfoItems == null || clientInfoItems.length <= 0) {
            return false;
        }
        try {
            for (ClientInfoItem cl : clientInfoItems) {
                // An id is deleted when it is exactly cfr_data or vehicle_model, ends in .cjson or
                // .csav, or matches either file pattern. Each delete passes the item's own
                // location.
                if (cl.getClientInfoId().equals("cfr_data") || cl.getClientInfoId().equals("vehicle_model")
                        || cl.getClientInfoId().endsWith(".cjson") || cl.getClientInfoId().endsWith(".csav")
                        || cfrRecordingFilePattern.matcher(cl.getClientInfoId()).matches()
                        || cfrLogFilePattern.matcher(cl.getClientInfoId()).matches()) {
                    vciDevice.deleteClientInfo(0, cl.getClientInfoId(), cl.getClientInfoLocation());
                }
            }
            return true;
        } catch (ApiCallException e) {
            LOG.error("Error while deleting file from device", e);
            // The loop stops at the first failed delete, and the items already deleted stay
            // deleted before the exception is rethrown.
            throw e;
        }
    }

    public boolean installCfrAppInVCI() {
        AppPcItem3 cfrAppPcItem3;
        AppVciItem2 cfrAppsInVcm3;
        AppPcItem3[] appsPcItem3 = null;
        try {
            // Module types 46 and 32 use the listed-application path. All other types go through
            // updateVcmmAndVcm2, which relies on vciApp and pcApp.
            if ((vciDevice.getModuleType() == 46) || (vciDevice.getModuleType() == 32)) {
                //If the connected module is VCM3 or VCMM then below code is used
                AppVciItem2[] appsInVcm3 = vciDevice.getAppsInstallInVcm3();
                appsPcItem3 = vciDevice.getVcm3AppsInstalledInPc();
                //Getting the Cfr App version in pc and in device.
                cfrAppPcItem3 = getAppVcm3OnPC(appsPcItem3);
                cfrAppsInVcm3 = getAppVcm3OnDevice(appsInVcm3);
                updateDevice(cfrAppPcItem3, cfrAppsInVcm3);
            } else {
                updateVcmmAndVcm2();

            }
            return true;
        } catch (DeviceException updateDeviceException) {
            // Requires cfrImpl to be set, because its busy screen is closed before the user is
            // prompted.
            cfrImpl.getBusyScreen().closeBusyScreen();
            return handleDeviceLoss(updateDeviceException);
        }
    }

    private void updateDevice(AppPcItem3 cfrAppPcItem3, AppVciItem2 cfrAppsInVcm3) throws UpdateDeviceException {
        // The existing application is uninstalled only when it was found both on the PC and on the
        // device. Installation through updateApp always follows.
        if (vciDevice.getModuleType() == 46) {
            if ((cfrAppsInVcm3 != null) && (cfrAppPcItem3 != null)) {
                LOG.info("Uninstall VCM3");
                vciDevice.uninstallApp(CFR_APP_NAME_VCM3);
            }
            //To update the cfr app in device first uninstalled then installed the CFR app in device
            LOG.info("Install VCM3");
            vciDevice.updateApp(CFR_APP_NAME_VCM3, Device.DEVICE_TYPE.VCMIII);

        } else {
            if ((cfrAppsInVcm3 != null) && (cfrAppPcItem3 != null)) {
                LOG.info("Uninstall VCMM");
                vciDevice.uninstallApp(CFR_APP_NAME_VCMM);
            }
            //To update the cfr app in device first uninstalled then installed the CFR app in device
            LOG.info("Install VCMM");
            vciDevice.updateApp(CFR_APP_NAME_VCMM, Device.DEVICE_TYPE.VCMM);

        }
    }

    /**
     * Installs/updates the CFR application onto the VCMM or VCMII/VCI.
     *
     * @throws UpdateDeviceException
     */
    public void updateVcmmAndVcm2() throws UpdateDeviceException {
        // Whether to uninstall depends on the cached vciApp and pcApp, so
        // isApplicationInstallStateOnVCI and isApplicationInstalledOnPc need to have run first.
        if (vciDevice.getModuleType() == 32) {
            // VCMM module
            if ((vciApp != null) && (pcApp != null)) {
                LOG.info("Uninstall VCMM");
                vciDevice.uninstallApp(CFR_APP_NAME_VCMM);
            }
            //To update the cfr app in device first uninstalled then installed the CFR app in device
            LOG.info("Install VCMM");
            vciDevice.updateApp(CFR_APP_NAME_VCMM, Device.DEVICE_TYPE.VCMM);

        } else {

            // VCMII module
            if ((vciApp != null) && (pcApp != null)) {
                LOG.info("Uninstall VCII");
                vciDevice.uninstallApp(CFR_APP_NAME);
            }

            //To update the cfr app in device first uninstalled then installed the CFR app in device
            LOG.info("Install VCMII");
            vciDevice.updateApp(CFR_APP_NAME, Device.DEVICE_TYPE.VCMII);

        }
    }

    /**
     * Used to get the VCM3/VCMM Cfr app from the apps installed on the device
     */
    private AppVciItem2 getAppVcm3OnDevice(AppVciItem2[] appsInVcm3) {
        AppVciItem2 cfrAppsInVcm3 = null;
        // Either CFR name is accepted whatever the module type, and the last matching entry in the
        // array wins. No match gives null.
        for (AppVciItem2 appVciItem : appsInVcm3) {
            if (appVciItem.getName().equals(CFR_APP_NAME_VCM3)) {
                cfrAppsInVcm3 = appVciItem;
            } else if (appVciItem.getName().equals(CFR_APP_NAME_VCMM)) {
                cfrAppsInVcm3 = appVciItem;
            }
        }
        return cfrAppsInVcm3;
    }

    /**
     * Used to get the VCM3/VCMM Cfr app from the apps installed on the PC
     */
    private AppPcItem3 getAppVcm3OnPC(AppPcItem3[] appsPcItem3) {
        AppPcItem3 cfrAppPcItem3 = null;
        // Same selection as getAppVcm3OnDevice, applied to the PC list: the last entry named with
        // either CFR name is returned, or null.
        for (AppPcItem3 appPcItem : appsPcItem3) {
            if (appPcItem.getName().equals(CFR_APP_NAME_VCM3)) {
                cfrAppPcItem3 = appPcItem;
            } else if (appPcItem.getName().equals(CFR_APP_NAME_VCMM)) {
                cfrAppPcItem3 = appPcItem;
            }
        }
        return cfrAppPcItem3;
    }

    /**
     * Handles a failed CFR app install by offering the user a retry or stopping the application
     */
    private boolean handleDeviceLoss(DeviceException updateDeviceException) {

        // Traced for two failures: the first call sees the counter at 0, raises it to 1 and offers
        // a retry that reruns installCfrAppInVCI. The second failure resets the counter to 0,
        // shows the failure message, and can retry again. A true from showPopup means retry.
        String[] messages = new String[1];
        LOG.error("Error while installing cfr app in vci", updateDeviceException);
        // When the device cannot be reconnected, the CFR application is stopped and false is
        // returned.
        if (!checkDeviceConnectionOrPrompt()) {
            cfrImpl.stopApp();
        } else {
            if (retryInstallCfrAppInVCI < 1) {
                LOG.info("Retry installing CFR app in VCI !!");
                retryInstallCfrAppInVCI = retryInstallCfrAppInVCI + 1;
                messages[0] = Translator.getMessage("cfr.software.update.retry");
                boolean userOption = SimplePopupRunnable.showPopup(Translator.getMessage("cfr.appstitle.vci"),
                        messages, "fdt.exit", "fdt.retry", true);
                if (userOption) {
                    cfrImpl.getBusyScreen().showBusyScreen(Translator.getMessage("cfr.title"),
                            Translator.getMessage("cfr.app.installing"));
                    return installCfrAppInVCI();
                } else {
                    cfrImpl.stopApp();
                }
            } else {
                retryInstallCfrAppInVCI = 0;
                messages[0] = Translator.getMessage("cfr.software.update.failure");
                boolean userOption = SimplePopupRunnable.showPopup(Translator.getMessage("cfr.appstitle.vci"),
                        messages, "fdt.exit", "fdt.retry", true);
                if (userOption) {
                    return installCfrAppInVCI();
                } else {
                    cfrImpl.stopApp();
                }
            }
        }
        return false;

    }

    public boolean uninstallVciAppInVCI() {

        try {
            // Module type 32 removes the VCMM name, and every other type removes the default name,
            // including 46.
            if (vciDevice.getModuleType() == 32) { //32 = 0x20 is the numerical representation of the VCMM module type
                vciDevice.uninstallApp(CFR_APP_NAME_VCMM);
            } else {
                vciDevice.uninstallApp(CFR_APP_NAME);
            }

        } catch (UpdateDeviceException ude) {
            LOG.error("Error while uninstalling cfr app from vci", ude);
            return false;
        }
        return true;
    }

    /**
     * Prepares device connection and shows the device not connected popup on failure
     *
     * @return true if connection is successful
     */

    private boolean checkDeviceConnectionOrPrompt() {

        // A new busy screen is created for this call and closed only when the connection fails.
        BusyScreen busyScreen = new BusyScreen(getComplexToolApplication());
        boolean status = prepareDeviceConnection();
        isDeviceConnected = status;

        if (status) {
            isDeviceConnected = true;
        } else {

            busyScreen.closeBusyScreen();
            // VCI not connected
            DisplayUtils.syncExec(new Runnable() {
                public void run() {
                    final DeviceNotConnectedPopUp popup = new DeviceNotConnectedPopUp(true);
                    popup.setListener(new DeviceNotConnectedPopUp.UserActionListener() {

                        @Override
                        public void onResult(DeviceNotConnectedPopUp.Result result) {
                            if (result == DeviceNotConnectedPopUp.Result.RETRY) {
                                popup.dispose();
                                checkDeviceConnectionOrPrompt();
                            } else if (result == DeviceNotConnectedPopUp.Result.OPEN_DEVICE_EXPLORER) {
                                popup.dispose();
                            }
                        }

                    });
                    popup.doModal();
                }
            });
        }
        // This returns the field, not the result of a nested retry. Each call first sets the
        // field to its own result, so a true from an earlier call does not carry over.
        return isDeviceConnected;
    }

    /**
     * Checks whether a device is connected, preparing one when none is held yet. Shows no popup.
     *
     * @return true if a device is held
     */
    public boolean checkDeviceConnection() {
        if (fakeConnection) {
            return true;
        }
        // Reuses a held device without querying its status. Only a missing device triggers
        // preparation.
        if (vciDevice == null) {
            vciDevice = cfrDeviceManager.prepareDeviceConnection();  //device is returned, and checked for null in return statement
        }
        return (vciDevice != null);
    }

    public ClientAccessItem getClientInfoFile(final String id, final long loc, final String dir) throws ApiCallException {
        ClientAccessItem clientInfo = null;
        // A failed status query leaves zero, so a connect is attempted. Connect and read failures
        // are logged, and a failed read returns null.
        long connectionStatus = 0;
        try {
            connectionStatus = vciDevice.getConnectionStatusCFR();
        } catch (DeviceException e) {
            LOG.error("Get Connection Status Failed !!!\n", e);
        }
        if (connectionStatus == 0L) {
            try {
                vciDevice.connect();
            } catch (DeviceException e) {
                LOG.error(" Device Connection Failed : ", e);
            }
        }
        try {
            clientInfo = vciDevice.getClientInfoFile(id, loc, dir);
        } catch (ApiCallException e) {
            LOG.error(e.getMessage(), e);
        }
        return clientInfo;
    }

    public void setCFRImpl(CFRImpl cfrImpl) {
        this.cfrImpl = cfrImpl;
    }

    public byte[] downloadFileFromDevice(long clientInfo) {
        try {
            // Reads the result for the given handle from the held device.
            return getVciDevice().getClientInfoResult(clientInfo);
        } catch (ApiCallException e) {
            LOG.error(e.getMessage(), e);
            // On failure this returns an empty array rather than null, so callers can spot a
            // failure by checking for zero length.
            return new byte[0];
        }
    }

    /**
     * Writes the byte array into file.
     *
     * @param content  {@link byte}[]
     * @param fileDest file path
     */
    public static void writeBytesToFile(final byte[] content, final String fileDest) {
        // The content is copied before writing, so changes made to the caller's array during the
        // write do not affect the file.
        final byte[] localContent = content.clone();
        FileOutputStream fileOutputStream = null;
        try {
            // FileOutputStream creates the file or truncates an existing one. Write failures are
            // logged, not thrown, so callers cannot detect them.
            fileOutputStream = new FileOutputStream(fileDest);
            fileOutputStream.write(localContent);
            fileOutputStream.flush();
        } catch (final IOException e) {
            LOG.error(e.getMessage(), e);
        } finally {
            // Always close the FileOutputStream ourselves
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    LOG.error(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Introduces a delay for the specified time in milliseconds.
     *
     * @param delaymilliSec {@link int}
     */
    public static void delayProcess(final int delaymilliSec) {
        try {
            // An interruption ends the wait early and is only logged.
            Thread.sleep(delaymilliSec);
        } catch (InterruptedException e) {
            LOG.error(e.getMessage(), e);
        }
    }


}
