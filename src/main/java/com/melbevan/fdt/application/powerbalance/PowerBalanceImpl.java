package com.melbevan.fdt.application.powerbalance;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.exception.NoSuchDataException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.vehicle.beans.Vehicle;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.powerbalance.commands.PowerBalanceLogDataCommandReceiverImpl;
import com.melbevan.fdt.application.powerbalance.commands.PowerBalanceManualCaptureCommandReceiver;
import com.melbevan.fdt.application.powerbalance.commands.PowerBalanceManualInjectorCommandReceiver;
import com.melbevan.fdt.application.powerbalance.commands.PowerBalanceManualInjectorModeReceiver;
import com.melbevan.fdt.application.powerbalance.common.PBIOControl;
import com.melbevan.fdt.application.powerbalance.common.PBParameterSelectValue;
import com.melbevan.fdt.application.powerbalance.hookup.PBHookupPopupHelper;
import com.melbevan.fdt.application.powerbalance.select.SystemSelect;
import com.melbevan.fdt.application.powerbalance.simulation.PBSimulationEngine;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.exceptions.NegativeResponsesException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.DeregisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.RegisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.ToolChangeListener;
import com.melbevan.fdt.hmi.core.commands.CheckKSMCommandReceiver;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.host.commands.NonAppCommandReceiver;
import com.melbevan.fdt.hmi.host.commands.NonAppReleaseFocusCommandReceiver;
import com.melbevan.fdt.hmi.host.popups.DeviceNotConnectedPopUp;
import com.melbevan.fdt.hmi.powerbalance.PBDataBuffer;
import com.melbevan.fdt.hmi.powerbalance.PBScreenConfiguration;
import com.melbevan.fdt.hmi.powerbalance.PowerBalanceApplicationView;
import com.melbevan.fdt.hmi.powerbalance.commands.CallingRegisterCommandReceiver;
import com.melbevan.fdt.hmi.powerbalance.commands.HideNotificationPopUpCommand;
import com.melbevan.fdt.hmi.powerbalance.commands.ManualCaptureCommandReceiver;
import com.melbevan.fdt.hmi.powerbalance.commands.ManualInjectorCommandReceiver;
import com.melbevan.fdt.hmi.powerbalance.commands.NotifyACStatusCommand;
import com.melbevan.fdt.hmi.powerbalance.commands.NotifyManualInjectorModeReceiver;
import com.melbevan.fdt.hmi.powerbalance.commands.PBCommsCommandReceiver;
import com.melbevan.fdt.hmi.powerbalance.commands.PowerBalanceIOControlCommandReceiver;
import com.melbevan.fdt.hmi.powerbalance.commands.PowerBalanceLogDataCommandReceiver;
import com.melbevan.fdt.hmi.tools.commands.ArchivingPopupCommand;
import com.melbevan.fdt.hmi.tools.commands.ArchivingReceiver;
import com.melbevan.fdt.hmi.tools.common.playbackservice.DeregisterPlaybackChangeListener;
import com.melbevan.fdt.hmi.tools.common.playbackservice.LoadPlaybackListener;
import com.melbevan.fdt.hmi.tools.common.playbackservice.RegisterPlaybackChangeListener;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;
import com.melbevan.fdt.hmi.tools.common.recording.RecordingUtils;
import com.melbevan.fdt.hmi.tools.ksm.KeyStateManager;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RapidDataStopEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.LiveRecording;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ObjectFactory;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.user.ArchiveRecordingInfo;
import com.melbevan.otx.services.user.command.SaveRecordingArchiveMetadata;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;
import com.melbevan.service.vehicle.topology.VehicleTopology;
import com.melbevan.service.vehicle.topology.exceptions.TopologyDataException;
import com.melbevan.service.vehicle.topology.node.NodeResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point of the power balance tool. startApp runs the launch loop: hookup, pre-check DIDs,
 * system select and live display, then retry passes. The class also handles injector IO control,
 * playback and archive hand-off, and baton events from other tools.
 */
public class PowerBalanceImpl extends CommsServicesReadPCM implements CheckKSMCommandReceiver, ArchivingReceiver,
        ToolChangeListener, NonAppCommandReceiver, CallingRegisterCommandReceiver, LoadPlaybackListener,
        NonAppReleaseFocusCommandReceiver {

    private static final Logger LOG = LoggerFactory.getLogger(PowerBalanceImpl.class);
    private final ObjectFactory idsToolsFactory = new ObjectFactory();
    private PBSimulationEngine engine;
    /**
     * Must hold a comma-separated list of integers before createScreenConfiguration runs. The
     * default "na" cannot pass Integer.parseInt.
     */
    private String firingOrder = "na";
    private String addIdxVal;
    /**
     * fuelMass and injControl hold text that is read with Boolean.parseBoolean. Null or anything
     * other than "true" (any case) therefore counts as false.
     */
    private String fuelMass = "false";
    private String injControl = "false";
    private SystemSelect systemSelect;
    /**
     * 2016 is 0x7E0. This one address is used for the MDX lookup, the module controller and the
     * module list.
     */
    static final int PCM_NODE_ADDRESS = 2016;
    /**
     * The limits are chosen by cylinder count in createScreenConfiguration. The 6-cylinder values
     * equal the 4-cylinder ones and the 10-cylinder values equal the 8-cylinder ones.
     */
    static final int PBD_MAX_CYL_VAL_4 = 50;
    static final int PBD_MAX_CYL_VAL_6 = 50;
    static final int PBD_MAX_CYL_VAL_8 = 40;
    static final int PBD_MAX_CYL_VAL_10 = 40;
    static final int PBD_MIN_CYL_VAL_4 = -75;
    static final int PBD_MIN_CYL_VAL_6 = -75;
    static final int PBD_MIN_CYL_VAL_8 = -60;
    static final int PBD_MIN_CYL_VAL_10 = -60;
    /**
     * The same DID is used both to take injector control and to hand it back to the ECU.
     */
    static final int INJ_RUN_CTRL = 0x30B;
    private Playback playback;
    private PowerBalanceLogDataCommandReceiverImpl logDataCommandReceiver;
    private PBHookupPopupHelper hookupHelper;
    private PBCommandReceiver pbCommandReceiver;
    /**
     * Drives the do/while loop in startApp. Each pass clears it, so the loop only repeats if
     * something sets it again during the pass.
     */
    private boolean retry;
    private boolean doRefreshLD;
    private boolean test = false;
    private KeyStateManager keyStateManager;
    private boolean deleteRecording = false;
    private LiveRecording liveRecord;
    private ArchiveRecordingInfo archiveRecordingInfo;
    // This has a value of the playback topic set by another PEE tool so that the PB tool can load the recording
    private PlaybackFileManagerEvent autoLoadPlaybackFileEvent = null;
    private BusyScreen busyScreen;
    /**
     * Set once by stopApp. After that, startApp passes skip hookup and processing.
     */
    private boolean bStopApp = false;
    /**
     * Set by stopServiceReq when the live display is paused. startApp clears it after using it to
     * skip the playback wait for one pass.
     */
    private boolean resumeFlag = false; // To check if user has paused
    private boolean resumeAllowed = false;
    /**
     * Records whether the playback tab was selected when the tab was restored. A true value lets
     * the next startApp pass skip waiting on the playback thread.
     */
    private boolean playBackSelectedFromHM = false;
    /**
     * Cleared only for the duration of startService, so that call never takes the playback-tab
     * branch of retreiveLastSelectedTab.
     */
    private boolean closeFileManager = true;
    private boolean cylDeAct = false;
    public static final String FDT_COMMS_MESSAGE = "Complex tool application got closed : Either engine is off or device is not connected.";
    public static final String VCI_MESSAGE = "VehicleCommsException: Unable to obtain device connection";
    // PIP, Half PIP, PIP CTR (Pre PB inputs)
    private List<Integer> negativeDidListVerify = new ArrayList<>();
    /**
     * Values are "hex id,name". Every DID pinged in checkPingDidTests needs an entry here and in
     * signalDescription, because both the log text and the popup text are built from these
     * lookups.
     */
    private static final Map<Integer, String> DID_NAMES = new HashMap<>();
    private final Map<Integer, String> signalDescription = new HashMap<>();
    private boolean responseCheck = false;
    // An AtomicBoolean variable is defined since the execution of stopCommsSession()
    // method may happen by multiple threads under different circumstances.
    private final AtomicBoolean isStopCommsSessionExecuted = new AtomicBoolean(false);

    public boolean isRetry() {
        return retry;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    public boolean isRefreshLD() {
        return doRefreshLD;
    }

    public void setRefreshLD(boolean doRefreshLD) {
        this.doRefreshLD = doRefreshLD;
    }

    /**
     * Get the Firing Order value.
     *
     * @return the firingOrder
     */
    public String getFiringOrder() {
        return firingOrder;
    }

    /**
     * Sets the firing order.
     *
     * @param firingOrder the firingOrder to set
     */
    public void setFiringOrder(String firingOrder) {
        this.firingOrder = firingOrder;
    }

    /**
     * Get the additional index value.
     *
     * @return the addIdxVal
     */
    public String getAddIdxVal() {
        return addIdxVal;
    }

    public void setfuelMassVal(String fuelMass) {
        this.fuelMass = fuelMass;
    }

    public String getfuelMassVal() {
        return fuelMass;
    }

    public void setInjControlVal(String injControl) {
        this.injControl = injControl;
    }

    public String getInjControlVal() {
        return injControl;
    }

    /**
     * Sets the additional index value.
     *
     * @param addIdxVal the addIdxVal to set
     */
    public void setAddIdxVal(String addIdxVal) {
        this.addIdxVal = addIdxVal;
    }

    public int getModuleAddress() {
        return PCM_NODE_ADDRESS;
    }

    /*
     * Creates and shows the playback screen if it does not exist yet.
     */
    public void startPlayback() {
        // Check if a file is already selected via the file manager.
        if (playback == null) {
            // Created only once. Repeat calls do nothing. While playback is still null,
            // broadcastLoadPlayback stores the event for autoload instead of applying it.
            playback = new Playback(this);
            playback.showScreen();
        }
    }

    /**
     * The start app calls will be used for complex exception handling.
     */
    public void startApp() {
        LOG.info("Power Balance application has started.");
        // Cleared so that stopCommsSession can run again for this launch.
        this.isStopCommsSessionExecuted.set(false);

        // Get the mdx helper from the core vehicle learning. To be used to load mdx..
        try {
            MdxHelper mdxHelper = Common.getMDXHelper(PCM_NODE_ADDRESS, getApplication());
            if (mdxHelper != null) {
                AuthorLogUtil.createAuthorLogInfo(getApplication(), "MDX Loaded: " + mdxHelper.getProcUID());
            }
        } catch (Exception e) {
            // A failed MDX lookup is only logged, and the launch continues.
            LOG.error("catch; Exception occured while starting Power Balance App while getting MDXHelper ", e);
        }

        registerToolChangeListener();
        registerNonAppCommandReceiver();
        registerCallingRegisterCommandReceiver();
        registerNonAppReleaseFocusCommandReceiver();

        // A non-zero value enables the generic file manager. The playback listener is registered
        // only in that case, and stopApp deregisters it under the same check.
        if (PropertyManager.getIntProperty("use.generic.file.manager.pb.mm", 0) != 0) {
            // Outside the hamburger-menu flow, the archive-recording flag is switched off.
            if (!PlaybackFileManagerEvent.isHamburgerMenu()) {
                PlaybackFileManagerEvent.setArchiveRecording(false);
            }
            registerForPlayback();
        }

        registerArchieveCommandReceiver();

        startPlayback();
        boolean hamburgerFlow = false;
        do {
            // In the code here, retry is set again only by the FdtCommsException path or by
            // handlePowerBalanceDisplayTab.
            retry = false;
            // Deregisters the previous pass's receivers before registerCommandRecievers adds new
            // ones, so each command class has at most one receiver.
            reInitialize();

            // Reset the per-run helpers
            logDataCommandReceiver = null;
            hookupHelper = null;
            pbCommandReceiver = null;

            // When retry occurs while still live displaying, replay the screen again
            boolean doProcess = false;
            if ((PropertyManager.getIntProperty("use.generic.file.manager.pb.mm", 0) != 0) && PlaybackFileManagerEvent.isHamburgerMenu()
                    && playback != null && PlaybackFileManagerEvent.getCommonToolType() == ToolType.PB) {
                hamburgerFlow = true;
                if (!playBackSelectedFromHM && !resumeFlag) {
                    // Blocks until the playback screen's thread ends. The wait is skipped when
                    // this pass comes from a playback-tab selection or a resume.
                    playback.waitForThread();
                }
                resumeFlag = false;
                playBackSelectedFromHM = false;
            }

            // Show the PB hookup screen and continue with startup if that is accepted.
            didCheckBeforeToolLaunch();
            // Hookup and processing run only when every pre-check DID answered or no VCI device is
            // present. With a device connected and a negative DID, the pass reaches only the
            // application check below.
            if (responseCheck || !Common.checkVciDeviceConnection()) {
                // Only the first plain launch shows the hookup screen. Refresh passes and
                // hamburger-menu passes go straight to processing.
                if (!doRefreshLD && !hamburgerFlow) {
                    String imageKey = "PowBalIntro";
                    doProcess = getHookupHelper().showGeneralHookupScreen(imageKey);
                    setTest(false);
                } else {
                    doProcess = true;
                    if (doRefreshLD) {
                        PowerBalanceApplicationView.setFocusPlayBack(false);
                        PowerBalanceApplicationView.setPlaybackClosed(false);
                    }
                }

                if (!bStopApp) {
                    if (doProcess) {
                        // Suppress Filemanager when opened from common toolbar's Filemanager.
                        PowerBalanceApplicationView.suppressFilemanagerPopup(doRefreshLD);

                        registerCommandRecievers();
                        // Check to see if this is a test scenario.
                        if (Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
                            startSimulatedPowerBalance();
                        } else {
                            try {
                                PowerBalanceApplicationView.setFocusPlayBack(false);
                                // Start up the process module processing.
                                processPowerBalance();
                                // After one completed run, later passes are treated as refreshes
                                // and skip the hookup screen.
                                setRefreshLD(true);
                            } catch (VehicleServiceException | ComplexToolException e) {
                                LOG.error("processModule failed", e);
                            } catch (FdtCommsException e) {
                                // On device loss where the user chose retry, startApp returns at
                                // once with doRefreshLD set. It does not loop again here.
                                if (getDeviceHandlingResponse() == DeviceHandlingResponse.OK_RETRY) {
                                    if (handleDeviceLoss(e) == DeviceHandlingResponse.OK_RETRY) {
                                        doRefreshLD = true;
                                        retry = false;
                                        return;
                                    }
                                }
                                // Only this exact message (after trimming) stops all applications
                                // and clears doRefreshLD. Any other comms error just sets retry.
                                if (e.getMessage().trim().equals(FDT_COMMS_MESSAGE)) {
                                    LOG.error(FDT_COMMS_MESSAGE, e);
                                    AuthorLogUtil.createAuthorErrorLogSnapshot(getApplication(), FDT_COMMS_MESSAGE, e);
                                    AuthorLogUtil.storeApplicationError(getApplication(), e, ApplicationState.APP_ERROR, Severity.LOW,
                                            ApplicationStateSubtype.NO_DEVICE_CONNECTION);
                                    getComplexToolApplication().stopAll();
                                    doRefreshLD = false;
                                }
                                // This tool supports device retry recover, which gets triggered after a FdtCommsException
                                retry = true;
                            } finally {
                                // The busy screen is closed on every outcome of the pass.
                                if (busyScreen != null) {
                                    busyScreen.closeBusyScreen();
                                }
                            }
                        }
                    }
                }

                try {
                    // Leave the loop if the application is no longer available.
                    getComplexToolApplication().getApplication();
                } catch (ComplexToolException e) {
                    LOG.error("Unable to get application", e);
                    retry = false;
                    return;
                }
            }
        } while (isRetry());
    }

    /**
     * Checks the pre power balance input DIDs (PIP, Half PIP, PIP CTR) before the tool is launched.
     */
    private void didCheckBeforeToolLaunch() {
        // DID numbers mapped to "hex id,name" and their signal descriptions
        DID_NAMES.put(0x09CD, "0x09CD,PIP_HIGH");
        // DID_NAMES is static and is refilled with the same keys and values on every pass, so
        // repeat calls leave it unchanged.
        DID_NAMES.put(0x311, "0x0311,PIP_CTR");
        DID_NAMES.put(0x31E, "0x031E,HFDLTA");
        DID_NAMES.put(0x30A, "0x030A,HFPIP");
        DID_NAMES.put(0x425, "0x0425,PIP_LOW");

        signalDescription.put(0x09CD, "PIP State is High");
        signalDescription.put(0x311, "PIP Counter");
        signalDescription.put(0x31E, "Half PIP Delta");
        signalDescription.put(0x30A, "Half PIP");
        signalDescription.put(0x425, "PIP LOW");

        // The pre-check runs only with a device present. Without one, responseCheck keeps its
        // previous value.
        if (Common.checkVciDeviceConnection()) {

            // checkKeyState calls stopApp if the user declines the key-state popup, and then
            // returns false, which skips the ping.
            boolean rpmCheck = checkKeyState();

            if (rpmCheck && !Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {

                // With a fake connection the ping is skipped.
                responseCheck = checkPingDidTests();

                // Popup list of negative response DIDs and continue use / exit tool
                showpopupDidsRespondedNegatively(responseCheck, negativeDidListVerify);

            }
        }
    }

    /**
     * When retry occurs reInitialize the application.
     */
    private void reInitialize() {
        // Setting this to null forces startSystemSelect to build a new SystemSelect on the next
        // run.
        systemSelect = null;
        deregisterCommandRecievers();
    }

    private void registerCommandRecievers() {
        registerManualInjectorCommandReceiver();
        registerPowerBalanceManualCaptureCommandReceiver();
        registerManualInjectorModeReceiver();
        registerPBCommandReceiver();
        registerCheckKSMCommandReceiver();
        // A new log-data receiver is made each pass. setPBDataBuffer forwards a buffer only while
        // this receiver exists.
        logDataCommandReceiver = new PowerBalanceLogDataCommandReceiverImpl(this);
        CommandUtil.registerReceiver(PowerBalanceLogDataCommandReceiver.class, logDataCommandReceiver);
    }

    private void registerForPlayback() {
        registerPlaybackChangeListener();
    }

    /**
     * Deregisters the command receivers.This method is called to deregister command receivers irrespective of the tool is in live or playback mode.
     */
    private void deregisterCommandRecievers() {
        unregisterManualInjectorCommandReceiver();
        unregisterPowerBalanceManualCaptureCommandReceiver();
        unregisterManualInjectorModeReceiver();
        unregisterPBCommandReceiver();
        unregisterCheckKSMCommandReceiver();
        CommandUtil.deregisterReceiver(PowerBalanceLogDataCommandReceiver.class);
    }

    private void deregisterCommandRecieversForPlayback() {
        deregisterPlaybackChangeListener();
    }

    /**
     * Register CheckKSMCommandReceiver.
     */
    private void registerCheckKSMCommandReceiver() {
        CommandUtil.registerReceiver(CheckKSMCommandReceiver.class, this);
    }

    /**
     * Deregistering CheckKSMCommandReceiver.
     */
    private void unregisterCheckKSMCommandReceiver() {
        CommandUtil.deregisterReceiver(CheckKSMCommandReceiver.class);
    }

    /*
     * Register PowerBalance command receiver
     */
    private void registerPBCommandReceiver() {
        // A new receiver is built on each pass, and the previous one was deregistered in
        // reInitialize.
        pbCommandReceiver = new PBCommandReceiver(this);
        CommandUtil.registerReceiver(PBCommsCommandReceiver.class, pbCommandReceiver);
    }

    private void unregisterPBCommandReceiver() {
        CommandUtil.deregisterReceiver(PBCommsCommandReceiver.class);
    }

    public PBScreenConfiguration createSimulatedScreenConfiguration() {
        PBScreenConfiguration pbScreenConfiguration = new PBScreenConfiguration();
        // Stubbed Cyl De/Activation TRUE/FALSE
        pbScreenConfiguration.setCylinderDeactivationWidget(false);
        // Stubbed values for the firing order.
        ArrayList<Integer> cylinderNumbers = new ArrayList<>();
        // Same wrapped shape as createScreenConfiguration produces. Firing order 1,2,4,3 gets its
        // last cylinder 3 in front and its first cylinder 1 at the end.
        cylinderNumbers.add(0x03);
        cylinderNumbers.add(0x01);
        cylinderNumbers.add(0x02);
        cylinderNumbers.add(0x04);
        cylinderNumbers.add(0x03);
        cylinderNumbers.add(0x01);
        pbScreenConfiguration.setCylinderNumbers(cylinderNumbers);
        // Stubbed values for the max/min
        pbScreenConfiguration.setMaxCylDiff(PBD_MAX_CYL_VAL_4);
        pbScreenConfiguration.setMinCylDiff(PBD_MIN_CYL_VAL_4);

        return pbScreenConfiguration;
    }

    public PBScreenConfiguration createScreenConfiguration(int numOfCylndr) {
        PBScreenConfiguration pbScreenConfiguration = new PBScreenConfiguration();

        // Text other than "true" reads as false here, so an unset or odd value leaves both widgets
        // enabled.
        boolean injControlDisabled = Boolean.parseBoolean(getInjControlVal());
        boolean fuelMassDisabled = Boolean.parseBoolean(getfuelMassVal());
        pbScreenConfiguration.setCylinderDeactivationWidget(cylDeAct);
        LOG.info("Injector Control Disabled: " + injControlDisabled);
        LOG.info("Fuel Mass Disabled: " + fuelMassDisabled);
        pbScreenConfiguration.setFuelMass(fuelMassDisabled);
        pbScreenConfiguration.setInjControl(injControlDisabled);

        int addIdx;
        try {
            // A null addIdxVal and non-numeric text both throw NumberFormatException, which gives
            // addIdx 0.
            addIdx = Integer.parseInt(getAddIdxVal());
        } catch (NumberFormatException e) {
            LOG.error("Failed to convert the value of addIdxVal to a number!", e);
            addIdx = 0;
        }
        pbScreenConfiguration.setAddIdx(addIdx);

        // Get the firing order from the MML
        List<Integer> cylNumbers = new ArrayList<>();
        // Each comma-separated item must parse as an integer. For example, "" splits to [""] and
        // fails.
        String[] cylFiringOrdr = getFiringOrder().split(",");
        for (String firingOrder : cylFiringOrdr) {
            cylNumbers.add(Integer.parseInt(firingOrder));
        }
        // Wraps the sequence. For example, "1,3,4,2" becomes [2,1,3,4,2,1], so the list starts
        // with the last cylinder and ends with the first.
        int lastCylinder = cylNumbers.get(cylNumbers.size() - 1);
        int prevCylinder = cylNumbers.get(0);

        cylNumbers.add(0, lastCylinder);
        cylNumbers.add(prevCylinder);

        pbScreenConfiguration.setCylinderNumbers(cylNumbers);

        // Depending on the number of cylinders get the max min values.
        int maxValue = 0;
        int minValue = 0;
        // Only 4, 6 and 10 are matched. Any other count, such as 5 or 12, gets the 8-cylinder
        // limits of 40 and -60.
        if (numOfCylndr == 4) {
            maxValue = PBD_MAX_CYL_VAL_4;
            minValue = PBD_MIN_CYL_VAL_4;
        } else if (numOfCylndr == 10) {
            maxValue = PBD_MAX_CYL_VAL_10;
            minValue = PBD_MIN_CYL_VAL_10;
        } else if (numOfCylndr == 6) {
            maxValue = PBD_MAX_CYL_VAL_6;
            minValue = PBD_MIN_CYL_VAL_6;
        } else {
            maxValue = PBD_MAX_CYL_VAL_8;
            minValue = PBD_MIN_CYL_VAL_8;
        }

        // Set the max/min values.
        pbScreenConfiguration.setMaxCylDiff(maxValue);
        pbScreenConfiguration.setMinCylDiff(minValue);

        return pbScreenConfiguration;
    }

    /**
     * Run the Power Balance system using a simulated data output stream.
     */
    public void startSimulatedPowerBalance() {
        PBDataBuffer pbDataBuffer = new PBDataBuffer();
        // Get the fake screen configuration for the dummy screen.
        PBScreenConfiguration pbScreenConfiguration = createSimulatedScreenConfiguration();
        // Start/resume the simulation engine.
        engine = new PBSimulationEngine(this);
        // The same buffer goes to the engine and to the log-data receiver before the engine
        // starts.
        engine.setDataFrames(pbDataBuffer);
        // In startApp the receivers are registered before this method runs, so the buffer reaches
        // the log receiver.
        setPBDataBuffer(pbDataBuffer);
        // Start the simulation engine
        engine.start();

        // Get the screen
        ResultsDisplay resultsDisplay = new ResultsDisplay(this, pbDataBuffer, pbScreenConfiguration);
        // Display the real time graphic
        resultsDisplay.showScreen();
        // Wait for the screen to close.
        resultsDisplay.waitForThread();
        // Stop the engine
        engine.stop();
    }

    /**
     * This method continues the main menu flow.
     * 
     * @throws VehicleServiceException Vehicle service exception
     * @throws FdtCommsException FDT communication exception
     * @throws ComplexToolException complex tool exception
     */
    public void processPowerBalance() throws VehicleServiceException, FdtCommsException, ComplexToolException {
        boolean exitApp = false;

        // Only a NullPointerException is handled here. Any other exception from setupAddIdxFire
        // propagates to startApp.
        try {
            // Set up the firing order and number of cylinders.
            setupAddIdxFire(false);
        } catch (NullPointerException e) {
            // Set exitApp true in case of any exception
            exitApp = true;
            AuthorLogUtil.createAuthorLogInfo(getApplication(),
                    "Power Balance : Threw Exception in PBParameterSelect, send to BaseApp to write Error.");

            String[] array = { "fdt.data.retry" };
            SimplePopupRunnable.showPopup("powerbalance.title", array, "fdt.exit");

            // Release the resources
            ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
            // Frees the baton lock. exitApp then skips system select for this run.
            applicationBatonListener.setLockFreeStatus(true);

            AuthorLogUtil.createAuthorErrorLogSnapshot(getApplication(),
                    "Power Balance - FIRING_ORDER specified in MML: " + getFiringOrder(), e);
            AuthorLogUtil.storeApplicationError(getApplication(), e, ApplicationState.DATA_ERROR, Severity.HIGH, ApplicationStateSubtype.MML);
        }
        if (!exitApp) {
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "Power Balance : Starting System Select.");
            startSystemSelect();
        }
    }

    /**
     * Starts the system select flow.
     * 
     * @throws ComplexToolException complex tool exception
     * @throws FdtCommsException FDT communication exception
     * @throws VehicleServiceException Vehicle service exception
     */
    public void startSystemSelect() throws VehicleServiceException, ComplexToolException, FdtCommsException {
        // Start the system select.
        if (systemSelect == null) {
            systemSelect = new SystemSelect(this);
        }

        if (!Common.checkFakeConnection()) {
            // cylDeAct records whether the read of 0x0122 succeeded, not the value it returned. A
            // failed read is tried once more.
            cylDeAct = readDID(0x0122);
            if (!cylDeAct) {
                LOG.info("possible gateway issue Read 0x122 again");
                cylDeAct = readDID(0x0122);
            }
        }

        // readDID always returns false in test mode, so the flag is forced to true here.
        if (isTest()) {
            cylDeAct = true;
        }
        systemSelect.processModule();
    }

    public SystemSelect getSystemSelect() {
        return systemSelect;
    }

    /*
     * Start Manual Injector control here.
     */
    private void registerManualInjectorCommandReceiver() {
        PowerBalanceManualInjectorCommandReceiver manualInjectorCommandReceiver = new PowerBalanceManualInjectorCommandReceiver(this);
        CommandUtil.registerReceiver(ManualInjectorCommandReceiver.class, manualInjectorCommandReceiver);
        CommandUtil.registerReceiver(PowerBalanceIOControlCommandReceiver.class, manualInjectorCommandReceiver);
    }

    private void unregisterManualInjectorCommandReceiver() {
        CommandUtil.deregisterReceiver(ManualInjectorCommandReceiver.class);
        CommandUtil.deregisterReceiver(PowerBalanceIOControlCommandReceiver.class);
    }

    /*
     * Starts Manual Capture process
     */
    private void registerPowerBalanceManualCaptureCommandReceiver() {
        PowerBalanceManualCaptureCommandReceiver recordControlCommandReceiver = new PowerBalanceManualCaptureCommandReceiver(this);
        CommandUtil.registerReceiver(ManualCaptureCommandReceiver.class, recordControlCommandReceiver);
    }

    private void unregisterPowerBalanceManualCaptureCommandReceiver() {
        CommandUtil.deregisterReceiver(ManualCaptureCommandReceiver.class);
    }

    /*
     * Send AC on notification to HMI
     */
    public void sendACOnToHMI() {
        CommandUtil.invokeCommandAsync(new NotifyACStatusCommand());
    }

    /*
     * Hide AC on notification pop up in HMI
     */
    public void hideACNotificationPopUp() {
        CommandUtil.invokeCommandAsync(new HideNotificationPopUpCommand());
    }

    private void registerManualInjectorModeReceiver() {
        PowerBalanceManualInjectorModeReceiver manualInjectorModeReceiever = new PowerBalanceManualInjectorModeReceiver(this);
        CommandUtil.registerReceiver(NotifyManualInjectorModeReceiver.class, manualInjectorModeReceiever);
    }

    private void unregisterManualInjectorModeReceiver() {
        CommandUtil.deregisterReceiver(NotifyManualInjectorModeReceiver.class);
    }

    private void registerArchieveCommandReceiver() {
        CommandUtil.registerReceiver(ArchivingReceiver.class, this);
    }

    private void unregisterArchieveCommandReceiver() {
        CommandUtil.deregisterReceiver(ArchivingReceiver.class);
    }

    /**
     * Set or clear the injector that has been selected by the operator for control.
     * 
     * @param injectorID the injector ID to select for cut.
     * @param bState the new state of the injector.
     */
    public void setInjectorStatus(int injectorID, boolean bState) {
        // Under a fake connection, calls go to the simulation engine, which only
        // startSimulatedPowerBalance creates.
        if (Common.checkFakeConnection()) {
            engine.simulateSetInjectorState(injectorID, bState);
        } else {
            // true hands INJ_RUN_CTRL back to the ECU. false takes short-term control of
            // injectorID.
            if (bState) {
                // Stop the IO control at the moment
                stopIOControl(INJ_RUN_CTRL);
            } else {
                startIOControl(INJ_RUN_CTRL, injectorID);
            }
        }
    }

    /**
     * Clear out the injector count by returning all the injectors back to ECU control.
     */
    public void cancelAllDisabledInjectors() {
        if (Common.checkFakeConnection()) {
            engine.simulateCancelAllDisabledInjectors();
        } else {
            stopIOControl(INJ_RUN_CTRL);
        }
    }

    /**
     * Start taking IO control of the module for the set DID.
     * 
     * @param didNumber the number of the start IO control.
     * @param injectorNum the injector number that is being controlled.
     * @return true if security access was granted.
     */
    public boolean startIOControl(int didNumber, int injectorNum) {
        boolean isControlled = false;
        PBIOControl ioControl = new PBIOControl(this);
        boolean securityEnabled = false;

        // Send the security access and follow thru if we are enabled.
        securityEnabled = ioControl.sendSecurityAccess();
        if (securityEnabled) {
            // Stop the IO control at the moment
            stopIOControl(INJ_RUN_CTRL);
            // Gain control
            isControlled = ioControl.shortTermAdjustment(didNumber, injectorNum);
            if (isControlled) {
                LOG.info("Gaining control for DID: " + didNumber);
            }
            isControlled = true;
        }
        return isControlled;
    }

    /**
     * Allow the ECU to take back control of the injectors that we have stopped.
     * 
     * @param didNumber the did number to release control from.
     * @return true if the control has been returned.
     */
    public boolean stopIOControl(int didNumber) {
        boolean isStopped = false;
        PBIOControl ioControl = new PBIOControl(this);
        // A new PBIOControl is made per call, so no state carries over between calls.
        isStopped = ioControl.returnControlToECU(didNumber);
        if (isStopped) {
            LOG.info("Returning control to the ECU for DID: " + didNumber);
        }
        return isStopped;
    }

    /**
     * Get the Power Balance simulation engine.
     * 
     * @return the Power Balance simulation engine used in this application
     */
    public PBSimulationEngine getSimulationEngine() {
        return engine;
    }

    @Override
    protected void initialize() {
        try {
            if (getComplexToolApplication() != null) {
                getFeedbackInstance().createEventFactory(getComplexToolApplication().getApplication());
            }
        } catch (ComplexToolException ex) {
            LOG.error(this.getClass().getName() + " initialize faield", ex);
        }
    }

    public void setPBDataBuffer(PBDataBuffer pbDataBuffer) {
        // Silently ignored until registerCommandRecievers has created the receiver.
        if (logDataCommandReceiver != null) {
            logDataCommandReceiver.setPBDataBuffer(pbDataBuffer);
        }
    }

    public PBHookupPopupHelper getHookupHelper() {
        // Created lazily. startApp sets it to null each pass, so each pass gets a new helper.
        if (hookupHelper == null) {
            hookupHelper = new PBHookupPopupHelper(this);
        }
        return hookupHelper;
    }

    /**
     * Stop the application from executing by unregistering the command receivers.
     */
    protected void stopApp() {
        LOG.info("PowerBalance Tool has stopped.");
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Power Balance : PowerBalance tool has stopped");
        // Set first so that any running startApp pass stops processing on its next check.
        bStopApp = true;
        if (!Common.checkFakeConnection() && Common.checkVciDeviceConnection()) {
            // Guarded by isStopCommsSessionExecuted. The deregister calls further down, which also
            // try to stop comms, therefore do nothing more.
            executeStopCommsSession();
        }

        if (PropertyManager.getIntProperty("use.generic.file.manager.pb.mm", 0) != 0) {
            deregisterCommandRecieversForPlayback();
        }
        boolean showArchive = PropertyManager.getIntProperty("file.manager.show.archive", 0) != 0;
        // To archive the recordings only with the valid data.
        if (archiveRecordingInfo != null && showArchive
                || RecordingUtils.getAvailableRecordingData(ToolType.PB, false).size() > 0/* Number of recordings in the playback folder */) {
            // syncExec blocks until the archive popup command has returned on the display thread.
            DisplayUtils.syncExec(new Runnable() {
                @Override
                public void run() {
                    CommandUtil.invokeCommand(new ArchivingPopupCommand(archiveRecordingInfo, ToolType.PB));
                }
            });
        }
        AuthorLogUtil.closeApplication(getApplication());
        unregisterArchieveCommandReceiver();

        // Static view and file-manager flags are reset so the next launch starts clean.
        PlaybackFileManagerEvent.setIsHamburgerMenu(false); // reset
        PowerBalanceApplicationView.setFocusPlayBack(false);
        PowerBalanceApplicationView.setPlaybackClosed(false);

        // Deregister tool change listener
        deregisterToolChangeListener();
        // Deregister non-App command receivers
        deregisterNonAppCommandReceiver();
        deregisterCommandRecievers();
        deregisterCallingRegisterCommandReceiver();
        // Deregister release focus command reveiver
        deregisterNonAppReleaseFocusCommandReceiver();

        // Reset so that a later launch can stop the comms session again.
        this.isStopCommsSessionExecuted.set(false);
    }

    /**
     * Sets the test mode for the tool only used in unittest.
     * 
     * @param isTest boolean true am I a test.
     */
    public void setTest(boolean isTest) {
        test = isTest;
    }

    /**
     * True if this is in test mode.
     * 
     * @return true if in test mode. Used for unit testing only.
     */
    public boolean isTest() {
        return test;
    }

    /**
     * Check the RPM service to see if the engine is available an running. This will work even in a simulated environment.
     * 
     * @return true if the engine is running.
     */
    private boolean checkRPMValue() {
        LOG.info("Checking RPM getKsmService().ignitionStateRequest");
        boolean validRPM;
        // Hybrids repeat the HYBRID_KOER request until it succeeds or the user presses exit.
        if (getKsmService().checkHybrid()) {
            do {
                LOG.info("ignitionStateRequest: HYBRID_KOER...");
                validRPM = getKsmService().ignitionStateRequest("HYBRID_KOER");

                if (getKsmService().isExitButtonClicked()) {
                    // The exit flag is cleared so the next check is not aborted by the same click.
                    getKsmService().setExitButtonClicked(false);
                    return false;
                }
            } while (!validRPM);
        } else {
            validRPM = getKsmService().ignitionStateRequest("ENGINE_RUNNING");
        }
        return validRPM;
    }

    /**
     * This method checks the RPM value once data has been read to make sure.
     * 
     * @param rapidDataStopEvent unused result
     * @return true if the RPM is running.
     */
    public boolean checkKSM(RapidDataStopEvent rapidDataStopEvent) {
        // The event argument is not read. There is no hybrid loop here, only an ENGINE_RUNNING
        // request.
        boolean dlcConnection = checkVehicleCableConnection();

        if (dlcConnection) {
            boolean validRpm = getKsmService().ignitionStateRequest("ENGINE_RUNNING");
            // An rpm of -400 forces false, whatever the ignition request returned.
            if (-400 == getKsmService().getRpm()) {
                validRpm = false;
            }
            return validRpm;
        }
        return false;
    }

    /**
     * This method checks the DLC connection and the RPM value.
     * 
     * @return true if the RPM is running.
     */
    public boolean checkKSM() {
        boolean validRpm = false;
        boolean dlcConnection = checkVehicleCableConnection();
        AuthorLogUtil.createAuthorLogInfo(getApplication(), "Power Balance : Checking DLC connection :" + dlcConnection);
        if (dlcConnection) {
            validRpm = checkRPMValue();
            LOG.info("Checking RPM at PowerBalanceImpl");
            AuthorLogUtil.createAuthorLogInfo(getApplication(), "Power Balance : Checking RPM value.");

            // Readings of -5 and -400 both force false, whatever checkRPMValue returned.
            if (-5 == getKsmService().getRpm()) {
                validRpm = false;
            }
            if (-400 == getKsmService().getRpm()) {
                validRpm = false;
            }
            return validRpm;
        }
        return false;
    }

    /**
     * Get the key state manager for the tool.
     * 
     * @return KeyState manager
     */
    public KeyStateManager getKsmService() {
        // Created lazily and kept for the life of this instance.
        if (keyStateManager == null) {
            keyStateManager = new KeyStateManager(this);
        }
        return keyStateManager;
    }

    /**
     * Reads the given DID from the module.
     *
     * @param value the DID to read.
     * @return true if the DID could be read.
     */
    public boolean readDID(int value) {
        // In test mode the answer is always false and no read is made.
        if (!isTest()) {

            try {
                // Stored in the inherited moduleController field. Only success matters, and the
                // read data is discarded.
                moduleController = getModuleController(getModuleAddress());
            } catch (FdtCommsException e1) {
                LOG.info("Error creating moduleController", e1);
                return false;
            }

            try {
                moduleController.readDidByIdentifier(new Integer[] { value });
            } catch (FdtCommsException e) {

                LOG.error("Failed to read DID");
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * Reads the given DID and returns the first bit of its encoded value.
     * 
     * @param value the DID to read.
     * @return true if the flag has been set.
     * @throws FdtCommsException FdtCommsException
     */
    public boolean readDiagSession(int value) throws FdtCommsException {
        try {
            moduleController = getModuleController(getModuleAddress());
        } catch (FdtCommsException e1) {
            LOG.info("Error creating moduleController-readDiagSession", e1);
        }

        List<KeyedDataResponse<Did, DidValue>> readDataIDs = null;
        // Create the list of things to read from this module.
        readDataIDs = moduleController.readDidByIdentifier(new Integer[] { value });

        if (!readDataIDs.isEmpty()) {
            for (KeyedDataResponse<Did, DidValue> response : readDataIDs) {
                try {
                    if (response != null && response.getDataKeys() != null) {
                        for (Did did : response.getDataKeys()) {
                            // Only the first key matching the requested DID counts, and its bit 0
                            // is returned. If no key matches, the result is false.
                            if (did != null && did.getNumber() == value) {
                                DidValue data = response.getData(did);
                                LOG.info("Data 0xD100 value 1: " + data.getEncodedValue().getBit(0, 1));
                                return data.getEncodedValue().getBit(0, 1);
                            }
                        }
                    }
                } catch (NoSuchDataException e) {

                    LOG.error("Bad Ronnie data", e);
                }
            }
        }

        return false;
    }

    /*
     * Set up the parameters selected in the MML
     */
    public void setupAddIdxFire(boolean override) {
        // Test mode skips the parameter load. loadPCMModule must run before pcmModule is read on
        // the next line.
        if (!test) {
            loadPCMModule();

            PBParameterSelectValue pbParam = new PBParameterSelectValue(this);
            pbParam.getParameterValueForId(pcmModule, override);
        }
    }

    /**
     * Get the boolean value which indicates whether the recording needs to be deleted on exiting from the application.
     * 
     * @return boolean value
     */
    public boolean isDeleteRecording() {
        return deleteRecording;
    }

    /**
     * Sets the boolean value to delete the recording.
     * 
     * @param deleteRecording it can be true /false to delete the recording.
     * 
     */
    public void setDeleteRecording(boolean deleteRecording) {
        this.deleteRecording = deleteRecording;
    }

    /**
     * Method to set the live recording file.
     * 
     * @param recordingData recording details of live mode.
     */
    public void setLiveRecording(LiveRecording recordingData) {
        liveRecord = recordingData;
    }

    /**
     * Method to get the live recording details.
     * 
     * @return live recording details.
     */
    public LiveRecording getLiveRecord() {
        return liveRecord;
    }

    /*
     * Start Archiving of Recordings
     * 
     * @param ArchiveRecordingInfo .
     * 
     * @return void .
     */
    public void archiveRecordings(ArchiveRecordingInfo recordingInfo) {
        CommandUtil.invokeCommand(new SaveRecordingArchiveMetadata(recordingInfo));
    }

    /*
     * Check whether ArchiveRecording Information is empty
     */
    public boolean isArhiveRecordingInfoEmpty() {
        return archiveRecordingInfo == null ? true : false;
    }

    /*
     * This method has been created to send the playback recordings file to archiving.
     */
    public void setArchiveRecordingInfo(ArchiveRecordingInfo recordingInfo) {
        // The first info object is kept. Later calls append their files to its list instead of
        // replacing it.
        if (archiveRecordingInfo == null) {
            archiveRecordingInfo = recordingInfo;
        } else {
            List<File> files = archiveRecordingInfo.getRecordingFiles();
            for (File recFile : recordingInfo.getRecordingFiles()) {
                files.add(recFile);
            }
            archiveRecordingInfo.setRecordingFiles(files);
        }
    }

    /**
     * Gets the playback file for automatically loading it into PB tool. This file is set by another PEE tool.
     * 
     * @return PlaybackFileManagerEvent file manager topic object, null if not set.
     */
    public PlaybackFileManagerEvent getAutoLoadPlaybackFile() {
        return autoLoadPlaybackFileEvent;
    }

    /**
     * Sets the playback file for automatically loading it into PB tool. This file is set by another PEE tool.
     * 
     * @param fileMgrEvent PlaybackFileManagerEvent file manager topic object.
     */
    public void setAutoLoadPlaybackFile(PlaybackFileManagerEvent fileMgrEvent) {
        this.autoLoadPlaybackFileEvent = fileMgrEvent;
    }

    public ObjectFactory getToolsFactoryInstance() {
        return idsToolsFactory;
    }

    /**
     * Register a listener for tool changes This function registers listener for the tool change task start and complete events.
     */
    private void registerToolChangeListener() {
        CommandInvoker cmdInvoker;
        try {
            cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null) {
                cmdInvoker.invoke(new RegisterToolChangeListener(this));
            }
        } catch (CommandInvokerException e) {
            LOG.error("Failed to call RegisterToolChangeListener!", e);
        }
    }

    /**
     * Deregister the tool change listener This function deregisters listener for the tool change task start and complete events.
     */
    private void deregisterToolChangeListener() {
        CommandInvoker cmdInvoker;
        try {
            cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null) {
                cmdInvoker.invoke(new DeregisterToolChangeListener(this));
            }
        } catch (CommandInvokerException e) {
            LOG.error("Failed to call DeregisterToolChangeListener!", e);
        }
    }

    /**
     * {@inheritDoc} Function to register CallingRegisterCommandReceiver
     */
    public void registerCallingRegisterCommandReceiver() {
        LOG.debug("Register CallingRegisterCommandReceiver...");
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.registerReceiver(CallingRegisterCommandReceiver.class, this);
        }
    }

    /**
     * {@inheritDoc} Function to deregister CallingRegisterCommandReceiver
     */
    public void deregisterCallingRegisterCommandReceiver() {
        LOG.debug("UnRegister CallingRegisterCommandReceiver...");
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.deregisterReceiver(CallingRegisterCommandReceiver.class);
        }
        // Deregistering also stops the comms session, at most once per launch through
        // executeStopCommsSession.
        if (!Common.checkFakeConnection() && Common.checkVciDeviceConnection()) {
            executeStopCommsSession();
        }
    }

    /**
     * {@inheritDoc} Function to register NonAppCommandReceiver
     */
    public void registerNonAppCommandReceiver() {
        LOG.debug("Register PBTestCommandReceiver...");
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.registerReceiver(NonAppCommandReceiver.class, this);
        }
    }

    /**
     * {@inheritDoc} Function to deregister NonAppCommandReceiver
     */
    public void deregisterNonAppCommandReceiver() {
        LOG.debug("UnRegister PBTestCommandReceiver...");
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.deregisterReceiver(NonAppCommandReceiver.class);
        }
        if (!Common.checkFakeConnection() && Common.checkVciDeviceConnection()) {
            executeStopCommsSession();
        }
    }

    /**
     * {@inheritDoc} Function to release the resources when task comsumes long time like answering popup
     */
    @Override
    public void toolReleaseResourceNotification(String strTool) {
        ToolApplicationBatonListener applicationBatonListener;
        // Reacts only to this procUid literal, compared ignoring case.
        if (strTool.compareToIgnoreCase("G1823199") == 0) {
            LOG.info("Calling global clean up for :" + strTool);
            applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
            if (!Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
                // close/stop all the threads in the PB tool
                stopThreads();
                cleanUp();

                // Allows all threads except stopCommsSession to terminate
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    LOG.error(e.getMessage(), e);
                }
                cleanUp();

                // From here on, executeStopCommsSession calls from stopApp and the deregister
                // methods skip stopCommsSession until startApp clears the flag.
                this.isStopCommsSessionExecuted.set(true);
            }
            // The lock is freed even under a fake connection, where the thread cleanup is skipped.
            applicationBatonListener.setLockFreeStatus(true);
            LOG.info("Successfully cleaned resources for the tool " + strTool);
        }
    }

    /***
     * Method to close/stop all the threads
     */
    private void stopThreads() {
        if (PowerBalanceApplicationView.getSingleton() != null && PowerBalanceApplicationView.getSingleton().getLiveDisplayScreen() != null) {
            PowerBalanceApplicationView.getSingleton().getLiveDisplayScreen().stop();
        }

        if (systemSelect != null && systemSelect.getPBsignals() != null) {
            systemSelect.getPBsignals().stop();
        }

        if (logDataCommandReceiver != null && logDataCommandReceiver.getPBDataBuffer() != null) {
            // The buffer is cleared, not replaced, so its holders keep the same object.
            logDataCommandReceiver.getPBDataBuffer().clear();
        }
    }

    /**
     * {@inheritDoc} Function to handle the tool change notification received
     */
    @Override
    public void toolChangeNotification(String strTool) {
        if (strTool.compareToIgnoreCase("G1823199") == 0) {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            BatonOwner batonOwner;
            batonOwner = cmdInvoker.invoke(new GetBatonOwner());
            // This tool already owns the baton
            if (batonOwner != null && batonOwner.getApplication() != null
                    && batonOwner.getApplication().getProcUid().equalsIgnoreCase("G1823199")) {
                // When this tool already owns the baton, only the tab state is restored. No
                // acquire is attempted.
                if (systemSelect != null && systemSelect.getResultsDisplay() != null) {
                    // retrieve the last selected tab
                    retreiveLastSelectedTab();
                }
                return;
            }

            ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());
            // If the baton cannot be acquired, the lock is freed and the tab is left alone.
            if (!BatonManager.acquireApplicationBaton(getApplication(), false, applicationBatonListener)) {
                applicationBatonListener.setLockFreeStatus(true);
                return;
            }
            if (Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
                return;
            }

            retreiveLastSelectedTab();
        }

        LOG.debug("Tool change notification received.");
    }

    /**
     * retreive the last selected tab
     */
    public void retreiveLastSelectedTab() {

        TabBar tabBar = PowerBalanceApplicationView.getSingleton().getTabBar();
        for (TabItem tabItem : tabBar.getTabItems()) {
            // Because of && short-circuiting, checkDeviceConnection runs only for the matching tab
            // id. Without a device it shows a modal popup.
            if (tabItem != null && tabItem.getTabId().equals("POWER_BALANCE_DISPLAY_TAB") && checkDeviceConnection()
                    && (tabItem.isSelected() || this.resumeFlag)) {
                handlePowerBalanceDisplayTab();
            } else if (tabItem != null && tabItem.getTabId().equals("PB_PLAYBACK_TAB") && checkDeviceConnection()
                    && (tabItem.isSelected() || this.resumeFlag) && this.closeFileManager) {
                if (PowerBalanceApplicationView.getSingleton().getLiveDisplayScreen() != null) {
                    // if file manager/playback is paused state and tab is visible
                    resumeAllowed = true;
                }
                // Read by the next startApp pass to decide whether to wait on the playback thread.
                playBackSelectedFromHM = tabItem.isSelected();
            }
        }
    }

    /**
     * Stops the current results display so the live display is restarted on retry.
     */
    public void handlePowerBalanceDisplayTab() {
        try {
            resumeAllowed = false;
            // retry and doRefreshLD make startApp run another pass that skips the hookup screen.
            // Stopping the results display lets the current pass return.
            this.retry = true;
            this.doRefreshLD = true;
            ResultsDisplay resultsDisplay = getSystemSelect().getResultsDisplay();
            if (resultsDisplay != null) {
                resultsDisplay.stop();
                Thread.sleep(10);
            }

        } catch (VehicleServiceException e) {
            LOG.error("ProcessModule failed", e);
        } catch (InterruptedException e) {
            LOG.error("Exception is", e);
        } finally {
            if (busyScreen != null) {
                busyScreen.closeBusyScreen();
            }

        }

    }

    /**
     * Check the VCI device connection
     * 
     * @return true if VCI device is connected
     */
    private boolean checkDeviceConnection() {
        boolean isDeviceConnected = false;
        if (Common.checkVciDeviceConnection()) {
            isDeviceConnected = true;
        } else {
            DisplayUtils.syncExec(new Runnable() {
                @Override
                public void run() {
                    String vciDevice = System.getProperty("selected.device.start");

                    // The retry button is enabled only when the selected.device.start system
                    // property is set.
                    final boolean enableRetryButton = vciDevice != null;

                    final DeviceNotConnectedPopUp popup = new DeviceNotConnectedPopUp(enableRetryButton);

                    popup.setListener(new DeviceNotConnectedPopUp.UserActionListener() {
                        @Override
                        public void onResult(DeviceNotConnectedPopUp.Result result) {
                            if (enableRetryButton && result == DeviceNotConnectedPopUp.Result.RETRY) {
                                popup.dispose();
                                // Retry checks the connection again, which may show this popup
                                // once more.
                                checkDeviceConnection();
                            } else if (result == DeviceNotConnectedPopUp.Result.CANCEL) {
                                popup.dispose();
                            } else if (result == DeviceNotConnectedPopUp.Result.OPEN_DEVICE_EXPLORER) {
                                closeBusyScreen();
                                popup.dispose();
                            }
                        }
                    });
                    popup.doModal();
                }
            });
            isDeviceConnected = Common.checkVciDeviceConnection();
        }

        return isDeviceConnected;
    }

    /**
     * closes busy screen
     */
    public void closeBusyScreen() {
        if (busyScreen != null) {
            busyScreen.closeBusyScreen();
        }
    }

    /**
     * {@inheritDoc} Function to register NonAppCommandReceiver
     */
    @Override
    public void callRegister() {
        LOG.debug("Register PBTestCommandReceiver...");
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.registerReceiver(NonAppCommandReceiver.class, this);
        }
    }

    /**
     * {@inheritDoc} Function to stopComms session
     */
    @Override
    public void stopServiceReq() {
        ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(getApplication().getProcUid());

        TabBar tabBar = PowerBalanceApplicationView.getSingleton().getTabBar();
        for (TabItem tabItem : tabBar.getTabItems()) {
            if (tabItem != null && tabItem.isSelected() && tabItem.getTabId().equals("POWER_BALANCE_DISPLAY_TAB")) {
                try {
                    // resumeFlag makes the next startApp pass skip the playback wait, and makes
                    // retreiveLastSelectedTab act as if the tab were selected.
                    resumeFlag = true;
                    PowerBalanceApplicationView.getSingleton().getLiveDisplayScreen().setDataBufferReaderWorkerPause();
                    executeStopCommsSession();
                } catch (Exception e) {
                    LOG.error("Exception is", e);
                }
            }
        }
        // The lock is freed whether or not the display tab was selected.
        applicationBatonListener.setLockFreeStatus(true);
    }

    /**
     * {@inheritDoc} Function to load playback from file manager
     */
    @Override
    public void broadcastLoadPlayback(PlaybackFileManagerEvent fileMgrEvent) {
        // An empty set is ignored. Only the first recording's description is checked for ".pjson".
        if (!fileMgrEvent.getRecordingDataSet().isEmpty() && fileMgrEvent.getRecordingDataSet().iterator()
                .next().getMetaData().getDescription().contains(".pjson")) {
            if (playback == null) {
                // Playback application called by another PEE tool, store the playback selection
                // in the "autoload" variable so the playback topic can be loaded later after the playback
                // object is first created.
                setAutoLoadPlaybackFile(fileMgrEvent);
            } else {
                // Playback file request has been submitted to this tool via the playback topic, apply it to the current tab
                playback.loadRecordingSendFromFileManager(fileMgrEvent);
                PowerBalanceApplicationView.setFocusPlayBack(true);
            }
        }
    }

    /**
     * Register a listener for playback selection events
     */
    private void registerPlaybackChangeListener() {
        CommandInvoker cmdInvoker;
        try {
            cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null) {
                cmdInvoker.invoke(new RegisterPlaybackChangeListener(this));
            }
        } catch (CommandInvokerException e) {
            LOG.error("Failed to call RegisterPlaybackChangeListener!", e);
        }
    }

    /**
     * Deregister the playback change listener
     */
    private void deregisterPlaybackChangeListener() {
        CommandInvoker cmdInvoker;
        try {
            cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null) {
                cmdInvoker.invoke(new DeregisterPlaybackChangeListener(this));
            }
        } catch (CommandInvokerException e) {
            LOG.error("Failed to call DeregisterPlaybackChangeListener!", e);
        }
    }

    /**
     * retreive the last status of file manager/playback tab
     * 
     * @return true if the user has paused
     */
    public Boolean getResumeFlag() {
        return this.resumeFlag;
    }

    public Boolean getResumeAllowed() {
        return this.resumeAllowed;
    }

    public void registerNonAppReleaseFocusCommandReceiver() {
        LOG.debug("Register NonAppReleaseFocusCommandReceiver...");
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.registerReceiver(NonAppReleaseFocusCommandReceiver.class, this);
        }
    }

    public void deregisterNonAppReleaseFocusCommandReceiver() {
        LOG.debug("UnRegister NonAppReleaseFocusCommandReceiver...");
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.deregisterReceiver(NonAppReleaseFocusCommandReceiver.class);
        }
        if (!Common.checkFakeConnection() && Common.checkVciDeviceConnection()) {
            executeStopCommsSession();
        }
    }

    @Override
    public void startService() {
        BatonOwner batonOwner;
        batonOwner = CommandHelper.getCommandInvoker().invoke(new GetBatonOwner());
        if (batonOwner != null && batonOwner.getApplication() != null
                && batonOwner.getApplication().getProcUid().equalsIgnoreCase("G1823199")) {
            // Cleared during the call so the playback-tab branch is skipped, then restored to
            // true.
            this.closeFileManager = false;
            toolChangeNotification("G1823199");
            this.closeFileManager = true;
        }

    }

    /**
     * Checks if the BECM node is available in the vehicle topology.
     * 
     * @return Boolean
     */
    public boolean checkIfHybrid() {
        boolean becmFound = false;
        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        Vehicle vehicle = vehicleData.getVehicle();
        try {
            VehicleTopology topology = vehicle.getTopology();
            Set<NodeResponse> currentDidList = topology.getCurrentDidList();
            for (final NodeResponse rsp : currentDidList) {
                // Only the node at 0x07E4 that has an MDX reference counts. A topology error gives
                // false.
                if (rsp.getNode().getAddress() == 0x07E4) {
                    if (rsp.getNode().getMdxRef() != null) {
                        becmFound = true;
                        break;
                    }
                }
            }
        } catch (final TopologyDataException e1) {
            LOG.error("failed to read topology");
            becmFound = false;
        }

        return becmFound;
    }

    /**
     * Gives boolean value of Cyclinder Deactivation
     * 
     * @return cyclinder allowed status
     */
    public boolean isCylDeActSupport() {
        return cylDeAct;
    }

    /**
     * sets boolean value of Cyclinder Deactivation
     * 
     * @param cyl cyclinder allowed status
     */

    public void setCylDeActSupport(boolean cyl) {
        this.cylDeAct = cyl;
    }

    /**
     * check the ignition status of the ignition. If the engine is running return true
     * 
     * @return true if the engine is running.
     */
    private boolean checkKeyState() {
        int rpm = getRPMKSM();
        boolean rpmCheck = false;
        // If the rpm returns a negative result bring up the popup and check again if the user confirms.
        if (rpm < 0) {
            String[] messages = new String[1]; // message prompt
            messages[0] = Translator.getMessage("keystateManager.koeo");
            // Show the popup with the needed string.
            boolean result = getKsmService().showKeyStatePopupReady(messages);
            if (result == true) {
                rpmCheck = checkKeyState();
            } else {
                stopApp();
            }
            return rpmCheck;
        }
        return true;
    }

    /**
     * Pings the pre power balance input DIDs (PIP, Half PIP, PIP CTR).
     * 
     * @return true if all DIDs responded
     */
    private boolean checkPingDidTests() {

        try {
            moduleController = getModuleController(PCM_NODE_ADDRESS);
        } catch (FdtCommsException e1) {
            LOG.error("Error creating moduleController-PCM Pid Ping", e1);
        }

        List<Integer> didList = new ArrayList<>();
        // Pre-PB inputs, PID Group
        didList.add(0x09CD); // PIP_HIGH

        didList.add(0x0311); // PIP_CTR

        didList.add(0x031E); // PIP_DLTA

        List<Integer> addressList = new ArrayList<>();

        addressList.add(PCM_NODE_ADDRESS);

        // Modules are looked up for the single PCM address, and their PB_INDEX parameter adds more
        // DIDs.
        List<Module> modules = getModulesAndSystems().getModules(addressList);

        // added didList based on mmlparam
        addDidListbasedOnMmlParam(modules, didList);

        // The first round reads the full list. What comes back holds only the DIDs that got no
        // positive data.
        List<Integer> negativeDidList = checkForResponses(didList);
        if (!negativeDidList.isEmpty()) {
            // Second round of ping to verify the negative responses
            this.negativeDidListVerify = checkForResponses(negativeDidList);
        } else {
            this.negativeDidListVerify = negativeDidList;
        }
        if (this.negativeDidListVerify.isEmpty()) {
            return true;
        }
        // Collect the negative DIDs for the author log.
        StringBuilder sb = new StringBuilder();
        for (Integer negativeDid : this.negativeDidListVerify) {
            // For example, "0x0311,PIP_CTR" is logged as "0x0311 : PIP_CTR", followed by a tab.
            String didNameId = DID_NAMES.get(negativeDid).replaceFirst(",", " : ");
            sb.append(didNameId);
            sb.append("\t");
        }
        logAuthorLogInfoForDids(new NegativeResponsesException("Negative Responses received in read PID", null), sb.toString());
        return false;

    }

    private void addDidListbasedOnMmlParam(List<Module> modules, List<Integer> didList) {
        for (Module mod : modules) {
            String mmlIndex = CommonParamUtils.getModuleParameter(mod, "PB_INDEX");

            // PB_INDEX "2291" or "229" adds the Half PIP DID. "2229" adds PIP LOW. Any other value
            // adds nothing.
            if (mmlIndex.equals("2291") || mmlIndex.equals("229")) {
                didList.add(0x30A); // HALF_PIP
            } else if (mmlIndex.equals("2229")) {
                didList.add(0x0425); // PIP_LOW
            }
        }

    }

    /**
     * Modifies and returns the same list it was given. An empty response list counts every DID as
     * negative.
     */
    private synchronized List<Integer> checkForResponses(List<Integer> didList) {
        List<KeyedDataResponse<Did, DidValue>> readDataIDs = moduleController.readMultiDidDataByIdentifier(didList);
        if (readDataIDs.isEmpty()) {
            return didList;
        }
        for (KeyedDataResponse<Did, DidValue> response : readDataIDs) {
            try {
                if (response != null && response.getDataKeys() != null) {
                    removeDid(didList, response);
                }
            } catch (Exception e) {
                LOG.error("Datalogger : validateKeyedDataResponse failed", e);
            }
        }
        return didList;
    }

    private void removeDid(List<Integer> didList, KeyedDataResponse<Did, DidValue> response) {
        for (Did did : response.getDataKeys()) {
            if (did != null && didList.contains(did.getNumber())) {

                // indexOf followed by remove(int) removes by position, so the list entry itself is
                // dropped, one per returned key.
                int index = didList.indexOf(did.getNumber());
                didList.remove(index);
            }
        }
    }

    private void logAuthorLogInfoForDids(Exception e, String message) {
        try {
            AuthorLogUtil.createAuthorLogInfo(getComplexToolApplication().getApplication(), "Pids Received Negative Response: " + message);
            AuthorLogUtil.storeApplicationError(getComplexToolApplication().getApplication(), e, ApplicationState.APP_ERROR, Severity.MEDIUM,
                    ApplicationStateSubtype.PID_GROUP);
        } catch (ComplexToolException e1) {
            LOG.error("unable to get complex tool application", e1);
        }
    }

    /**
     * Shows a popup listing the DIDs that responded negatively and stops the app if the user chooses to exit.
     * 
     * @param responseCheck true if all DIDs responded
     * @param negativeDidListVerify the DIDs that responded negatively
     */
    private void showpopupDidsRespondedNegatively(boolean responseCheck, List<Integer> negativeDidListVerify) {
        boolean proceed = false;
        if (!responseCheck) {
            List<String> messagePopUp = new ArrayList<>();
            messagePopUp.add(Translator.getMessage("relativecompression.did.unresponsive1"));
            for (Integer negativeDid : negativeDidListVerify) {
                String[] didNameId = DID_NAMES.get(negativeDid).split(",");
                // For example, 0x0311 shows as "0x0311 : PIP Counter (PIP_CTR)".
                String didInfo = didNameId[0] + " : " + signalDescription.get(negativeDid) + " (" + didNameId[1] + ")";
                messagePopUp.add(didInfo);
            }
            messagePopUp.add(Translator.getMessage("relativecompression.did.unresponsive2"));
            String[] messagePopUpArray = new String[messagePopUp.size()];
            messagePopUpArray = messagePopUp.toArray(messagePopUpArray);
            proceed = SimplePopupRunnable.showPopup(Translator.getMessage("did.unresponsive"), messagePopUpArray, "fdt.exit", true);
        }
        // A true result from the popup stops the app. A false result lets the launch continue.
        if (proceed) {
            stopApp();
        }
    }

    private void executeStopCommsSession() {
        // compareAndSet lets only one caller through between resets, even when stopApp, the
        // deregister methods and stopServiceReq race on different threads.
        if (isStopCommsSessionExecuted.compareAndSet(false, true)) {
            stopCommsSession();
        }
    }

}
