/*
 * Handles the page's request to select a vehicle by VIN. A call is ignored while an earlier
 * selection is still in progress; otherwise the work runs on a separate HmiThread, and the
 * in-progress flag is cleared when that work finishes. On that thread the arguments are checked,
 * an FVA popup may be shown and the VIN is passed to the toolbox manager. Selection stops if
 * another tool blocks it or the remote-diagnostic VIN check fails. Otherwise an optional vehicle
 * template is built, popups and a token check decide whether to continue, and the view selects the
 * upper-cased VIN on the display thread. The vin and isVehicleTabsClosed fields are shared between
 * the worker thread and runnables executed on the display thread.
 */
package com.melbevan.fdt.hmi.vehicleid;

import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.application.HmiApplicationTarget;
import com.melbevan.fdt.hmi.core.application.ToolActionEventLogger;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.remotediag.RemoteDiagManager;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.ApplicationHostHeader;
import com.melbevan.fdt.hmi.host.LoginPopup;
import com.melbevan.fdt.hmi.host.UserActionServiceImpl;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxManagerSingleton;
import com.melbevan.fdt.hmi.host.popups.FVAVehiclePopup;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.fdt.hmi.host.remotediag.RDD100StatusType;
import com.melbevan.fdt.hmi.host.remotediag.RemoteDiagUtils;
import com.melbevan.otx.services.application.command.CheckRunningApplications;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ToolActionType;
import com.melbevan.otx.services.system.ConnectivityMode;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.system.command.SetConnectivityMode;
import com.melbevan.otx.services.token.command.IsSecureTokenExpired;
import com.melbevan.otx.services.user.UserActionService;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.ViewUserData;
import com.melbevan.otx.services.user.command.GetLastSelectedUser;
import com.melbevan.otx.services.vehicle.command.IsFVAVehiclePopupRequired;
import com.melbevan.otx.services.vehicle.template.VehicleTemplate;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A JavaScript function that can be invoked directly from within the
 * JavaScript running in the Browser. This JavaScript function sets
 * configures and selects the VIN.
 */
class SelectVehicleFunction extends BrowserFunction {
    private static final Logger LOG = LoggerFactory.getLogger(
            SelectVehicleFunction.class);
    /**
     * Name under which this function is exposed to the page's JavaScript.
     */
    private static final String JS_FUNCTION_NAME =
            "__fdtVehicleIdSelectVehicle";
    /**
     * Set by function() and cleared only in the worker thread's finally block, so a second call
     * that arrives while a selection runs returns at once.
     */
    private final AtomicBoolean selectVehicleInProgress =
            new AtomicBoolean(false);

    private VehicleIdTabbedApplicationView applicationView;

    /**
     * VIN of the current request; selectVehicle writes it and checkVinStatusOnClickingGO reads it
     * later on the same thread.
     */
    private String vin;

    /**
     * Set to true on the display thread once the remote-diag tab cleanup has run;
     * waitForVehicleTabsReady spins until it is true. It starts false and is only ever set to
     * true.
     */
    private boolean isVehicleTabsClosed = false;

    /**
     * Create the JavaScript function.
     *
     * @param browser          The browser to add the function to.
     * @param applicationView2 The view of the parent HMI application.
     */
    public SelectVehicleFunction(Browser browser,
                                 VehicleIdTabbedApplicationView
                                 applicationView2) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);

        applicationView = applicationView2;
    }
    /** {@inheritDoc} */
    @Override
    public Object function(final Object[] arguments) {
        // compareAndSet claims the flag atomically; if another selection already holds it, the
        // call is logged as a tool action and dropped.
        if (!selectVehicleInProgress.compareAndSet(false, true)) {
            logToolActionEvent("Vin Already Selected", "");
            return null;
        }

        // In offline mode with at least four arguments, a true second argument marks a VIN chosen
        // from the previous-VIN list, which is logged as its own tool action; this only logs and
        // does not change the flow.
        if ((Common.checkOfflineMode()) && (arguments.length >= 4)
                && (arguments[1] instanceof Boolean)) {

            if ((Boolean) arguments[1]) {
                logToolActionEvent("Previous Vin Selected", "");
            }
        }
        // Running the selection on its own thread lets the browser callback return immediately,
        // while popups inside it are shown through syncExec on the display thread.
        HmiThread selectThread = new HmiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    selectVehicle(arguments);
                }
                finally {
                    // Clearing in finally means an exception or an early return in selectVehicle
                    // still lets the next request through.
                    selectVehicleInProgress.set(false);
                }
            }
        });
        selectThread.start();
        // The JavaScript caller receives null whether or not the selection goes ahead.
        return null;
    }

    /**
     * Runs on the worker thread. The arguments are the VIN, the previous-VIN flag and the
     * run-in-background flag, followed by either a remote-diag flag (four arguments) or a model
     * and two descriptions (six arguments).
     */
    private void selectVehicle(final Object[] arguments) {
        LOG.info("Attempting to select vehicle.");

        if (!validateArguments(arguments)) {
            LOG.error("Arguments are invalid: {}", Arrays.toString(arguments));
            return;
        }

        vin = (String) arguments[0];

        // The FVA popup is modal and blocks this thread, but its outcome does not stop the
        // selection.
        if (CommandHelper.getCommandInvoker().invoke(new
                IsFVAVehiclePopupRequired(vin))) {
            showFVAVehiclePopup();
        }

        ToolboxManagerSingleton.getInstance().setSelectedVin(vin);
        final Boolean isPreviousVin = (Boolean) arguments[1];
        final Boolean runInBackground = (Boolean) arguments[2];
        final Boolean isRemoteDiag;
        // Offline mode forces remote diag off. Online, only a four-argument call whose fourth
        // element is true enables it. With six arguments the length test fails first, so the model
        // string at index 3 is never cast to Boolean.
        if (Common.checkOfflineMode()) {
            isRemoteDiag = false;
        } else {
            isRemoteDiag = (arguments.length == 4) && (Boolean) arguments[3];
        }

        // On this early return the remote-diag flags below are left unchanged.
        if (checkOtherToolIsRunning(isRemoteDiag)) {
            return;
        }
        setRemoteDiagFlowFlags(isRemoteDiag);

        final VehicleTemplate vehicleTemplate = getVehicleTemplate(arguments);
        final boolean continueWithSelection =
                checkContinueForVINSelection(isPreviousVin, vehicleTemplate);

        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                if (continueWithSelection) {
                    final String uppercaseVin =
                            vin.toUpperCase(Locale.ENGLISH);
                    applicationView
                            .selectVin(uppercaseVin,
                                    runInBackground,
                                    vehicleTemplate, false);
                }
            }
        });
    }

    /**
     * The previous remote-diag state must be read before it is overwritten, so these two calls
     * must stay in this order.
     */
    private void setRemoteDiagFlowFlags(Boolean isRemoteDiag) {
        RemoteDiagManager.setIsPreviouslyRemoteDiag(RemoteDiagManager
                .isRemoteDiag());
        RemoteDiagManager.setRemoteDiag(isRemoteDiag);
    }

    /**
     * Returns true when selection must stop. For remote diag it first closes the info and history
     * tabs, then, on the display thread, clears the header, closes the other applications and
     * clears the vehicle details. That cleanup happens even if the authorization check that
     * follows fails.
     */
    private boolean checkOtherToolIsRunning(Boolean isRemoteDiag) {
        if (anotherToolIsRunning()) {
            LOG.info("Another tool is already running, not Selecting Vehicle.");
            warnUserAnotherToolRunning();
            return true;
        }

        if (isRemoteDiag) {
            applicationView.closeInfoHistTabs();
            final HmiApplicationManager hmiApplicationManager = applicationView
                    .getHmiApplication().getHmiApplicationManager();
            DisplayUtils.syncExec(new Runnable() {
                @Override
                public void run() {
                    hmiApplicationManager.clearVehicleHeader();
                    hmiApplicationManager
                            .closeApplications(applicationView
                                    .getHmiApplication(),
                                    HmiApplicationTarget.OTHERS);
                    clearVehicleDetails();
                    // Lets waitForVehicleTabsReady proceed; syncExec has already returned by the
                    // time the check below runs.
                    isVehicleTabsClosed = true;
                }
            });
        }

        // The authorization check is skipped when FAKE_CONNECTION is "true"; a missing property
        // parses as false, so the check runs.
        if (!Boolean.parseBoolean(SystemProperties
                .getProperty(SystemPropertyType.FAKE_CONNECTION))
                && isRemoteDiag && !checkVinStatusOnClickingGO()) {
            LOG.error("New RD Check, Authorization Check Failed");
            return true;
        }
        return false;
    }

    private void clearVehicleDetails() {
        applicationView.clearVehicleDetails();
    }

    /**
     * Whether or not a template is built, this also resets the RD tab colour in the host header
     * and clears the module DID list when it is not empty.
     */
    private VehicleTemplate getVehicleTemplate(final Object[] arguments) {
        VehicleTemplate vehicleTemplate = null;
        //get original Tab color value for RD header
        ((ApplicationHostHeader) applicationView.getHmiApplication()
                .getHmiApplicationManager().getHmiApplicationHostHeader())
                .setupRdTabColor();

        if (!Common.checkHashMapEmpty()) {
            Common.clearModuleDidList();
        }
        // Only a six-argument call yields a template; three or four arguments return null. An
        // empty second description becomes null, so (model, desc, "") gives a template whose
        // description2 is null.
        if (arguments.length == 6) {
            String model = (String) arguments[3];
            String description1 = (String) arguments[4];
            String description2 = (String) arguments[5];
            if (description2.isEmpty()) {
                description2 = null;
            }
            vehicleTemplate = new VehicleTemplate(model,
                    description1, description2);
        }
        return vehicleTemplate;
    }

    /**
     * Starts at true. A new VIN that is not from the CFR flow and is selected offline without a
     * template continues only if the mismatch popup and the login both succeed. When online with
     * an invalid token, the user's answer to the login request replaces any earlier result.
     */
    private boolean checkContinueForVINSelection(boolean isPreviousVin,
            VehicleTemplate vehicleTemplate) {
        boolean continueWithSelection = true;
        boolean isCFRVinMisMatchFlow = false;
        // A non-null auto-populated VIN marks the CFR VIN mismatch flow, which skips the offline
        // confirmation.
        if (applicationView.getAutoPopulatedVin() != null) {
            isCFRVinMisMatchFlow = true;
        }
        if (!isPreviousVin && !isCFRVinMisMatchFlow) {
            if (runningOffline()) {
                if (vehicleTemplate == null) {
                    continueWithSelection = checkUserWantsToContinue();
                }
            }
        }
        if (!runningOffline()) {
            if (!checkIfTokenValid()) {
                UserActionService userActionService =
                        new UserActionServiceImpl();
                continueWithSelection = userActionService.requireLogin();
                setConnectivityMode(continueWithSelection);
            }
        }

        return continueWithSelection;
    }

    private void setConnectivityMode(boolean continueWithSelection) {
        // Acts only when the login was refused: the tool is switched to offline and the header
        // shows the offline label.
        if (!continueWithSelection) {
            CommandHelper.getCommandInvoker().invoke(
                    new SetConnectivityMode(ConnectivityMode.OFFLINE));
            ((ApplicationHostHeader) applicationView.getHmiApplication()
                    .getHmiApplicationManager()
                    .getHmiApplicationHostHeader()).setupOnOfflineLabel();
        }
    }

    /**
     * On the display thread: if a non-FDRS owner holds the baton, its metabaton warning is shown;
     * otherwise, including when no owner is returned, a generic single-run warning popup appears.
     */
    private static void warnUserAnotherToolRunning() {
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                BatonOwner batonOwner = CommandHelper
                        .getCommandInvoker().invoke(
                                new GetBatonOwner());
                if ((batonOwner != null) && !batonOwner.isFdrs()) {
                    BatonManager.showMetabatonWarning(batonOwner);
                } else {
                    final String[] messages = {
                            "tools.warn.single.run.vehicleid"
                    };
                    SimplePopup globalSettingsPopup = new SimplePopup(
                            "fdt.warn", messages, "fdt.ok");
                    globalSettingsPopup.doModal();
                }
            }
        });
    }
    /**
     * @return true to continue with offline VIN Selection
     */
    private boolean checkUserWantsToContinue() {
        boolean continueWithSelection = false;
        // The login popup is shown only after the mismatch popup is not cancelled, and both must
        // succeed to continue.
        if (showVinMismatchPopup()) {
            if (showFdspLoginPopup()) {
                continueWithSelection = true;
            }
        }
        return continueWithSelection;
    }
    /**
     * @return true if running in offline mode
     */
    private boolean runningOffline() {
        LOG.info("This is not a previous selected VIN, checking connectivity"
                + " mode");
        return Common.checkOfflineMode();
    }
    /**
     * This method acquires the MetaBaton and checks if applications are already
     * running or not.
     *
     * @return true if the MetaBaton could not be acquired, or if applications
     *         are running while no vehicle selection is running
     */
    private boolean anotherToolIsRunning() {

        boolean gotMetaBaton = BatonManager.acquireMetaBaton();

        if (!gotMetaBaton) {
            return true;
        }

        // Running applications block selection only while the view reports no vehicle selection of
        // its own in progress.
        boolean appsAlreadyRunning = (boolean) CommandHelper.getCommandInvoker()
                    .invoke(new CheckRunningApplications());
        return (!applicationView.isVehicleSelectionRunning()
                && appsAlreadyRunning);
    }

    /**
     * verifies the passed arguments.
     *
     * @param arguments
     *            - arguments obtained from ({@code function} function.
     * @return true if all arguments are valid, false otherwise.
     */
    private boolean validateArguments(Object[] arguments) {
        boolean returnValue = true;

        // Accepts only 3, 4 or 6 arguments with the first three non-null; the element types are
        // left to the casts in selectVehicle.
        if ((arguments.length != 3) && (arguments.length !=
                6) && (arguments.length != 4)) {
            returnValue = false;
        } else if ((arguments[0] == null) || (arguments[1]
                == null) || (arguments[2] == null)) {
            returnValue = false;
        }

        return returnValue;
    }

    private boolean showVinMismatchPopup() {
        VinMismatchPopup vinMismatchPopup = new VinMismatchPopup();
        vinMismatchPopup.doModal();
        // Any choice other than SWT.CANCEL counts as agreeing to continue.
        return (vinMismatchPopup.getUserSelection() != SWT.CANCEL);
    }

    private boolean showFdspLoginPopup() {
        LoginPopup loginPopup = new LoginPopup(Translator.getMessage("login.login"),
                Translator.getMessage("login.login"));
        loginPopup.doModal();
        return loginPopup.isLoggedIn();
    }

    /**
     * The token is valid only when a last selected user exists and the secure token for that
     * user's id and type has not expired; a UserServiceException is logged and counted as invalid.
     */
    private boolean checkIfTokenValid() {
        boolean tokenValid = false;
        try {
            ViewUserData lastSelectedUserData =
                    (ViewUserData) CommandHelper.getCommandInvoker()
                    .invoke(new GetLastSelectedUser());

            if ((lastSelectedUserData != null)
                    && !(Boolean) CommandHelper.getCommandInvoker().invoke(
                    new IsSecureTokenExpired(lastSelectedUserData.getId(),
                            lastSelectedUserData.getUserType()))) {
                tokenValid = true;
            }
        } catch (UserServiceException e) {
            LOG.error("Could not get last selected user", e);
        }
        return tokenValid;
    }

    /**
     * Get the status of RDD100 VIN.
     * @return RDD100 Status.
     */
    public boolean checkVinStatusOnClickingGO() {
        // Only reached on the remote-diag path, after the cleanup runnable in
        // checkOtherToolIsRunning has run, so the wait normally ends at once.
        waitForVehicleTabsReady();
        boolean rdVinFlag = false;
        RemoteDiagUtils rdVinStatusCheck = new RemoteDiagUtils(vin);
        // rdVINCheck returning true maps to AUTHORIZATION_PRIVACY_FAILED, so the method returns
        // true only when rdVINCheck returns false.
        RDD100StatusType rdd100StatusType = rdVinStatusCheck.rdVINCheck()
                ? RDD100StatusType
                .AUTHORIZATION_PRIVACY_FAILED : RDD100StatusType.SUCCESS;
        switch (rdd100StatusType) {
        case SUCCESS:
            return true;
        default:
            rdVinFlag = false;
            break;
        }
        return rdVinFlag;
    }

    private void waitForVehicleTabsReady() {
        // Busy-waits with sleep(0); an interrupt restores the thread's interrupt status and the
        // loop keeps checking the flag.
        while (!isVehicleTabsClosed) {
            try {
                Thread.sleep(0);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * showFVAVehiclePopup that will popup a screen with FVA prompt.
     */
    private void showFVAVehiclePopup() {
        // syncExec makes the worker thread wait until the modal popup is closed.
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                FVAVehiclePopup fvaVehiclePopup = new FVAVehiclePopup();
                fvaVehiclePopup.initializeComponents();
                fvaVehiclePopup.doModal();
            }
        });
    }

    /**
     * This method used to traverse Previous Vehicle click.
     *
     * @param actionType
     *            Type of action
     * @param toolGnumber
     *            GNumber of the tool. Here Empty.
     */
    private void logToolActionEvent(String actionType, String toolGnumber) {
        // Records the action under the tool name Vehicle Id with the given G number, which both
        // callers pass as empty, and writes a banner line to the log.
        ToolActionType toolActionType = new ToolActionType();
        toolActionType.setActionType(actionType);
        toolActionType.setToolName("Vehicle Id");
        LOG.info("===================================" + actionType
                + "=============================================");
        ToolActionEventLogger.generateEventForToolAction(toolActionType,
                toolGnumber);
    }
}
