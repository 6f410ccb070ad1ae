package com.melbevan.fdt.hmi.host;

import com.melbevan.etis.beans.CountryCode;
import com.melbevan.etis.beans.LanguageCode;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.HmiApplicationHostHeader;
import com.melbevan.fdt.hmi.core.application.HmiApplicationTarget;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.popups.ConcernDialoguePopup;
import com.melbevan.fdt.hmi.host.popups.ConcernFeedbackPopup;
import com.melbevan.fdt.hmi.host.popups.ReportAProblemPopup;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.basedata.BaseDataServiceException;
import com.melbevan.otx.services.basedata.command.DeleteBaseData;
import com.melbevan.otx.services.system.command.DeleteOsgiCache;
import com.melbevan.otx.services.system.command.RequestNetworkConnectivityStatus;
import com.melbevan.otx.services.system.exception.SystemException;
import com.melbevan.otx.services.user.command.GetUserSettings;
import com.melbevan.otx.services.user.config.UserSettings;
import com.melbevan.otx.services.vehicle.command.ClearVehicleData;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import lombok.SneakyThrows;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;

public class ApplicationHostHeader extends Composite implements HmiApplicationHostHeader, ThemeEngineListener, LoginUIType  {

    private static final Logger LOG;
    private ApplicationHostFrame applicationHostFrame = null;
    private boolean fixaproblem;
    private ReportAProblemPopup reportProblemPopup = null;

    /**
     * Concern Menu clicked handle. Show other varies dialogs based on button click selection.
     */
    @SneakyThrows
    private void concernMenuButtonClicked() {
        boolean isReportProblemButtonEnabled = false;
        // Read once up front but used only in the fixaproblem branch; the other branch checks
        // again after its modal popup closes, so the status reflects the moment the user made a
        // choice.
        boolean isOnline = CommandHelper.getCommandInvoker()
                .invoke(new RequestNetworkConnectivityStatus());
        if (fixaproblem) {
            if (!isOnline) {
                new SimplePopup("feedback.concern.title", new String[]{"feedback.concern.online.warning"},
                        "fdt.ok").doModal();
                return;
            }
            // The screenshot is captured before the concern dialogue is shown.
            ConcernFeedbackPopup.captureScreenshot();
            ConcernDialoguePopup popup = new ConcernDialoguePopup(Translator.getMessage("feedback.concern.title"),
                    Translator.getMessage("feedback.concern.dialogue1"),
                    Translator.getMessage("feedback.concern.dialogue2"), isReportProblemButtonEnabled);
            popup.doModal();
            int result = popup.getUserSelection();
            // Only selection 32 continues to the feedback popup; any other value closes the flow
            // silently.
            if (result == 32) {
                showConcernFeedbackPopup();
            }
        }
        else {
            reportProblemPopup = new ReportAProblemPopup(this);
            reportProblemPopup.doModal();
            final String reportSelection = reportProblemPopup.getUserSelection();
            final boolean isOnlineConnection = CommandHelper.getCommandInvoker()
                    .invoke(new RequestNetworkConnectivityStatus());
            // If offline, or if the popup returned no selection, nothing happens and no message is
            // shown.
            if (isOnlineConnection && (reportSelection != null)) {
                if (reportSelection.equalsIgnoreCase("Refresh_Fdrs") && reportProblemPopup.getFlagValue()) {
                    final String vin = getSelectedVIN();
                    // A null or empty VIN ends the refresh with no popup.
                    if (vin != null && !vin.equals("")) {
                        SimplePopup fdrsPopup = new SimplePopup("refresh.fdrs",
                                new String[]{"refresh.power1", ":", "refresh.power2", ":", "refresh.power3", ":", "refresh.power4", ":", "veh.id.after.restart"}
                                , "fdt.cancel", "fdt.ok");
                        fdrsPopup.doModal();
                        // Any selection other than 256 goes ahead with the refresh.
                        if (fdrsPopup.getUserSelection() != 256) {
                            CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
                            // User settings are read on the calling thread, and the worker
                            // captures country and language as finals for DeleteBaseData.
                            UserSettings userSettings = commandInvoker.invoke(new GetUserSettings());
                            final CountryCode countryCode = userSettings.getRegionalSettings().getCountry();
                            final LanguageCode languageCode = userSettings.getRegionalSettings().getLanguage();
                            // The deletions run on a separate HmiThread, and the closing popup is
                            // posted back through asyncExec.
                            new HmiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        showBusyScreen(true, "refresh.fdrs", "refresh.vehicle.inprogress");
                                        if (vin != null) {
                                            // Order matters: VIN, then base data, then OSGi cache.
                                            // A failure skips the later steps and keeps the
                                            // earlier deletions.
                                            deleteVIN(vin);
                                        }
                                        commandInvoker.invoke(new DeleteBaseData(languageCode, countryCode));
                                        commandInvoker.invoke(new DeleteOsgiCache());
                                        showBusyScreen(false, null, null);
                                        DisplayUtils.asyncExec(new Runnable() {
                                            @Override
                                            public void run() {
                                                SimplePopup popup = new SimplePopup("refresh.fdrs", new String[]{"refresh.fdrs.close"}, "fdt.ok");
                                                popup.doModal();
                                                int userSelection = popup.getUserSelection();
                                                if (userSelection != 256) {
                                                    // Closes the host frame after a refresh unless the
                                                    // selection was 256.
                                                    applicationHostFrame.close();
                                                }
                                            }
                                        });
                                    } catch (BaseDataServiceException e) {
                                        // Each failure hides the busy screen before showing the
                                        // error popup, so the user is not left behind it.
                                        LOG.error("Failed to delete base data", e);
                                        showBusyScreen(false, null, null);
                                        showErrorFDRSPopup("basedataservice.exception.message", e);
                                    } catch (VehicleServiceException e) {
                                        LOG.error("Failed to delete vin", e);
                                        showBusyScreen(false, null, null);
                                        showErrorFDRSPopup("vehicleservice.exception.message", e);
                                    } catch (SystemException e) {
                                        LOG.error("Failed to delete cache", e);
                                        showBusyScreen(false, null, null);
                                        showErrorFDRSPopup("system.exception.message", e);
                                    }
                                }
                            }).start();
                        }
                    }
                } else if (reportSelection.equalsIgnoreCase("Refresh_Vehicle") && reportProblemPopup.getFlagValue()) {
                    final String vin = getSelectedVIN();
                    if (vin != null && !vin.equals("")) {

                        SimplePopup popup = new SimplePopup("refresh.vehicle",
                                new String[]{"refresh.power1", ":", "refresh.power2", ":", "veh.id.after"},
                                "fdt.cancel", "fdt.ok");

                        popup.doModal();
                        int result = popup.getUserSelection();
                        if (result != 256) {
                            // The busy screen goes up before the work is queued. This branch uses
                            // asyncExec instead of a worker thread.
                            showBusyScreen(true, "refresh.fdrs", "refresh.vehicle.inprogress");
                            DisplayUtils.asyncExec(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        deleteVIN(vin);
                                        // Vehicle data is cleared only if deleteVIN did not throw.
                                        CommandHelper.getCommandInvoker().invoke(new ClearVehicleData());
                                        showBusyScreen(false, null, null);
                                        LOG.debug("Vehicle data deleted");
                                        SimplePopup popup = new SimplePopup("vehicleid.title", new String[] { "veh.id.required", ":",
                                        "go.to.id.tab" }, "fdt.ok");
                                        popup.doModal();
                                        // Moves the user to the vehicle ID tab once the popup is
                                        // dismissed.
                                        selectVehicleIDTab();
                                    } catch (VehicleServiceException e) {
                                        showBusyScreen(false, null, null);
                                        LOG.error("Failed to delete vin", e);
                                        showErrorFDRSPopup("vehicleservice.exception.message", e);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Close all the tabs and relaunch the vehicle id and measurement toolbox applications.
     */
    private void closeAllTabsAndReopen() {
        // The apps are relaunched only when every tab closed; otherwise the failure is only
        // logged.
        if (applicationHostFrame.getHmiApplicationManager().closeApplications(null, HmiApplicationTarget.ALL)) {
            applicationHostFrame.launchVehicleId();
            applicationHostFrame.launchMeasurementToolboxApplication();
        } else {
            LOG.error("Failed to close all tabs! This is probably a programming error.");
        }
    }

    /**
     * Show a popup for an FDRS failure
     *
     */
    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    private void showErrorFDRSPopup(final String selection, final Exception exception) {
        // The popup is queued through asyncExec so the FDRS worker thread can call this method.
        DisplayUtils.asyncExec(new Runnable() {

            @Override
            public void run() {
                new SimplePopup("refresh.not.available",
                                 new String[]{"cv.error.server", ":",
                                "fdt.exception.unhandled.message2"
                                + "{:- "+ exception.getClass().getSimpleName() + "}",
                                ":", "fap.support.info"},
                                "fdt.ok").doModal();
            }
        });
    }
}
