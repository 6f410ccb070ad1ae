package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.HostUtils;
import com.melbevan.fdt.hmi.host.popups.ForceNetworkTestPopup;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.otx.command.exception.FdrsRuntimeException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.application.ApplicationDownloadAbortedException;
import com.melbevan.otx.services.application.NetworkTestRequiredException;
import com.melbevan.otx.services.application.command.DownloadApplication;
import com.melbevan.otx.services.application.download.ApplicationDownloadListener;
import com.melbevan.otx.services.appstatus.ApplicationStatusService;
import com.melbevan.otx.services.manager.ServiceManagerFactory;
import com.melbevan.otx.services.manager.exception.ServiceManagerNotFoundException;
import com.melbevan.otx.services.system.ConnectivityMode;
import com.melbevan.otx.services.system.command.GetConnectivityMode;
import com.melbevan.otx.services.system.command.GetWiFiSignalBars;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Threaded class to perform Tool Downloads.
 */
public class ToolDownloader implements Runnable, ApplicationDownloadListener {

    /** The Constant LOG. */
    private static final transient Logger LOG = LoggerFactory.getLogger(ToolDownloader.class);

    /** Listeners To Download Events. */
    private List<ToolDownloaderListener> listeners = new Vector<>();

    /** Thread to Perform Download in. */
    private Thread thread = null;

    /** The Tool to Download. */
    protected Tool tool;

    /** Data Logger (not to be confused with data streamer) module string reference. */
    private static final String DATALOGGER_MOIDREF = "G1906396";

    /** Maximum Retry attempts for the DownloadApplication command. */
    private static final int MAX_RETRY = 3;

    /**
     * Message keys for the weak-signal popup. The ":" between the two message keys is passed
     * through as a literal line.
     */
    private static final String WEAK_SIGNAL_HEADER = "weak.signal.header";
    private static final String WEAK_SIGNAL_MESSAGE1 = "weak.signal.message1";
    private static final String WEAK_SIGNAL_MESSAGE2 = "weak.signal.message2";

    /**
     * Proc UIDs whose CT entry is written into the app manifest after a successful download. This
     * only happens when the appMan.override system property is true.
     */
    private static final List<String> APPS_COPY_APP_MAN = Arrays.asList("G1962104",
            "G1847348",
            "G2123875",
            "G2124959",
            "G2291077",
            "G2398633"
    );

    /**
     * Default Constructor.
     *
     * @param tool the Tool to Download
     */
    public ToolDownloader(Tool tool) {
        this.tool = tool;
    }

    /**
     * Trigger Thread Start for the Download.
     */
    public void start() {
        // Each call starts a new HmiThread and replaces the stored reference. Calling start twice
        // runs two downloads that report to the same listeners.
        thread = new HmiThread(this);
        thread.start();

    }

    /**
     * Add Listener for Tool Download Events.
     *
     * @param listener the ToolDownloader Listener
     */
    public void addToolDownloaderListener(ToolDownloaderListener listener) {
        // The list is a Vector, so individual add and remove calls are synchronized with each
        // other.
        listeners.add(listener);
    }

    /**
     * Remove Tool Download Listener.
     *
     * @param listener the ToolDownloader Listener
     */
    public void removeToolDownloaderListener(ToolDownloaderListener listener) {
        listeners.remove(listener);
    }

    /**
     * Get All Listeners.
     *
     * @return the ToolDownloader Listeners
     */
    public List<ToolDownloaderListener> getToolDownloadListeners() {
        // Returns the live list, not a copy. Changes made through it affect later notifications.
        return listeners;
    }

    /**
     * Run Thread to Invoke DownloadApplication Command.
     */
    @Override
    @SuppressFBWarnings({"SIC_INNER_SHOULD_BE_STATIC_ANON"})
    public void run() {

        // Only setDefaultAppStatusService throws the caught exception. If it fails, no started or
        // completed notification is sent.
        try {
            boolean success = false;
            boolean retestNetwork = false;
            int count = 0;

            setDefaultAppStatusService();

            ToolManagementEvent event = new ToolManagementEvent(this, tool);

            ToolManagementEvent.notifyToolDownloadStarted(listeners, event);

            CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            // With no invoker, listeners get the started notification but never the completed one,
            // and no network test popup is shown.
            if (commandInvoker != null) {
                // At most MAX_RETRY (3) attempts. count is 1 on the first attempt and is passed on
                // so that only attempt 3 reports final failure.
                while (count < MAX_RETRY) {
                    count++;
                    try {

                        success = invokeApplicationService(commandInvoker, count);
                        if (success) {
                            // The manifest override runs only after a successful download, never
                            // after a failure or an abort.
                            checkApplicationManifest();
                            break;
                        }
                    } catch (NetworkTestRequiredException e) {
                        LOG.error("ToolDownloader NetworkTestRequired exception raised : ", e);
                        // A required network test ends the loop without retrying. The popup is
                        // shown only after listeners hear success == false.
                        retestNetwork = true;
                        break;
                    } catch (ApplicationDownloadAbortedException e) {
                        // An abort also stops retrying, and listeners are told success == false.
                        LOG.info("ToolDownloader> Abort exception raised : ", e);
                        break;
                    }
                }

                // Sent exactly once per run with an invoker, whether the download succeeded, was
                // aborted, or exhausted its retries.
                ToolManagementEvent.notifyToolDownloadCompleted(listeners, event, success);
            }
            if (retestNetwork) {
                // syncExec blocks this worker thread until the modal network test popup closes on
                // the UI thread.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {

                        LOG.info("ToolDownloader> rerun Network Test ");
                        new ForceNetworkTestPopup().doModal();
                    }
                };

                // Rerun the Network Test
                Display.getDefault().syncExec(runnable);
            }

        } catch (ServiceManagerNotFoundException e) {
            LOG.error("Cannot set default application status service: " + e.getMessage(), e);
        }

    }

    /**
     * Handle Exception from DownloadApplication command.
     *
     * @param e the caught Exception
     * @param count the current commande attempt
     */
    protected void handleInvokeFailure(final Exception e, final int count) {

        // Attempts 1 and 2 only log and wait 500 ms before the next try. Attempt 3 reports the
        // failure to the author log, closes the app and shows popups.
        if (count < MAX_RETRY) {
            LOG.error("DownloadApplication failed.  Attempting retry {}", count, e);
            try {
                // sleep between download command retries
                Thread.sleep(500);
            } catch (InterruptedException ie) {
                // Restores the interrupt flag. The loop still retries, but any later sleep returns
                // at once.
                Thread.currentThread().interrupt();
            }
        } else {
            // For example: "DownloadApplication failed.  Attempted 3 times."
            String errorMessage = "DownloadApplication failed.  Attempted " + count + " times.";
            LOG.error(errorMessage, e);
            AuthorLogUtil.createAuthorLogInfo(tool.getApp(), errorMessage);
            AuthorLogUtil.createAuthorErrorLogSnapshot(tool.getApp(), errorMessage, e);
            AuthorLogUtil.storeApplicationError(tool.getApp(), e, ApplicationState.DATA_FATAL_ERROR, Severity.HIGH,
                    ApplicationStateSubtype.MANIFEST);
            AuthorLogUtil.closeApplication(tool.getApp());

            // The popups run asynchronously on the UI thread, so this worker finishes run()
            // without waiting for the user.
            DisplayUtils.asyncExec(new Runnable() {
                @Override
                public void run() {
                    // FdrsRuntimeException gets a second snapshot and error record labelled as a
                    // corrupt manifest, on top of the ones recorded above.
                    if (e instanceof FdrsRuntimeException) {
                        // if manifest is corrupt log it to author log
                        AuthorLogUtil.createAuthorErrorLogSnapshot(tool.getApp(), "Application Manifest Corrupt Logging"
                                + e, e);
                        AuthorLogUtil.storeApplicationError(tool.getApp(), e, ApplicationState.DATA_FATAL_ERROR,
                                Severity.HIGH, ApplicationStateSubtype.MANIFEST);
                        AuthorLogUtil.closeApplication(tool.getApp());
                    }
                    showDownloadErrorPopup();

                    // if connectivity mode is online and the wifi signal is weak (zero or one bars), inform user
                    ConnectivityMode mode = CommandHelper.getCommandInvoker().invoke(
                            new GetConnectivityMode());
                    // The signal is checked only when online. Offline mode shows just the error
                    // popup.
                    if (ConnectivityMode.ONLINE.equals(mode)) {
                        int signalStrength = (int) CommandHelper.getCommandInvoker().invoke(new GetWiFiSignalBars());
                        // Wired connections are skipped. Zero or one bar counts as weak.
                        if (!HostUtils.isWiredConnection(signalStrength) && (signalStrength == 0 || signalStrength == 1)) {
                            String[] message = { WEAK_SIGNAL_MESSAGE1, ":", WEAK_SIGNAL_MESSAGE2 };
                            SimplePopup popup = new SimplePopup(WEAK_SIGNAL_HEADER, message, "", "fdt.close");
                            popup.doModal();
                        }
                    }
                }
            });
        }
    }

    /**
     * Invokes the FDRS app download command. Catches and handles app download exceptions.
     *
     * @param commandInvoker the command invoker
     * @param count the current attempt number
     * @return Boolean indicating validity of app download
     */
    protected boolean invokeApplicationService(CommandInvoker commandInvoker, int count) {
        boolean success = false;
        try {
            // Only OTX apps pass this object as download listener, so setDownloadStatus callbacks
            // can only come from OTX downloads.
            if (tool.getApp().isOtx()) {
                commandInvoker.invoke(new DownloadApplication(tool.getApp(), this));
            } else {
                commandInvoker.invoke(new DownloadApplication(tool.getApp()));
            }
            // Reached only if invoke returns without throwing.
            success = true;
        } catch (NetworkTestRequiredException e) {
            LOG.info("ToolDownloader : " + e.getMessage());

            // Rethrown so run() stops the retry loop and may rerun the network test.
            throw e;
        } catch (ApplicationDownloadAbortedException e) {
            // Application download was Aborted
            LOG.info("ToolDownloader : " + e.getMessage());

            throw e;
        } catch (CommandInvokerException | FdrsRuntimeException e) {
            LOG.info("ToolDownloader : " + e.getMessage());

            // Other invoker failures are handled here and return false, so run() tries again until
            // MAX_RETRY.
            handleInvokeFailure(e, count);
        }
        return success;
    }

    /**
     * Sets the application status service to the FDRS default.
     *
     * @throws ServiceManagerNotFoundException the service manager not found exception
     */
    private void setDefaultAppStatusService() throws ServiceManagerNotFoundException {
        ServiceManagerFactory.getInstance().getServiceManager().setActiveImplementation(
                ApplicationStatusService.class, "default-application-status-service");
    }

    /**
     * Show Error popup if the Tool Download Fails.
     */
    private void showDownloadErrorPopup() {
        String[] message = { "fdt.appDownloadError.Content" };
        SimplePopup popup = new SimplePopup("fdt.appDownloadError", message, "fdt.ok");

        popup.doModal();
    }

    /**
     * Custom Application Manifest for specific FDRS applications.
     */
    private void checkApplicationManifest() {
        // Off unless the property is set to "true".
        if (Boolean.parseBoolean(System.getProperty("appMan.override", "false"))) {
            if (APPS_COPY_APP_MAN.contains(tool.getApp().getProcUid())) {

                LOG.debug("CT app may be missing lets add it");
                ReadWriteJsonAppMan writeJson = new ReadWriteJsonAppMan();
                try {
                    writeJson.writeCTtoAM(tool.getApp().getProcUid());
                } catch (IOException e) {
                    // A read or write failure is logged at debug only. The download still counts
                    // as successful.
                    LOG.debug("Fail read or write JSON: " + e);
                }

                LOG.debug("Finish writing CT to AppMan JSON");
            }
        }
    }

    /**
     * Forwards the download status to the toolbox mgr to show or hide the download button in the ui.
     *
     * @param status the status of the download.
     */
    public void setDownloadStatus(final String status) {
        ToolboxManagerSingleton.getInstance().updateDownloadTime(tool, status);
    }
}
