package com.melbevan.fdt.services.deviceselection.vcmm;

import com.bosch.vcmm.measurement.ICallback;
import com.bosch.vcmm.measurement.JMmApiInterface;
import com.bosch.vcmm.measurement.MeasurementException;
import com.bosch.vcmm.measurement.vo.MmApiProbeItem;
import com.bosch.vcmm.measurement.vo.MmApiVersionItem_2;
import com.melbevan.etis.runtime.apps.otx.core.SharedLibrary;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenData;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenManager;
import com.melbevan.fdt.hmi.host.commands.GetMeasurementLibraryVersionCommandReceiver;
import com.melbevan.fdt.runtime.dataAcquisition.core.channel.MeasurementType;
import com.melbevan.fdt.services.deviceselection.vcmm.listener.ProbeChangeListener;
import com.melbevan.fdt.services.deviceselection.vcmm.listener.VcmmCallback;
import com.melbevan.fdt.services.deviceselection.vcmm.listener.VcmmEvent;
import com.melbevan.fdt.services.deviceselection.vcmm.listener.VcmmEventListener;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.deviceconnection.command.GetConnectedVci;
import com.melbevan.otx.services.deviceconnection.command.GetMeasurementConnection;
import com.melbevan.otx.services.deviceconnection.dflt.sources.VcmmConnectionSource;
import com.melbevan.otx.services.deviceconnection.exception.DeviceConnectionException;
import com.melbevan.otx.services.vci.VCIDevice;
import com.melbevan.otx.services.vehicle.model.MDLItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * VCMM to interact with the VCMM device for communication
 */
public class VcmmManager implements GetMeasurementLibraryVersionCommandReceiver {
    private static final Logger LOG = LoggerFactory.getLogger(VcmmManager.class);

    private JMmApiInterface jmm;

    private CommandInvoker commandInvoker;

    protected BusyScreenData busyScreenData;

    private static VcmmManager instance;

    private boolean connectionStatus = false;

    private static final int VCMM_EVENT_MASK = 31;

    private List<ProbeChangeListener> probeListeners = new ArrayList<>();

    private VcmmCallback vcmmEventCallback = null;

    /**
     * A copy-on-write list lets listeners add or remove themselves while a notification loop is
     * running.
     */
    private List<VcmmEventListener> vcmmEventListeners = new CopyOnWriteArrayList<>();

    protected VcmmManager(CommandInvoker commandInvoker) {
        this.commandInvoker = commandInvoker;
        commandInvoker.registerReceiver(VcmmManager.class, this);
    }

    /**
     * The instance is created lazily under the class lock, so the constructor registers only one
     * receiver with the invoker.
     */
    public static synchronized VcmmManager getInstance() {
        if (instance == null) {
            instance = new VcmmManager(CommandHelper.getCommandInvoker());
        }
        return instance;
    }

    /**
     *
     * Getter for measurementConnection
     *
     * @return jmm
     */
    public JMmApiInterface getMeasurementConnection() {
        // A new connection is fetched only when the connected VCI id contains the VCMM marker.
        // Otherwise the last stored jmm is returned, which may be null.
        if (isVCMMConnected()) {
            try {
                jmm = commandInvoker.invoke(new GetMeasurementConnection(true));
                // The connected flag is set only when the invoke did not throw.
                setConnected(true);
            } catch (DeviceConnectionException e) {
                LOG.error("Get MeasurementConnection command failed", e);
            }
        }
        return jmm;
    }

    private boolean isVCMMConnected() {
        boolean ans = false;
        VCIDevice device = commandInvoker.invoke(new GetConnectedVci());
        if (device != null) {
            ans = device.getUniqueId().contains("Bosch - VCMM");
        }
        return ans;
    }

    /**
     *
     * Method to register vcmm event listener
     *
     */
    public void registerVcmmListener() {
        if (Common.checkFakeConnection()) {
            return;
        }
        JMmApiInterface jmmApi = getMeasurementConnection();
        if (jmmApi == null) {
            return;
        }
        // Any earlier callback is dropped first, so the same listener is never registered twice.
        // Because that clears the field, the call below creates a fresh callback.
        unRegisterVcmmListener();
        try {
            // jmm is non-null here because getMeasurementConnection returns that field. Register
            // and unregister must use the same mask and callback object.
            jmm.JMMRegisterEvent(VCMM_EVENT_MASK, createVcmmEventCallback());
            LOG.info("Vcmm event listener registration succesful!");
        } catch (MeasurementException e) {
            LOG.error("Failed to register vcmm listner from VcmmManager (Complex tools) !", e);
        }
    }

    /**
     *
     * Method to stop listening to vcmm event notifications.
     *
     */
    public void unRegisterVcmmListener() {
        try {
            if (vcmmEventCallback != null) {
                LOG.info("Unregistering the previous Vcmm Call back listener!");
                jmm.JMMUnregisterEvent(VCMM_EVENT_MASK, vcmmEventCallback);
                // The field is cleared only if unregistering succeeded; on an exception the old
                // callback stays set.
                vcmmEventCallback = null;
            }
        } catch (MeasurementException e) {
            LOG.error(e.getMessage(), e);
        }
    }

    /**
     * Notify a change in the probe status to the list of registered prober listeners
     *
     * @param channelId
     */
    public void notifyProbeEventListenersConnect(long channelId) {
        for (ProbeChangeListener probeChangeListener : probeListeners) {
            probeChangeListener.probeChangedConnect(channelId);
        }
    }

    /**
     * Notify a change in the probe status to the list of registered prober listeners
     *
     * @param channelId
     */
    public void notifyProbeEventListenersDisconnect(long channelId) {
        for (ProbeChangeListener probeChangeListener : probeListeners) {
            probeChangeListener.probeChangedDisconnect(channelId);
        }
    }

    /**
     * Add a new listener if it does not exist
     *
     * @param prbListener - the probe listener
     */
    public void addProbeChangeListener(ProbeChangeListener prbListener) {
        // Adding a listener that is already present has no effect.
        if (!probeListeners.contains(prbListener)) {
            probeListeners.add(prbListener);
        }
    }

    /**
     * Remove a new listener
     *
     * @param prbListener - the probe listener
     */
    public void removeProbeChangeListener(ProbeChangeListener prbListener) {
        probeListeners.remove(prbListener);
        if (probeListeners.isEmpty()) {
            // Removing the last probe listener also drops the VCMM event registration, even if the
            // removed listener was not in the list.
            unRegisterVcmmListener();
        }
    }

    /**
     * Instantiates VCMM callback class if the object is null
     * @return {@link ICallback callback}
     */
    protected ICallback createVcmmEventCallback() {
        if (vcmmEventCallback == null) {
            vcmmEventCallback = new VcmmCallback(this);
        }
        return vcmmEventCallback;
    }


    /**
     * Closes the measurement connection if a VCMM device is connected
     */
    public void deinitMeasurementDevice() {
        // Nothing is closed unless the connected VCI is a VCMM.
        if (isVCMMConnected()) {
            LOG.info("closing measurement connection");
            SharedLibrary.deinitMeasurement();
            // Unregistering must come before jmm is cleared, since unRegisterVcmmListener calls
            // through jmm.
            unRegisterVcmmListener();
            setConnected(false);
            jmm = null;
        }
    }

    /**
     * check connected Probe. notify and check again if a probe is not supported by {@link ProbeId}
     *
     * @return probeInfo. List of currently plugged cables.
     * @throws DeviceConnectionException if error
     */
    public List<MmProbeItem> checkProbe() throws DeviceConnectionException {
        List<MmProbeItem> probeInfo = new ArrayList<>();
        // The channel is only read when reCheckProbe is set, so the 0 default is never reported.
        int invalidChannel = 0;
        boolean reCheckProbe = false;
        JMmApiInterface con = getMeasurementConnection();
        if (con != null) {
            try {
                MmApiProbeItem[] probes = con.JMMGetProbes();
                // An empty probe array, or no connection, yields an empty list rather than null.
                if (probes.length > 0) {
                    for (MmApiProbeItem item : probes) {
                        MmProbeItem probeItem = new MmProbeItem(item);
                        ProbeId probeId = probeItem.getProbeID();
                        if (!probeId.isProbeSupported()) {
                            invalidChannel = probeItem.getChannelID();
                            reCheckProbe = true;
                            // Stopping here drops the probes gathered so far in this pass; the
                            // re-check builds a new list.
                            break;
                        } else {
                            probeInfo.add(new MmProbeItem(item));
                        }
                    }
                }
            } catch (MeasurementException e) {
                LOG.error("checkProbe failed", e);
                throw new DeviceConnectionException(e.getMessage(), e);
            }
        }
        if (reCheckProbe) {
            notifyProbeNotSupported(invalidChannel);
            // Probes are read again from scratch after the warning, so a result is returned only
            // from a pass that finds no unsupported probe. Each pass that hits one shows the popup
            // again.
            return checkProbe();
        }
        return probeInfo;
    }

    /**
     * Setup a new thread to check for the connection
     */
    public void checkMeasurementConnection() {
        // Validation, including any popups, runs on a separate HMI thread, and the status is
        // logged once it finishes.
        new HmiThread(new Runnable() {
            public void run() {
                validateMeasurementConection();
                LOG.info("Vcmm Connection Status : {}", isConnected());
            }
        }).start();
    }

    public boolean validateMeasurementConectionWithCustomPopup(DeviceErrorPopup popup) {
        return validateConnection(popup);
    }

    /**
     * Validate the VCMM measurement connection and display error screen if connection not available
     *
     * @return True if connection is good
     */
    public boolean validateMeasurementConection() {
        if (Common.checkFakeConnection()) {
            connectionStatus = true;
            return true;
        } else {

            // Fast-track skips the first busy screen; closing it is still safe because
            // closeBusyScreen ignores a null handle.
            if (!Common.isFastTrack()) {
                showBusyScreen();
            }
            boolean isBusy = false;

            // Check connection
            try {
                jmm =
                                commandInvoker.invoke(new GetMeasurementConnection(true));

                // Probe states are fetched only for logging; they do not affect the result.
                if (jmm != null) {
                    // Directly Check probes connected for logging
                    logConnectedProbeStates(
                            commandInvoker.invoke(new GetVcmmProbeStates()));
                }
            } catch (DeviceConnectionException e) {
                // This must run before the in-use check below. When a VCMM is the connected device
                // it clears jmm, so the null check that follows goes on to the device-state check.
                deinitMeasurementDevice();
                isBusy = isVcmmDeviceInUse(e);
            } finally {
                // The first busy screen is closed whether or not the connection call failed.
                closeBusyScreen();
            }

            if (jmm == null) {
                // Connection is not successful, check for the device State
                int deviceState = 0;
                // A second busy screen is shown for the device-state query; every path below
                // closes it before a popup or return.
                showBusyScreen();
                try {
                    VcmmConnectionSource vcmmcon = new VcmmConnectionSource(commandInvoker);
                    deviceState = vcmmcon.getVCMMDeviceState(); // 0x08-wrong version
                } catch (MeasurementException e) {
                    closeBusyScreen();
                    LOG.info("VCMM Device is not connected");
                    return showDeviceErrorMessage(isBusy);
                }

                // Only bit 0x08 is treated as a version mismatch. Any other state closes the busy
                // screen and shows the device error message.
                if ((deviceState & 0x08) == 0x08) {
                    closeBusyScreen();
                    LOG.info("VCMM measurement library version mismatch");
                    return showVersionMismatchMessage(isBusy);
                } else {
                    closeBusyScreen();
                    LOG.info("VCMM measurement connection not available");
                    return showDeviceErrorMessage(isBusy);
                }
            }

            // Connection is available. Register Event listener
            registerVcmmListener();
            connectionStatus = true;
        }

        return true;
    }

    private boolean showDeviceErrorMessage(boolean isBusy) {

        String title = isBusy ? "settings.choosedevice.VCMM.busy" : "settings.choosedevice.VCMM";

        String[] messageBusy = {"settings.choosedevice.VCMM.busy.messageBusy"};

        String[] messages =
                isBusy
                        ? messageBusy
                        : new String[] {
                                "vcmm.not.connected"
                        };

        // The second button is Retry; a true result means the user asked to try again.
        boolean isRetry =
                SimplePopupRunnable.showPopup(title, messages, "fdt.close", "fdt.retry");

        if (isRetry) {
            // Retry for connections
            LOG.info("Retry for connection");
            // Each Retry re-enters validation from the start and returns its result, so repeated
            // retries nest calls until the user chooses Close or a check passes.
            return validateMeasurementConection();
        }

        return false;
    }

    private boolean showVersionMismatchMessage(boolean isBusy) {

        String title = isBusy ? "settings.choosedevice.VCMM.busy" : "settings.choosedevice.VCMM";

        String[] messageBusy = {"settings.choosedevice.VCMM.busy.messageBusy"};

        String[] messages =
                isBusy
                        ? messageBusy
                        : new String[] {
                                "vcmm.version.mismatch"
                        };

        boolean isRetry =
                SimplePopupRunnable.showPopup(title, messages, "fdt.close", "fdt.retry");

        if (isRetry) {
            // Retry for connections
            LOG.info("Retry for connection");
            return validateMeasurementConection();
        }

        return false;
    }

    /**
     * Validate the VCMM measurement connection and display error screen if connection not available
     *
     * @param popup  - Device Error Popup instance
     * @return True if connection is good
     */
    public boolean validateConnection(DeviceErrorPopup popup) {

        // A fake connection reports success without touching the device or showing any screen.
        if (Common.checkFakeConnection()) {
            connectionStatus = true;
            return true;
        } else {

            // Display busy Screen
            showBusyScreen();

            boolean isBusy = false;

            // Check connection
            try {
                jmm =
                                commandInvoker.invoke(new GetMeasurementConnection(true));
            } catch (DeviceConnectionException e) {
                deinitMeasurementDevice();
                isBusy = isVcmmDeviceInUse(e);
            } finally {
                closeBusyScreen();
            }

            // A failed connection goes straight to the popup here; unlike
            // validateMeasurementConection, the device state is not queried.
            if (jmm == null) {
                // Connection is not successful
                return showDeviceErrorMessage(isBusy, popup);
            }

            // Connection is available. Register Event listener
            registerVcmmListener();
            connectionStatus = true;
        }

        return true;
    }

    private boolean showDeviceErrorMessage(
            boolean isBusy, DeviceErrorPopup popup) {

        boolean isRetry = popup.showPopup(isBusy);

        if (isRetry) {
            // Retry for connections
            LOG.info("Retry for connection");
            // Retries stay on the custom-popup path, which skips the device-state check done by
            // validateMeasurementConection.
            return validateMeasurementConectionWithCustomPopup(popup);
        }

        return false;
    }

    private boolean isVcmmDeviceInUse(DeviceConnectionException ex) {
        MeasurementException mmException = null;

        // The whole cause chain is walked and only the first MeasurementException decides. A chain
        // without one counts as not in use.
        Throwable cause = ex.getCause();

        // get MeasurementException from connection
        while (cause != null) {
            if (cause instanceof MeasurementException) {
                mmException = (MeasurementException) cause;
                break;
            }
            cause = cause.getCause();
        }

        // check if measurement exception occurred with the device-in-use error code.
            return (mmException != null
                    && 1342185473 == mmException.getErrorCode());
    }

    private void closeBusyScreen() {
        DisplayUtils.syncExec(
                new Runnable() {
                    public void run() {
                        // Closing without an open screen does nothing, so extra close calls are
                        // allowed.
                        if (busyScreenData != null) {
                            BusyScreenManager.getInstance().closeBusyScreen(busyScreenData);
                            busyScreenData = null;
                        }
                    }
                });
    }

    private void showBusyScreen() {
        DisplayUtils.syncExec(
                new Runnable() {
                    public void run() {
                        // Only one busy screen handle is kept, so each show must be closed before
                        // the next show.
                        busyScreenData =
                                BusyScreenManager.getInstance()
                                        .showBusyScreen(
                                                Translator.getMessage("settings.choosedevice.VCMM"),
                                                Translator.getMessage(
                                                        "datalogger.busy.vcmm.connection"));
                    }
                });
    }

    /**
     * prepares the log output and writes it to the log
     *
     * @param probeItems List of probes delivered from GetVcmmProbeStates
     */
    protected void logConnectedProbeStates(final List<MmProbeItem> probeItems) {
        if (probeItems != null) {
            for (MmProbeItem mmProbeItem : probeItems) {
                LOG.info("VCMM:- Channel No : {} ,  Probe : {}, ProbeState : {}",mmProbeItem.getChannelID(),mmProbeItem.getProbeID(),mmProbeItem.getProbeState());
            }
        }
    }

    /**
     * Gets measurement type for the signal based on the VCMM mapping in Probe Id enum
     *
     * @param signal Signal object to include in the mapping
     * @return MeasurementType from the MDL units or the Probe Id mapping, else null
     */
    public static MeasurementType getMeasurementType(final MDLItem signal) {
        String mdlUnits = signal.getParameterStringValue("UNITS_GROUP");
        // The MDL unit group takes priority over the probe mapping. It must match an enum name
        // after upper-casing; Locale.US keeps the case mapping independent of the default locale.
        if (mdlUnits != null && !mdlUnits.isEmpty()) { // MDL is source of UOM
            try {
                return MeasurementType.valueOf(mdlUnits.toUpperCase(Locale.US));
            } catch (Exception e) {
                LOG.warn(e.getMessage());
            }
        }
        for (ProbeId probeId : ProbeId.values()) {
            if (probeId.getProbeId() == signal.getName()) {
                MeasurementType measuremetType = probeId.getMeasuremetType();
                LOG.info("Using {} as the default measurement type for {}",measuremetType,probeId);
                return measuremetType;
            }
        }
        // Null means neither the MDL units nor any probe id matched.
        return null;
    }

    /**
     *
     * Getter for connectionStatus
     *
     * @return connectionStatus
     */
    public boolean isConnected() {
        return connectionStatus;
    }

    /**
     *
     * Setter for this connectionStatus
     *
     * @param connectionStatus
     */
    public void setConnected(boolean connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    public boolean isVcmmCaptureInProgress() {
        // With no callback registered, no capture is reported as in progress.
        if (vcmmEventCallback != null && vcmmEventCallback.isVcmmCaptureInProgress()) {
            return true;
        }
        return false;

    }

    /**
     * Add a listener if it does not exist
     *
     * @param vcmmEventListener - the listener
     */
    public void addVcmmEventListener(VcmmEventListener vcmmEventListener) {
        if (!vcmmEventListeners.contains(vcmmEventListener)) {
            vcmmEventListeners.add(vcmmEventListener);
        }
    }

    /**
     * Remove a listener
     *
     * @param vcmmEventListener - the listener
     */
    public void removeVcmmEventListener(VcmmEventListener vcmmEventListener) {
        vcmmEventListeners.remove(vcmmEventListener);
    }

    /**
     * notify event type to the list of registered listeners
     *
     * @param vcmmEvent - the vcmm event
     */
    public synchronized void notifyMeasurementEvent(VcmmEvent vcmmEvent) {
        // The method is synchronized, so notifications do not interleave; each listener is called
        // in registration order.
        for (VcmmEventListener eventListener : vcmmEventListeners) {
            eventListener.notifyMeasurementEvent(vcmmEvent);
        }
    }

    private void notifyProbeNotSupported(int channelId) {

        String[] messages = {Translator.getMessage("datalogger.cableid.notsupported",channelId)};

        SimplePopupRunnable.showPopup("vcmm.warn",messages,"fdt.ok",true);
    }

    public String getMeasurementLibraryVersion() {
        // An empty string is returned when there is no connection, no matching item, or a read
        // error.
        String version = "";
        JMmApiInterface jmmApi = getMeasurementConnection();
        if (jmmApi != null) {
            try {
                MmApiVersionItem_2[] versionitems = jmmApi.JMMGetVersion_2();
                for (MmApiVersionItem_2 versionItem : versionitems) {
                    String versionName = versionItem.getName();
                    // Only an exact name match with a non-null value is taken; the first such item
                    // wins.
                    if (versionName.equals("MM Firmware Version") && versionItem.getValue() != null) {
                        version = versionItem.getValue();
                        break;
                    }
                }
                // The connection is closed only after a successful read; a MeasurementException
                // skips this step.
                deinitMeasurementDevice();
            } catch (MeasurementException e) {
                LOG.error("Retrieving ML version failed", e);
            }
        }
        return version;
    }
}
