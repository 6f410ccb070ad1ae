/*
 * Tracks which probes feed the live display and drives the capture-buffer upload cycle for the
 * measurement device. Events arrive through notifyMeasurementEvent and are routed by event and
 * sub-event type. Probe disconnects prompt the user to retry or drop the signal, and reconnects
 * move signals from vmmSignalsDisconnected back into the screen's list. Stream events carry a
 * capture from trigger, through upload, to re-arm. Upload state is kept in instance flags plus a
 * static flag readable without an instance, and vcmmUploadFile names the current target for the
 * later upload events. Most signal-list edits hold the lock of the list passed in.
 */
package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.bosch.vcmm.measurement.JMmApiInterface;
import com.bosch.vcmm.measurement.MeasurementException;
import com.bosch.vcmm.measurement.vo.JMmApiConstants;
import com.bosch.vcmm.measurement.vo.MmApiIOCTLItem;
import com.bosch.vcmm.measurement.vo.MmApiLastError;
import com.bosch.vcmm.measurement.vo.MmReadSyncMXData_2;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.datalogger.DataLoggerApplicationView;
import com.melbevan.fdt.hmi.host.popups.NotifierDialogPopup;
import com.melbevan.fdt.hmi.tools.HmiToolsEvent;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.VMMSignal;
import com.melbevan.fdt.services.deviceselection.vcmm.MmProbeItem;
import com.melbevan.fdt.services.deviceselection.vcmm.VcmmManager;
import com.melbevan.fdt.services.deviceselection.vcmm.listener.VcmmEvent;
import com.melbevan.fdt.services.deviceselection.vcmm.listener.VcmmEventListener;
import com.melbevan.otx.services.deviceconnection.exception.DeviceConnectionException;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.user.command.GetRecordingWorkingDirectory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiveDisplayVcmmHelper implements VcmmEventListener {

    private static final Logger LOG = LoggerFactory.getLogger(LiveDisplayVcmmHelper.class);
    /**
     * When this property parses as true, handleTriggerReArmOnVcmm returns before sending its
     * settings command and re-arm request.
     */
    private final static SystemPropertyType VCMM_AUTO_SWITCH_PROPERTY = SystemPropertyType.VCMM_DL_CAPTUREBUFFERAUTOSWITCH;
    /**
     * Appended to the current recording name to form the upload target, e.g. recording "run1"
     * gives "run1.direc" in the recording working directory.
     */
    public static final String HIGH_RES_INSTRUMENTATION_FILE_EXT = ".direc";

    private final LiveDisplayScreen liveDisplayScreen;
    /**
     * Signals whose probe was found missing; an entry stays here until a later probe check finds
     * its channel again.
     */
    protected List<VMMSignal> vmmSignalsDisconnected = new ArrayList<VMMSignal>();
    /**
     * Last signal dropped by Cancel; returned by getDisconnectedVmmSignal and cleared when
     * checkProbeConnection restores any signal.
     */
    private VMMSignal currentDisconnectedSignal = null;
    /**
     * True from a trigger event until the matching collection-complete event; callers get this
     * object through getVcmmCaptureInProgress.
     */
    private AtomicBoolean vcmmCaptureInProgress = new AtomicBoolean(false);
    /**
     * Set by the upload-started event and cleared on completion or partial-file deletion;
     * uploadVcmmCaptureAsynchronous spins while it is true, so a new upload waits for the previous
     * one.
     */
    private AtomicBoolean vcmmUploadInProgress = new AtomicBoolean(false);
    /*
     * This variable is used to check Vcmm Upload status and it is used for high res data
     * upload command availability.  
     */
    private static AtomicBoolean isVcmmUploadInProgress = new AtomicBoolean(false);
    /**
     * When true, upload completion skips the retrieval-complete notice; completion always resets
     * it to false.
     */
    private AtomicBoolean deviceDisconnectedInUpload = new AtomicBoolean(false);
	/**
	 * Wall-clock start of the current upload in milliseconds, used only for the duration logged on
	 * completion.
	 */
	private long uploadStartTime = 0l;
    /**
     * Stays null until uploadVcmmCaptureAsynchronous first runs; deleted on an I/O error or abort.
     */
    private File vcmmUploadFile;

    private static final String UPLOAD_POPUP_TITLE = "do.not.unplug.vcmm";
    private static final String UPLOAD_MSG_ONE = "retrieving.recording";
    private static final String UPLOAD_MSG_TWO = "no.more.recording.until.complete";
    private static final String UPLOAD_MSG_THREE = "may.take.minutes.notification.for.complete.pending";

    /**
     * This Flag is meant to Check Any VCMM Probe has been disconnect to resume,pause or interrupt the OTX queue in LiveDisplaySCreen 
     */
    private static  boolean isProbeDisconnected=false;

 
    /**
     * The screen supplies the live signal list and receives the reset, clear, recording and
     * record-button calls made here.
     */
    public LiveDisplayVcmmHelper(LiveDisplayScreen liveDisplayScreen) {
        this.liveDisplayScreen = liveDisplayScreen;
    }

    /**
     * Static, so the flag is shared by every helper instance in the JVM.
     */
    public static boolean isProbeDisconnected() {
		return isProbeDisconnected;
	}

	public static void setProbeDisconnected(boolean isProbeDisconnected) {
		LiveDisplayVcmmHelper.isProbeDisconnected = isProbeDisconnected;
	}

	/**
	 * Finds the first live signal with no probe on its channel and loops on a Cancel/Retry popup
	 * until the case is resolved. Retry rechecks the probes; if none is missing, the originally
	 * missing signal is reselected, the display is reset and the loop ends. If a probe is still
	 * missing, the popup is shown again for it. Cancel drops the signal through
	 * handleCancelDisconnect. Returns false only when nothing was missing at entry.
	 */
	private boolean checkProbeDisconnection(List<VMMSignal> vmmSignals) {
        boolean returnVal = false;
        VMMSignal initDisconnectedSignal = null;
        VMMSignal connectedSignals = null;
        VMMSignal disconnectedSignal = getDisconnectedInstrProbe(vmmSignals, getConnectedProbesMap());
        if (disconnectedSignal != null) {
            initDisconnectedSignal = disconnectedSignal;
        }
        // Keep asking the user to retry until the probe is back or the user cancels
        while(disconnectedSignal != null && !returnVal) {
            
            String[] messages = new String[] { disconnectedSignal.getAcronym() + " - "
                    + Translator.getMessage("vcmm.probe.disconnected.message1") + " "
                    + disconnectedSignal.getChannelNumber() + ".",
                    Translator.getMessage("vcmm.probe.disconnected.message2") };
            // A true result is handled as Retry and false as Cancel.
            final boolean okPressed = SimplePopupRunnable.showPopup("vcmm.probe.disconnected.title", messages, "fdt.cancel", "fdt.retry", true);

            /*
             * Pause the update as Probe is disconnect
             */
            setProbeDisconnected(true);
       

            if (okPressed) {
                DataLoggerApplicationView appView = DataLoggerApplicationView.getSingleton(false);
                disconnectedSignal = getDisconnectedInstrProbe(vmmSignals, getConnectedProbesMap());
                connectedSignals = getConnectedInstrProbe(vmmSignalsDisconnected, getConnectedProbesMap());
                if (disconnectedSignal == null) {
                    returnVal = true;
                    // initDisconnectedSignal is non-null here, because the loop runs only when the
                    // first lookup found a signal.
                    initDisconnectedSignal.setSelected(true);
                    appView.selectProbe(initDisconnectedSignal);
                    liveDisplayScreen.sendDLResetLiveDisplayCommandToApplication();
                } else if(connectedSignals != null && !vmmSignalsDisconnected.contains(connectedSignals)){

                    returnVal = true;

                    connectedSignals.setSelected(true);
                    appView.selectProbe(connectedSignals);
                    liveDisplayScreen.sendDLResetLiveDisplayCommandToApplication();
                    vmmSignalsDisconnected.remove(connectedSignals);

                }               
               
            } else {
                returnVal = true;
                // The dropped signal leaves the live list, is parked in vmmSignalsDisconnected and
                // is cleared from the screen before the display reset.
                handleCancelDisconnect(vmmSignals, disconnectedSignal);
                liveDisplayScreen.sendDLResetLiveDisplayCommandToApplication();
            }
        }
        return returnVal;
    }

    /**
     * Moves the first parked signal whose channel now has a matching probe back into vmmSignals,
     * without adding it twice, and returns true. Only one signal is restored per call, so two
     * probes reattached together need two calls. Returns false when no parked signal has its probe
     * back.
     */
    public boolean checkProbeConnection(List<VMMSignal> vmmSignals) {

        final VMMSignal updatedConnectedSignal = getConnectedInstrProbe(vmmSignalsDisconnected, getConnectedProbesMap());

        boolean returnVal = false;
        if (updatedConnectedSignal != null) {
            returnVal = true;
            synchronized (vmmSignals) {
                vmmSignalsDisconnected.remove(updatedConnectedSignal);
                if (!vmmSignals.contains(updatedConnectedSignal)) {
                    vmmSignals.add(updatedConnectedSignal);
                }
                currentDisconnectedSignal = null; // clear the disconnected signal which is added as the last live viewable. 
            }
        }

        return returnVal;
    }

    /**
     * Removes the signal from the live list, parks it once in vmmSignalsDisconnected and records
     * it as the current disconnected signal so its trace is cleared.
     */
    private void handleCancelDisconnect(List<VMMSignal> vmmSignals, VMMSignal disconnectedSignal) {
        synchronized (vmmSignals) {
            vmmSignals.remove(disconnectedSignal);
            if (!vmmSignalsDisconnected.contains(disconnectedSignal)) {
                vmmSignalsDisconnected.add(disconnectedSignal);
            }
            currentDisconnectedSignal = disconnectedSignal;
            if (currentDisconnectedSignal != null) {
                liveDisplayScreen.clearSingleSignal(currentDisconnectedSignal);
            }
        }
    }

    /**
     * Returns only the first live signal with no matching probe, or null if all are present. As a
     * side effect it appends that signal to vmmSignalsDisconnected if it is not already there.
     */
    private VMMSignal getDisconnectedInstrProbe(List<VMMSignal> vmmSignals, HashMap<Integer, MmProbeItem> connectedProbesMap) {
        VMMSignal disconnectedSignal = null;
        synchronized (vmmSignals) {
            for (VMMSignal vmmSignal : vmmSignals) {
                final MmProbeItem activeProbe = connectedProbesMap.get(vmmSignal.getChannelNumber());
                // A signal counts as missing when its channel has no entry or the entry's channel
                // ID differs; e.g. a channel-3 signal against map keys {1, 2} is missing.
                if (activeProbe == null || activeProbe.getChannelID() != vmmSignal.getChannelNumber()) {
                    disconnectedSignal = vmmSignal;
                    if (!vmmSignalsDisconnected.contains(disconnectedSignal)) {
                        vmmSignalsDisconnected.add(disconnectedSignal);
                    }
                    LOG.info("Datalogger :  Channel {} - {} device/probe disconnected from live display !",
                            vmmSignal.getChannelNumber(), vmmSignal.getAcronym());
                    break;
                }
            }
        }
        return disconnectedSignal;
    }

    /**
     * Counterpart of getDisconnectedInstrProbe over the parked list: returns the first parked
     * signal whose channel has a matching probe, or null, and leaves the list unchanged.
     */
    private VMMSignal getConnectedInstrProbe(List<VMMSignal> disconnectedVmmSignals, HashMap<Integer, MmProbeItem> connectedProbesMap) {
        VMMSignal connectedSignal = null;
        for (VMMSignal vmmSignal : disconnectedVmmSignals) {
            final MmProbeItem activeProbe = connectedProbesMap.get(vmmSignal.getChannelNumber());
            if (activeProbe != null && activeProbe.getChannelID() == vmmSignal.getChannelNumber()) {
                connectedSignal = vmmSignal;
                LOG.info("Datalogger :  Channel {} - {} device/probe connected back to live display !",
                        vmmSignal.getChannelNumber(), vmmSignal.getAcronym());
                break;
            }
        }

        return connectedSignal;
    }

    /**
     * Builds a fresh snapshot of the manager's probes keyed by channel ID, skipping items with a
     * null probe ID; a later item on the same channel replaces an earlier one. On
     * DeviceConnectionException the error is logged and the map built so far is returned, so every
     * signal without an entry then reads as disconnected.
     */
    private HashMap<Integer, MmProbeItem> getConnectedProbesMap() {
        final HashMap<Integer, MmProbeItem> connectedProbesMap = new HashMap<Integer, MmProbeItem>();
        try {
            for (MmProbeItem mmProbeItem : VcmmManager.getInstance().checkProbe()) {
                if (mmProbeItem.getProbeID() != null) {
                    connectedProbesMap.put(mmProbeItem.getChannelID(), mmProbeItem);
                }
            }
        } catch (DeviceConnectionException e) {
            LOG.error(e.getMessage(), e);
        }
        return connectedProbesMap;
    }

    /**
     * Returns the signal last dropped by Cancel, or null once a reconnect has cleared it.
     */
    public HmiSignal getDisconnectedVmmSignal() {
        return currentDisconnectedSignal;
    }

    /**
     * Event type 1 goes to probe handling and type 4 to stream handling; all other types are
     * ignored.
     */
    @Override
    public void notifyMeasurementEvent(VcmmEvent vcmmEvent) {
        switch (vcmmEvent.getVcmmEventType()) {
        case 1:
            processProbeEvents(vcmmEvent);
            break;
        case 4:
            processVcmmStreamEvents(vcmmEvent);
            break;
        default:
            break;
        }
    }

    private void processProbeEvents(VcmmEvent vcmmEvent) {
        // Sub-event 1 runs the disconnect check and sub-event 2 the reconnect check; others are
        // ignored.
        switch (vcmmEvent.getSubEventType()) {
        case 1:
            probeChangedDisconnect();
            break;
        case 2:
            probeChangedConnect();
            break;
        default:
            break;
        }
    }

    private void processVcmmStreamEvents(VcmmEvent vcmmEvent) {
        // Sub-events 1 to 6 and 9 go to the trigger, collection-complete, upload-started,
        // upload-complete, file-error, suspended and abort handlers; any other value is ignored.
        switch (vcmmEvent.getSubEventType()) {
        case 1:
            processVcmmStreamEventMMSUBEVTTRIGGER(vcmmEvent);
            break;
        case 2:
            processVcmmStreamEventMMSUBEVTDATACOLLECTIONCOMPLETE(vcmmEvent);
            break;
        case 3:
            processVcmmStreamEventMMSUBEVTDATAUPLOADSTARTED();
            break;
        case 4:
            processVcmmStreamEventMMSUBEVTDATAUPLOADCOMPLETE();
            break;
        case 5:
            processVcmmStreamEventMMSUBEVTDATAFILEIOERROR();
            break;
        case 6:
            processVcmmStreamEventMMSUBEVTDATACOLLECTIONSUSPENDED();
            break;
        case 9:
            processVcmmStreamEventMMSUBEVTDATAUPLOADABORTED();
            break;
        default:
            break;
        }
    }

    // CaptureValues triggered in VCMM
    private void processVcmmStreamEventMMSUBEVTTRIGGER(VcmmEvent vcmmEvent) {

        LOG.debug("Datalogger : Measurement Trigger Capture started! Timestamp: {}", vcmmEvent.getTimestamp());
        // The capture flag is set before the screen handles the trigger.
        vcmmCaptureInProgress.set(true);
        liveDisplayScreen.processVcmmStreamEventMMSUBEVTTRIGGER(vcmmEvent);
    }

    // MMSUBEVTDATACOLLECTIONCOMPLETE
    private void processVcmmStreamEventMMSUBEVTDATACOLLECTIONCOMPLETE(VcmmEvent vcmmEvent) {
        LOG.debug("Datalogger :  Measurement Trigger Capture Completed! Timestamp: {}", vcmmEvent.getTimestamp());
        vcmmCaptureInProgress.set(false);
        // The upload is started before the screen handles completion. vcmmUploadFile is set for
        // the later upload events once any previous upload has finished.
        sendCmdTostartVcmmCaptureBufferUpload(vcmmEvent);
        liveDisplayScreen.processVcmmStreamEventMMSUBEVTDATACOLLECTIONCOMPLETE();
    }

    // Vcmm capture buffer upload started !
    private void processVcmmStreamEventMMSUBEVTDATAUPLOADSTARTED() {
        // The popup appears only when this integer property is nonzero; the default of 0 keeps it
        // off.
        final boolean showNotifierPopup = PropertyManager.getIntProperty("show.vcmm.upload.started.notifier", 0) != 0;
        // vcmmUploadFile is the file named by the latest uploadVcmmCaptureAsynchronous call.
        LOG.info("Datalogger :  Vcmm Upload started - {}", vcmmUploadFile.getAbsolutePath());
        vcmmUploadInProgress.set(true);
        // The static copy mirrors the instance flag so code without a helper can see that an
        // upload is running.
        isVcmmUploadInProgress.set(true);
		liveDisplayScreen.disableRecording();
		liveDisplayScreen.disableRecordButton();
        if (showNotifierPopup) {
            notifyUserUploadStarted();
        }
        uploadStartTime = System.currentTimeMillis();
        List<LiveDisplayScreenListener> liveDisplayScreenListener = liveDisplayScreen.getLiveDisplayListeners();
        HmiToolsEvent e = new HmiToolsEvent(liveDisplayScreen);
        // Each listener is given the target file of this upload.
        for (LiveDisplayScreenListener listener : liveDisplayScreenListener) {
            listener.highResRecordingFileUploadStarted(e, vcmmUploadFile);
        }
    }

    // Vcmm capture buffer upload completed !
    private void processVcmmStreamEventMMSUBEVTDATAUPLOADCOMPLETE() {
        // E.g. a start time of 10000 and a finish time of 14500 logs 4500 ms.
        LOG.info("Datalogger :  Vcmm Upload completed in {} mS !", (System.currentTimeMillis() - uploadStartTime));
        if(!isDeviceDisconnectedWhenUpload()){
            NotifierDialogPopup.notifyMain(Translator.getMessage("datalogger.info"),Translator.getMessage("retrieval.complete"));
        }
        // Reset here so the next upload reports its completion normally.
        setDeviceDisconnectedStatusWhenUpload(false);
        List<LiveDisplayScreenListener> liveDisplayScreenListener = liveDisplayScreen.getLiveDisplayListeners();
        HmiToolsEvent e = new HmiToolsEvent(liveDisplayScreen);
        for (LiveDisplayScreenListener listener : liveDisplayScreenListener) {
            listener.highResRecordingFileUploadComplete(e);
        }
        liveDisplayScreen.enableRecording();
        // Clearing this releases any uploadVcmmCaptureAsynchronous call spinning on it.
        vcmmUploadInProgress.set(false);
        isVcmmUploadInProgress.set(false);
        liveDisplayScreen.enableRecordButton();
        // While the playback tab is active the live display is paused instead of re-arming the
        // device.
        if (liveDisplayScreen.isPlybackTabactive()) {
            liveDisplayScreen.pauseLiveDisplay();
        } else {
            handleTriggerReArmOnVcmm();
        }       
    }

    // Capture buffer upload IO error !
    private void processVcmmStreamEventMMSUBEVTDATAFILEIOERROR() {
        LOG.info("Datalogger :  Capture Buffer file IO error !!!");
        // The I/O error and abort events share this deletion path, which also clears the upload
        // flags.
        deleteVcmmPartiallyUploadFile();
    }

    // Collection Suspended !
    private void processVcmmStreamEventMMSUBEVTDATACOLLECTIONSUSPENDED() {
        // Only logged; capture and upload state are unchanged.
        LOG.info("Datalogger : Received collection suspended event *** ");
    }

    // Capture buffer upload was Aborted !
    private void processVcmmStreamEventMMSUBEVTDATAUPLOADABORTED() {
        LOG.info("Datalogger :  Data upload was Aborted !!!");
        deleteVcmmPartiallyUploadFile();
    }

    /**
     * Unless auto-switching is on, runs the settings command and then sends an enum-type IOCTL
     * carrying the power-on value over the measurement connection. A failed device call is logged,
     * not thrown.
     */
    public void handleTriggerReArmOnVcmm() {
        // Boolean.parseBoolean gives false for null or any text other than "true" in any case, so
        // a missing property leads to the re-arm.
        if (Boolean.parseBoolean(SystemProperties.getProperty(VCMM_AUTO_SWITCH_PROPERTY))) {
            LOG.info("VCMM auto switching is enabled");
            return;
        }
       
         CommandUtil.invokeCommand(new SettingsCommand(true, true));
         
        final JMmApiInterface jmm = VcmmManager.getInstance().getMeasurementConnection();
        final MmApiIOCTLItem triggerReArmIoctl = new MmApiIOCTLItem();
        triggerReArmIoctl.setIoctlType(JMmApiConstants.MM_API_IOCTL_TYPE.MM_IOCTL_ENUM);
        triggerReArmIoctl.setIoctlValue(JMmApiConstants.MM_POWER.MM_ON);
        try {
            jmm.JMMIOCTL(-1L, 1610620942L, triggerReArmIoctl);
            LOG.info("Switching buffer and re-arming triggers...");
        } catch (MeasurementException me) {
            LOG.error("Could not re arm triggers on device, device call failed!!\n{}", me);
        }
    }

    /**
     * The target path comes from the recording working directory and the current recording name;
     * the capture-buffer index is the event's extra info, widened from int to long.
     */
    private void sendCmdTostartVcmmCaptureBufferUpload(VcmmEvent vcmmEvent) {
        final File uploadFile = getRecordingFileForVcmmUpload();
        final String uploadPath = uploadFile.getAbsolutePath();
        LOG.info("Sending Command to start VcmmCaptureBufferUpload for : {}", uploadFile.getName());
        final int cbIndex = vcmmEvent.getExtraInfo();
        uploadVcmmCaptureAsynchronous(uploadPath, cbIndex);
    }

    /**
     * Waits for any previous upload to finish, records the target file, then asks the device to
     * write the capture buffer to uploadPath with one of two calls and runs the settings command.
     * On MeasurementException the device's last error is logged and the partial file deleted. If
     * the last error cannot be read, only a warning is logged and the file is kept.
     */
    public void uploadVcmmCaptureAsynchronous(String uploadPath, long cbIndex) {       
        final JMmApiInterface jmm = VcmmManager.getInstance().getMeasurementConnection();       
        try {
            // Spins with Thread.yield until the flag clears, holding the calling thread the whole
            // time.
            while (vcmmUploadInProgress.get()) {
                Thread.yield();
            }
            vcmmUploadFile = new File(uploadPath);
            if (requireUploadWithReadSyncMx()) {
                LOG.info("Starting VCMM High Res upload using JMMReadSyncMX_2");
                // The first call, with a zero range and null targets, fetches the buffer size and
                // ID range; the second passes them back with uploadPath so the file is written.
                MmReadSyncMXData_2 readSyncMXData = jmm.JMMReadSyncMX_2(cbIndex, 0, 0, 0, null, null);
                long bufferSize = readSyncMXData.getBufferSize();
                long startID = readSyncMXData.getStartID();
                long endID = readSyncMXData.getEndID();
                jmm.JMMReadSyncMX_2(cbIndex, startID, endID, bufferSize, null, uploadPath);
            } else {
                LOG.info("Starting VCMM High Res upload using JMMReadCapBuf");
                jmm.JMMReadCapBuf(cbIndex, uploadPath);
            }
            CommandHelper.getCommandInvoker().invoke(new SettingsCommand(true, true));
        } catch (MeasurementException me) {
            LOG.error("Vcmm capture buffer upload failed!!!", me);
            MmApiLastError details;
            try {
                details = jmm.JMMGetLastError();
                LOG.error(details.toString() + "- MM LastError description: " + details.getErrorDesc() + ", Code: " + details.getErrorCode());
                LOG.info("Deleting Partially uploaded high resolution file.");
                deleteVcmmPartiallyUploadFile();
            } catch (MeasurementException e) {
                LOG.warn(" No MMApi LastError details available.  Original message: " + me.getMessage(), e);
            }
        }
    }

    /**
     * Shows the upload notice with a single OK button; the ":" entries sit between the message
     * keys as given.
     */
    public void notifyUserUploadStarted() {
        final String title = UPLOAD_POPUP_TITLE;
        final String[] messages = new String[] { UPLOAD_MSG_ONE, ":", UPLOAD_MSG_TWO, ":", UPLOAD_MSG_THREE };
        SimplePopupRunnable.showPopup(UPLOAD_POPUP_TITLE, messages, "fdt.ok");
    }

    /**
     * True only when the property is nonzero and at least one live signal has the ID "DLC_PINS";
     * e.g. a property of 1 with no such signal still uses JMMReadCapBuf.
     */
    private boolean requireUploadWithReadSyncMx() {
        final boolean readSyncMx2Enabled = PropertyManager.getIntProperty("MmDLC.upload.with.MMReadSyncMX_2", 0) != 0;
        if (readSyncMx2Enabled) {
            for (VMMSignal vmmSignal : liveDisplayScreen.vmmSignals) {
                if (vmmSignal.getMDLItem().getSignalId().equals("DLC_PINS")) {
                    return true;
                }
            }
        }
        return false;
    }

    private File getRecordingFileForVcmmUpload() {
    	final File recordingDir = CommandUtil.invokeCommand(new GetRecordingWorkingDirectory());
        return new File(recordingDir, liveDisplayScreen.getCurrentRecordingName() + HIGH_RES_INSTRUMENTATION_FILE_EXT);
    }

    /**
     * Returns the live flag object itself, so callers see later changes to it.
     */
    public AtomicBoolean getVcmmCaptureInProgress() {
        return vcmmCaptureInProgress;
    }

    private void probeChangedConnect() {
        checkProbeConnection(liveDisplayScreen.vmmSignals);
    }

    /**
     * After the prompt, whatever signal getDisconnectedVmmSignal holds is cleared from the screen;
     * it may be one dropped in an earlier event.
     */
    private void probeChangedDisconnect() {
        checkProbeDisconnection(liveDisplayScreen.vmmSignals);
        HmiSignal disconnectedVmmSignal = getDisconnectedVmmSignal();
        if (disconnectedVmmSignal != null) {
            liveDisplayScreen.clearSingleSignal(disconnectedVmmSignal);
        }
    }
    
    /**
     * Clears both upload flags and the view's upload-started mark before deleting, so they clear
     * even if the delete fails. A successful delete resumes the screen and reruns the settings
     * command; a failed one is only logged.
     */
    public void deleteVcmmPartiallyUploadFile(){
        vcmmUploadInProgress.set(false);
        isVcmmUploadInProgress.set(false);
        DataLoggerApplicationView.vcmmUploadStarted(false);
        if (vcmmUploadFile.delete()) {
            LOG.info("Partially uploaded high resolution file was deleted.");
            liveDisplayScreen.resumeCommandSuccess();
            CommandHelper.getCommandInvoker().invoke(new SettingsCommand(true, true));
        } else {
            LOG.info("Failed to delete the file.");
        }
    }

    public boolean isVcmmUploadInProgress() {
        return vcmmUploadInProgress.get();
    }
    
    /**
     * Static reader for code without a helper instance; it is set and cleared together with the
     * instance flag.
     */
    public static boolean isStaticVcmmUploadInProgress() {
        return isVcmmUploadInProgress.get();
    }

	public boolean isDeviceDisconnectedWhenUpload() {
		return deviceDisconnectedInUpload.get();
	}

	/**
	 * Completion reads this flag to decide whether to show its notice, then resets it.
	 */
	public void setDeviceDisconnectedStatusWhenUpload(boolean deviceStatus) {
		this.deviceDisconnectedInUpload.set(deviceStatus);
	}
}
