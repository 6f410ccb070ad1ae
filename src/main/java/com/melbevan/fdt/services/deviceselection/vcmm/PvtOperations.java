/*
 * Drives a PVT pressure probe attached through a VCMM. It confirms that a VCMM is the connected
 * device, finds the PVT entry among the probes VcmmManager reports, builds a pressure measurement
 * signal from the VCMM signal list, and opens and configures the probe's channel. The VcmmManager
 * singleton supplies the measurement connection and the probe list at each step. channelHandler
 * keeps the handle from the last channel connect, so disconnectChannel does nothing until
 * zeroingOutProbe has stored a non-zero handle. Retry popups re-run their checks by recursion
 * until the check passes or the user declines.
 */
package com.melbevan.fdt.services.deviceselection.vcmm;

import com.bosch.vcmm.measurement.JMmApiInterface;
import com.bosch.vcmm.measurement.MeasurementException;
import com.bosch.vcmm.measurement.vo.JMmApiConstants;
import com.bosch.vcmm.measurement.vo.MmApiIOCTLItem;
import com.melbevan.fdt.application.core.comms.CommsServices;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.runtime.dataAcquisition.core.channel.MeasurementType;
import com.melbevan.fdt.services.deviceselection.vcmm.listener.ProbeChangeListener;
import com.melbevan.otx.api.complextool.command.GetVcmmSignals;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.deviceconnection.command.GetConnectedVci;
import com.melbevan.otx.services.deviceconnection.exception.DeviceConnectionException;
import com.melbevan.otx.services.vci.VCIDevice;
import com.melbevan.otx.services.vehicle.model.MMSignal;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PvtOperations {

    private static final Logger LOG = LoggerFactory.getLogger(PvtOperations.class);
    private CommsServices commsServices;
    private DeviceErrorPopup deviceErrorPopup;
    /**
     * Cached result of the PVT_Pressure lookup; it stays null after a failed lookup, so the next
     * call queries again.
     */
    private Signal pvtSignal = null;
    /**
     * Handle returned by JMMConnectChannel; zero means no channel is open, which
     * isChannelConnected and the disconnect listener rely on.
     */
    private int channelHandler = 0;


    public PvtOperations(CommsServices commsServices, DeviceErrorPopup deviceErrorPopup) {
        this.commsServices = commsServices;
        this.deviceErrorPopup = deviceErrorPopup;
    }

    /**
     * @return True if the measurement connection succeeds.
     */
    public boolean validateMeasurementConection() {
        VcmmManager vcmmManager = VcmmManager.getInstance();
        return vcmmManager.validateMeasurementConectionWithCustomPopup(deviceErrorPopup);
    }

    /**
     * verify is there any VCMM connected to the dash
     *
     * @return true if VCMM is connected otherwise return false
     */
    public boolean verifyVCMMConnected(Application application) {
        // The check passes only when a VCI is connected and its name contains VCMM; any other
        // device, or none, leads to the popup.
        VCIDevice vciDevice = CommandHelper.getCommandInvoker().invoke(new GetConnectedVci());
        LOG.info("Connected Device :" + (vciDevice != null ? vciDevice.getName() : null));
        if ((vciDevice != null) && vciDevice.getName().contains("VCMM")) {
            return true;
        }
        AuthorLogUtil.createAuthorLogInfo(application, "No VCMM connected");
        return showDeviceErrorMessage(deviceErrorPopup, application);
    }

    /**
     * Passes false to showPopup. A retry re-enters verifyVCMMConnected and writes another author
     * log entry, so repeated retries deepen the call stack until a VCMM is found or the user
     * declines, which returns false.
     */
    private boolean showDeviceErrorMessage(DeviceErrorPopup popup, Application application) {
        boolean isRetry = popup.showPopup(false);
        if (isRetry) {
            return verifyVCMMConnected(application);
        }
        return false;
    }

    /**
     * Checks if PVT is connected to DB through VCMM.
     *
     * @return true if PVT is connected.
     */
    public boolean verifyConnectionToPVT() {
        boolean pvtConnected = false;
        MmProbeItem pvtProbeItem = getPVTProbeItem();
        // check probe state is PRB_ST_CONNECTED or not?
        if (pvtProbeItem != null) {
            // A PVT reporting jaws open, jaws closed or disconnected, or whose raw state matched
            // no constant, counts as not connected.
            pvtConnected = pvtProbeItem.getProbeState() == ProbeState.PRB_ST_CONNECTED;
        }
        return pvtConnected;
    }

    /**
     * This checks if connection with VCMM is successful
     */
    private boolean checkVcmmConnection() {
        boolean connected = false;
        VcmmManager vcmmManager = VcmmManager.getInstance();
        if (vcmmManager != null) {
            // Only a non-null measurement connection is tested; probes are not queried here.
            final JMmApiInterface jmm = vcmmManager.getMeasurementConnection();
            // Success if the connection is returned.
            connected = jmm != null;
        }
        return connected;
    }

    /**
     * Search connected probes for PVT
     *
     * @return If PVT present, {@link MmProbeItem}, else null
     */
    private MmProbeItem getPVTProbeItem() {
        final boolean isVcmmConnected = checkVcmmConnection();
        if (isVcmmConnected) {
            try {
                // Get the attached probes from the Vcmm manager
                List<MmProbeItem> probeItems = VcmmManager.getInstance().checkProbe();

                // Returns the first PVT entry; entries whose raw ID matched no ProbeId have a null
                // ID and never match.
                for (MmProbeItem item : probeItems) {
                    if (item.getProbeID() == ProbeId.PRB_PVT) {
                        return item;
                    }
                }
            } catch (DeviceConnectionException e) {
                LOG.error("VCMM device connection error ! " + e);
                return null;
            }
        } else {
            LOG.error("VCMM device connection error !");
            return null;
        }
        return null;
    }

    /**
     * Get the pvt signal from mdl and convert to measurement signal
     * and used channel value from the detected probe information 
     * @return pvtSignal
     */
    public MMSignal getPvtMeasurementSignal() {

        // This can be null when the signal list is unavailable or has no PVT_Pressure entry, and
        // it is handed to MMSignal in that state.
        Signal pvtSignal = getPVTSignalFromMDL();
        MMSignal mmPVTSignal = new MMSignal(pvtSignal);
        mmPVTSignal.setMeasurementType(MeasurementType.PRESSURE);
        MmProbeItem pvtProbeItem = getPVTProbeItem();
        // Falls back to channel 1 when no PVT is found; a PVT reported on channel 3 sets the
        // channel to 3.
        int pressureProbeChannel = 1;
        if(pvtProbeItem !=null){
            pressureProbeChannel = pvtProbeItem.getChannelID();
        }
        mmPVTSignal.setChannelNumber(pressureProbeChannel);
        return mmPVTSignal;
    }

    public Signal getPVTSignalFromMDL() {
        // Only a successful lookup is cached, so after one hit later calls return the same signal
        // without querying.
        if (pvtSignal == null) {
            List<? extends Signal> signals = getAllVcmmSignals();
            if (signals == null) {
                return pvtSignal;
            }
            for (Signal signal : signals) {
                // The match ignores case, so pvt_pressure also matches, and the first match wins.
                if (signal.getSignalId().equalsIgnoreCase("PVT_Pressure")) {
                    pvtSignal = signal;
                    break;
                }
            }
        }
        return pvtSignal;
    }

    private int getPVTChannelID() {
        MmProbeItem pvtProbeItem = getPVTProbeItem();
        return pvtProbeItem != null ? pvtProbeItem.getChannelID() : 0;
    }

    /**
     * Returns null when no invoker is registered or the command fails; failures are logged, not
     * thrown.
     */
    private List<? extends Signal> getAllVcmmSignals() {
        List<? extends Signal> vcmmSignals = null;
        try {
            CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            if (commandInvoker != null) {
                vcmmSignals = commandInvoker.invoke(new GetVcmmSignals(commsServices.getApplication()));
            }
        } catch (CommandInvokerException | ComplexToolException e) {
            LOG.error("GetVcmmSignals failed", e);
        }
        return vcmmSignals;
    }

    /**
     * This function is used to zeroing out (tarring) PRESSURE probe
     *
     * @throws MeasurementException
     */
    public int zeroingOutProbe() throws MeasurementException {
        VcmmManager vcmmManager = VcmmManager.getInstance();
        final JMmApiInterface jmm = vcmmManager.getMeasurementConnection();
        int channel = getPVTChannelID();
        long startTime = System.currentTimeMillis();

        // Re-queries the probe list, with no pause between passes, until a PVT channel appears or
        // 200 ms have passed; each pass is a full probe query.
        while ((channel == 0) && (System.currentTimeMillis() - startTime) < 200) {
            channel = getPVTChannelID();
        }

        if (channel != 0) {
            // One IOCTL item is reused, so its value and type are both set again before each call.
            // The settings go out in the order coupling, mode, power, and each call is addressed
            // by the probe's channel number, not by the returned handle.
            final MmApiIOCTLItem scopeModeItem = new MmApiIOCTLItem();
            // Get the channel id from the MmProbeId and use that as a key when connecting to a probe
            channelHandler = jmm.JMMConnectChannel(JMmApiConstants.MM_API_CH_ID.getChannel(channel));
            // set channel coupling
            scopeModeItem.setIoctlValue(JMmApiConstants.CH_COUPLING.MM_DC);
            scopeModeItem.setIoctlType(JMmApiConstants.MM_API_IOCTL_TYPE.MM_IOCTL_ENUM);
            jmm.JMMIOCTL(channel, 1610616833L, scopeModeItem);

            // set mode to auto
            scopeModeItem.setIoctlValue(JMmApiConstants.PVT_MODE.MM_PVT_AUTO_MODE);
            scopeModeItem.setIoctlType(JMmApiConstants.MM_API_IOCTL_TYPE.MM_IOCTL_ENUM);
            jmm.JMMIOCTL(channel, 1610616851L, scopeModeItem);

            // turn device on
            scopeModeItem.setIoctlValue(JMmApiConstants.MM_POWER.MM_ON);
            scopeModeItem.setIoctlType(JMmApiConstants.MM_API_IOCTL_TYPE.MM_IOCTL_ENUM);
            jmm.JMMIOCTL(channel, 1610616846L, scopeModeItem);
        } else {
            // Reached when no PVT channel appeared within the wait; channelHandler keeps its
            // previous value.
            throw new MeasurementException("Channel not found", 0);
        }
        return channelHandler;
    }

    /**
     * Close channel connection for PRESSURE probe.
     *
     * @throws MeasurementException
     */
    public void disconnectChannel() throws MeasurementException {
        // Disconnects only with a non-zero handle and then zeroes it, so a second call does
        // nothing.
        if (isChannelConnected()) {
            VcmmManager vcmmManager = VcmmManager.getInstance();
            JMmApiInterface jmm = vcmmManager.getMeasurementConnection();
            jmm.JMMDisconnectChannel(channelHandler);
            channelHandler = 0;
        }
    }

    /**
     * Zeroes the handle without calling JMMDisconnectChannel, so an open channel stays connected
     * but disconnectChannel will no longer close it; reset does the same.
     */
    public void clearChannelHandler() {
        channelHandler = 0;
    }

    public int getChannelHandler() {
        return channelHandler;
    }
    
    /**
     * reset values into its original state
     */
    public void reset() {
        channelHandler = 0;
    }

    private boolean isChannelConnected() {
        return channelHandler != 0;
    }

    /**
     * Each call builds and registers a new listener. The listener reacts only to a disconnect
     * whose channel ID equals the current handle, then re-checks the PVT and passes the outcome to
     * the handler.
     */
    public void registerErrorHandler(final ProbeReconnectHandler probeReconnectHandler) {
        VcmmManager vcmmManager = VcmmManager.getInstance();
        vcmmManager.addProbeChangeListener(new ProbeChangeListener() {

            @Override
            public void probeChangedConnect(long channelId) {
                // No action required
            }

            @Override
            public void probeChangedDisconnect(long channelId) {
                if (channelHandler == channelId) {
                    boolean retry = checkProbeConnection();
                    probeReconnectHandler.handleReconnect(retry);
                }
            }
        });
    }

    /**
     * While the PVT is not connected, shows a popup whose message includes the current handle, and
     * a true answer re-runs the check recursively. The method returns true once the PVT is
     * connected and false when the popup returns false.
     */
    public boolean checkProbeConnection() {
        boolean pvtConnected = verifyConnectionToPVT();
        if (!pvtConnected) {
            String[] messages = {Translator.getMessage("vcmm.probe.disconnected.message1") + " " + channelHandler + ".",
                    Translator.getMessage("vcmm.probe.disconnected.message2")};
            boolean okPressed = SimplePopupRunnable.showPopup("vcmm.probe.disconnected.title", messages,
                "fdt.cancel", "fdt.retry", true);
            if (okPressed) {
                return checkProbeConnection();
            }
        } else {
            return true;
        }
        return false;
    }

    public void clearObjects() {
        // After this, getPVTSignalFromMDL can return only a signal it already cached, because a
        // fresh lookup goes through commsServices.
        commsServices = null;
    }

}
