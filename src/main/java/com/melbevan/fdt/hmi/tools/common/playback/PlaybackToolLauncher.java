/*
 * Opens a recording for playback. The tool type is read from the recording file names and mapped
 * to a tool id, and the matching toolbox tool is then started or brought to the front. Otherwise
 * it falls back to a standalone playback application hosted by StandalonePlaybackHmiApplication.
 * startPlaybackApp stores the type on PlaybackFileManagerEvent and queues the launch through
 * DisplayUtils.asyncExec; after a successful start, a daemon thread waits and then queues a
 * NotifyLoadPlaybackEvent for the same event. Shared state lives in static setters on
 * PlaybackFileManagerEvent, RecordingMetadataHelper, ScreenCapture and
 * FileManagerCurrentArchiveView, and the standalone app is found by its fixed application id.
 */
package com.melbevan.fdt.hmi.tools.common.playback;

import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.application.core.utils.RecordingMetadataHelper;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.remotediag.RemoteDiagManager;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.commands.NonAppReleaseFocusCommand;
import com.melbevan.fdt.hmi.host.moduletoolbox.Tool;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxManagerSingleton;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxUtils;
import com.melbevan.fdt.hmi.host.popups.BasePopup;
import com.melbevan.fdt.hmi.host.popups.NotifierDialogPopup;
import com.melbevan.fdt.hmi.host.popups.ScreenCapture;
import com.melbevan.fdt.hmi.tools.common.playbackservice.NotifyLoadPlaybackEvent;
import com.melbevan.fdt.hmi.tools.common.recording.FileManagerCurrentArchiveView;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;
import com.melbevan.otx.services.application.command.GetRunningApplications;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.GetVehicleData;
import com.melbevan.otx.services.vehicle.file.ToolType;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible to start or switch the playback tool.
 * 
 */
public class PlaybackToolLauncher {

    /**
     * Lazily created by getInstance; the class has no instance fields of its own.
     */
    private static PlaybackToolLauncher instance = null;
    private static final Logger LOG = LoggerFactory.getLogger(PlaybackToolLauncher.class);
    /**
     * Only group 6 is read, by getToolTypeFromMetadata, and because that group is lazy it usually
     * captures one character: for ABC_12_34.dxyz, group 1 is ABC, group 2 is 12_34, groups 3 to 5
     * are empty, group 6 is d and group 7 is xyz.
     */
    private static final Pattern FILENAME_PATTERN = Pattern
            .compile("(\\w+?)_(\\d+_\\d+)([+-]\\d{4})?_?([^\\d\\.]*)(\\d*)\\.(\\w+?)(\\w+[^_])(_?)");
    /**
     * Holds the same four ids that findToolID returns; launchCompatibleStandaloneApp only opens
     * the standalone app for an id in this list, compared in upper case.
     */
    private static final List<String> SUPPORTED_PLAYBACK_APP_GNUMS = Arrays.asList(new String[] { "G1823197",
            "G1847349", "G1823199", "G1913058" });

    private PlaybackToolLauncher() {
        /*
         * This constructor is left intentionally blank
         */
    }
    /**
     * This method will return the reference of this singleton class
     * 
     * @return the instance of PlaybackToolLauncher
     */
    public static synchronized PlaybackToolLauncher getInstance() {
        // The method is synchronized, so concurrent first calls still create a single instance.
        if (instance == null) {
            instance = new PlaybackToolLauncher();
        }

        return instance;
    }
    /**
     * This method will start launching the playback tool by deriving the tool id from the recording file name
     * @param fileManagerEvent
     */
    public void startPlaybackApp(final PlaybackFileManagerEvent fileManagerEvent) {
        // The type is stored on PlaybackFileManagerEvent before the id check, so an unsupported
        // type such as NONE is still recorded.
        final ToolType type = getToolTypeFromMetadata(fileManagerEvent.getRecordingDataSet());
        PlaybackFileManagerEvent.setCommonToolType(type);
        final String toolId = findToolID(type);
        if (toolId == null) {
            LOG.info("Unsupported tooltype for playback - {}", type);
            return;
        }
        // The launch is queued through DisplayUtils.asyncExec, so this method returns before any
        // tool is started.
        DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
                runAppAndLoadPlayback(fileManagerEvent, type, toolId);
            }
        });
    }
    
    /**
     * Takes the type from the first file name in the set's iteration order that the pattern fully
     * matches; names that do not match are skipped. An empty set, or one with no matching name,
     * gives ToolType.NONE, which findToolID maps to null.
     */
    public static ToolType getToolTypeFromMetadata(Set<RecordingMetaVehicleFile> recSet) {
        for (RecordingMetaVehicleFile recordingMetaVehicleFile : recSet) {
            Matcher matcher = FILENAME_PATTERN.matcher(recordingMetaVehicleFile.getMetaData()
                    .getRecordingFileName());
            if (matcher.matches()) {
                String extensionPrefix = matcher.group(6);
                return ToolType.from(extensionPrefix);
            }
        }
        return ToolType.NONE;
    }

    /**
     * This method runs the tool and loads the playback into it; if the tool cannot be run,
     * the focus is released when one of the known tools is running
     * @param fileManagerEvent
     * @param type
     * @param toolId
     */
    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    private void runAppAndLoadPlayback(final PlaybackFileManagerEvent fileManagerEvent, ToolType type, String toolId) {
        // On success the load event is not sent here but from a daemon thread, so this callback
        // returns while the wait runs.
        if (runToolboxApplication(toolId, fileManagerEvent)) {
            final ToolType toolType = type;
            Thread loader = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Waits 500 ms after the tool starts before broadcasting the load event,
                        // off the UI thread. An interrupt is only logged, and loading goes on.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        LOG.error("interrupt ", e);
                    }
                    DisplayUtils.asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            // The playback flag on ScreenCapture is set before the load event is
                            // invoked.
                            ScreenCapture.setPlaybackSelected(true);
                            LOG.info("Trying to open playback for {}  ", toolType);
                            CommandHelper.getCommandInvoker().invoke(new NotifyLoadPlaybackEvent(fileManagerEvent));
                            if (PlaybackFileManagerEvent.isArchiveRecording() && !fileManagerEvent.isCurrentArchive()) {
                                NotifierDialogPopup.notifyMain("Archive Recording", "\n" + Translator.getMessage(
                                        "to.open.archive.curr.rec.need.to.be.archived"), 600, 120);
                            }
                        }
                    });
                }
            });
            // A daemon thread does not keep the JVM alive if the application exits during the
            // wait.
            loader.setDaemon(true);
            loader.start();
        } else {
            // Reached when runToolboxApplication returns false, meaning neither the toolbox tool
            // nor the standalone app started.
            List<Application> application = CommandHelper.getCommandInvoker().invoke(
                    new GetRunningApplications());
            if (application != null) {
                for (Application app : application) {
                    // In a remote diagnosis session the loop stops at the first application, so
                    // focus is never released.
                    if (RemoteDiagManager.isRemoteDiag()) {
                        break;
                    }
                    // Focus is released at most once, for the first running application whose proc
                    // uid is in this list; this list differs from SUPPORTED_PLAYBACK_APP_GNUMS.
                    if (("G1823199".equals(app.getProcUid()))
                            || ("G1823197".equals(app.getProcUid()))
                            || ("G1908287".equals(app.getProcUid()))
                            || ("G1823198".equals(app.getProcUid()))
                            || ("G1828988".equals(app.getProcUid()))
                            || ("G1962104".equals(app.getProcUid()))
                            || ("G1847348".equals(app.getProcUid()))
                            || ("G1823201".equals(app.getProcUid()))
                            || ("G1840660".equals(app.getProcUid()))) {
                        try {
                            // A failure of the release command is logged and the loop still ends.
                            CommandHelper.getCommandInvoker().invoke(new NonAppReleaseFocusCommand());
                        } catch (Exception e) {
                            LOG.error("Exception is", e);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * This method will find the toolId for the tool type of the playback
     * @param type
     * @return String
     */
    private String findToolID(ToolType type) {
        // Only CFR, DL, PB and MF have an id; every other type, NONE included, gives null, and
        // startPlaybackApp then stops.
        switch (type) {
        case CFR:
            return "G1847349";
        case DL:
            return "G1823197";
        case PB:
            return "G1823199";
        case MF:
            return "G1913058";
        default:
            return null;
        }
    }

    /**
     * This method will find the Tool from the proc uid and will run the Tool,
     * falling back to the standalone playback application
     * 
     * @param strToolID
     *            , fileManagerEvent
     * @return true if successful
     */
    private boolean runToolboxApplication(String strToolID, PlaybackFileManagerEvent fileManagerEvent) {
        // A null tool, a missing vehicle or an uninstalled tool all lead to the standalone app.
        Tool tool = ToolboxUtils.getToolfromProcUid(strToolID);
        if (tool != null) {
            if (isCurrentVehicleAvailable() && tool.isToolInstalled(true)) {
                HmiApplicationManager hApp = BasePopup.getPopupManager().getHmiApplicationManager();
                // An already running tool is switched to rather than started again. True is
                // returned even when no HmiApplication matches its bootstrap id, in which case
                // nothing is switched.
                if (isCurrentToolRunning(strToolID, tool) && hApp != null) {
                    HmiApplication hmiapp = hApp.findApplication(tool.getToolboxDataEntry().getBootstrapId());
                    if (hmiapp != null) {
                        hApp.switchApplication(hmiapp);
                    }
                    return true;
                }
                // Otherwise the tool is started through the toolbox manager and that result is
                // returned.
                return runSelectedTool(strToolID, tool);
            }
            LOG.error("Tool is not installed: {} . Standalone playback tool will be launched", strToolID);
            return launchCompatibleStandaloneApp(strToolID, fileManagerEvent);
        }
        return launchCompatibleStandaloneApp(strToolID, fileManagerEvent);
    }

    /**
     * Closes any open standalone playback app, then refuses to start another while any other
     * application runs. Because the tool passed is null, isCurrentToolRunning is always false
     * here, so the outcome rests on isAnotherPlaybackRunning alone, which also shows a popup. The
     * type defaults to d and the title to tools.cfr, and each later id check replaces them where
     * they differ: G1823199 ends with type p and powerbalance.title, while G1823197 keeps type d
     * and only changes the title.
     */
    private boolean launchCompatibleStandaloneApp(String strToolID, PlaybackFileManagerEvent fileManagerEvent) {
        closeStandalonePlaybackAppIfRunning(fileManagerEvent);
        if (!checkCurrentToolRunning(strToolID, null))
            return false;

        if (SUPPORTED_PLAYBACK_APP_GNUMS.contains(strToolID.toUpperCase(Locale.ENGLISH))) {
            String toolName = "tools.cfr"; // default CFR
            PlaybackFileManagerEvent.setToolType("d"); // (d) For importing CFR rec,force(d)
            if ("G1823197".compareToIgnoreCase(strToolID) == 0) {
                toolName = "tools.datalogger";
            }
            if ("G1823199".compareToIgnoreCase(strToolID) == 0) {
                PlaybackFileManagerEvent.setToolType("p");//p for playback
                toolName = "powerbalance.title";
            }
            if ("G1913058".compareToIgnoreCase(strToolID) == 0) {
                PlaybackFileManagerEvent.setToolType("m");//m for misfiremonitor
                toolName = "misfiremonitor.title";
            }
            return launchStandalonePlaybackApplication(toolName);
        }

        return false;
    }

    /**
     * The new event's recording set is read before the close. Only when the event carries
     * current-archive data are the recording set and the current archive set again after it;
     * StandalonePlaybackHmiApplication.onEnd sets the current archive to null.
     */
    private void closeStandalonePlaybackAppIfRunning(PlaybackFileManagerEvent fileManagerEvent) {
        HmiApplication hmiApp = getRunningStandaloneApplication();
        if (hmiApp != null) {
            final Set<RecordingMetaVehicleFile> newPlaybackToolRecordingDataSet = fileManagerEvent.getRecordingDataSet();
            BasePopup.getPopupManager().getHmiApplicationManager().closeApplication(hmiApp);

            if (fileManagerEvent.getCurrentArchiveRecordingData() != null) {
                PlaybackFileManagerEvent.setRecordingDataSet(newPlaybackToolRecordingDataSet);
                FileManagerCurrentArchiveView.setCurrentArchive(fileManagerEvent.getCurrentArchiveRecordingData(),
                        newPlaybackToolRecordingDataSet);
            }
        }
    }

    /**
     * Uses the same fixed application id that launchStandalonePlaybackApplication assigns, so it
     * finds the app that method started.
     */
    private HmiApplication getRunningStandaloneApplication() {
        HmiApplicationManager hmiAppMgr = BasePopup.getPopupManager().getHmiApplicationManager();
        return hmiAppMgr.findApplication("APPLICATION_HOST_PLAYBACK_TOOL");
    }

    private boolean runSelectedTool(String strToolID, Tool tool) {
        // For the CFR id a flag is set on RecordingMetadataHelper before the run, and it stays set
        // even if the run fails.
        if ("G1847349".compareToIgnoreCase(strToolID) == 0) {
            RecordingMetadataHelper.setCFRUplaodPlayback(true);
        }

        if (!ToolboxManagerSingleton.getInstance().runTool(tool)) {
            LOG.debug("Unable to run tool");
            return false;
        }
        return true;
    }

    /**
     * Any instance with the standalone id is closed first, so only one runs at a time. The
     * configuration points at StandalonePlaybackHmiApplication and its class loader, selects the
     * app on start and enables closing it. The result is whatever startApplication reports.
     */
    private boolean launchStandalonePlaybackApplication(String toolName) {
        LOG.info("Launching the Standalone Playback application...");
        HmiApplication hApp = BasePopup.getPopupManager().getHmiApplicationManager()
                .findApplication("APPLICATION_HOST_PLAYBACK_TOOL");
        if (hApp != null) {
            BasePopup.getPopupManager().getHmiApplicationManager().closeApplication(hApp);
        }
        HmiApplicationConfiguration configuration = new HmiApplicationConfiguration();
        configuration.setApplicationType(HmiApplicationConfiguration.ApplicationType.SWT_APP);
        configuration.setApplicationTitle(toolName);
        configuration.setApplicationTabImage("fdt-cmd-bar-next-alt3.png");
        configuration.setApplicationId("APPLICATION_HOST_PLAYBACK_TOOL");
        configuration.setApplicationEntryClass(StandalonePlaybackHmiApplication.class.getName());
        configuration.setApplicationClassLoader(StandalonePlaybackHmiApplication.class.getClassLoader());
        configuration.setCloseAppEnabled(true);
        configuration.setSelectedOnStart(true);

        return BasePopup.getPopupManager().getHmiApplicationManager().startApplication(configuration);
    }

    /**
     * This method will check if the playback tool already running or some other tool is running
     * 
     * @return boolean
     */
    public boolean checkCurrentToolRunning(String strToolID, Tool tool) {

        // Returns true when the tool is already running or nothing else runs, and false only when
        // isAnotherPlaybackRunning found another application and showed its popup.
        if (isCurrentToolRunning(strToolID, tool))
            return true;

        if (isAnotherPlaybackRunning())
            return false;

        return true;
    }

    /**
     * This method will check if some other tool is running
     * 
     */
    public boolean isAnotherPlaybackRunning() {
        boolean returnValue = false;
        final List<Application> currentApplicationList = CommandUtil.invokeCommand(new GetRunningApplications());
        if (currentApplicationList != null) {
            // Any running application counts here, not only playback tools, and so does an open
            // standalone playback app. A null list gives false even when the standalone app is
            // open. On true, the popup and the cleared archive-recording flag are side effects.
            if (!currentApplicationList.isEmpty() || getRunningStandaloneApplication() != null) {
                SimplePopupRunnable
                .showPopup(
                        "vin.mismatch.title",
                        new String[] { "tool.is.running.close.and.return", ":\n", "close.running.applications" },
                        "fdt.ok");

                PlaybackFileManagerEvent.setArchiveRecording(false);
                returnValue = true;
            }
        }

        return returnValue;
    }

    /**
     * This method will check if the playback tool already in running tool list
     * 
     * @return boolean
     */
    public boolean isCurrentToolRunning(String strToolID, Tool tool) {
        final List<Application> currentApplicationList = CommandUtil.invokeCommand(new GetRunningApplications());
        // Needs both a running list and a tool, and tests list membership of tool.getApp(), so it
        // relies on Application equality. A null tool, as passed from
        // launchCompatibleStandaloneApp, always gives false.
        if (currentApplicationList != null && tool != null) {

            if (currentApplicationList.contains(tool.getApp())) {
                LOG.info("The requested tool is already running : {}", strToolID);
                return true;
            }
        }

        return false;
    }

    private boolean isCurrentVehicleAvailable() {
        VehicleData data = null;
        try {
            // A vehicle counts as available only when GetVehicleData returns data; any exception
            // is logged and treated as no vehicle.
            data = CommandHelper.getCommandInvoker().invoke(new GetVehicleData());
            return data != null;
        } catch (Exception ex) {
            LOG.error("No Vehicle Selected", ex);
            return false;
        }
    }
}
