/*
 * Singleton VIN service that shows a VIN selection or mismatch popup on the display thread when
 * vehicle VINs are read, records the chosen VIN, and reports it to registered VinCheckListeners.
 * performVid reads the current VIN through the command invoker and asks listeners to identify the
 * vehicle. The fields selectedVin and popup are written inside the display-thread runnable and
 * read back by submitReadVins afterwards. isVidInProgress reads hmiApplicationManager without a
 * null check, so setHmiApplicationManager is expected to run before submitReadVins.
 */
package com.melbevan.fdt.hmi.host.vincheck;

import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.application.swt.TabbedSwtApplicationView;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.host.ApplicationHostHeader;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxManagerSingleton;
import com.melbevan.fdt.hmi.host.popups.BasePopup;
import com.melbevan.fdt.hmi.host.popups.VinsPopup;
import com.melbevan.otx.services.vehicle.VinService;
import com.melbevan.otx.services.vehicle.command.GetCurrentVin;
import com.melbevan.otx.services.vehicle.command.SubmitReadVins;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VinServiceImpl implements VinService {

    /** The logger. */
    private static final Logger LOG = LoggerFactory.getLogger(VinServiceImpl.class);

    /** The singleton instance. */
    private static VinServiceImpl instance = null;
    private VinsPopup popup;
    /**
     * Kept between calls. When no popup is shown and the single-VIN branch is not taken,
     * submitReadVins returns and broadcasts the VIN left by the previous call.
     */
    private String selectedVin = "";
    /**
     * Listeners are notified in registration order. Adding the same listener twice means it is
     * notified twice; remove drops only the first occurrence.
     */
    private List<VinCheckListener> listeners = new ArrayList<VinCheckListener>();
    private HmiApplicationManager hmiApplicationManager;

    public void setHmiApplicationManager(HmiApplicationManager hmiApplicationManager) {
        this.hmiApplicationManager = hmiApplicationManager;

    }

    /**
     * Private instance constructor so this is a singleton class.
     */
    private VinServiceImpl() {

    }

    /**
     * Gets the single instance of VinServiceImpl.
     *
     * @return single instance of VinServiceImpl
     */
    public static synchronized VinServiceImpl getInstance() {
        // Lazy creation is guarded by the class lock that the synchronized method holds, so
        // concurrent first calls share one instance.
        if (instance == null) {
            instance = new VinServiceImpl();
        }
        return instance;
    }

    /**
     * Add a VinCheckListener.
     *
     * @param listener
     *            the listener
     */
    public void addVinCheckListener(final VinCheckListener listener) {
        listeners.add(listener);
    }

    /**
     * Remove a VinCheckListener.
     *
     * @param listener
     *            the listener
     */
    public void removeVinCheckListener(final VinCheckListener listener) {
        listeners.remove(listener);
    }
    /**
     * Refresh vin check.
     *
     * @param vin
     *            the vin
     */
    private void refreshVinCheck(final String vin) {
        // The event source is the singleton. Every call reaches this method through getInstance(),
        // so the source is the same object as this.
        VinCheckEvent event = new VinCheckEvent(instance);
        VinCheckEvent.notifyVinCheck(listeners, event, vin);
    }

    @Override
    public void performVid() {
        VinCheckEvent event = new VinCheckEvent(instance);
        String currentVin;

        // When the invoker returns null, no listener is notified.
        currentVin = CommandHelper.getCommandInvoker().invoke(new GetCurrentVin());
        if (currentVin != null) {
            VinCheckEvent.notifyPerformVid(listeners, event, currentVin);
        }
    }

    @Override
    public String submitReadVins(final Map<String, List<Module>> vinsMap, final SubmitReadVins.Reason reason) {

        // syncExec blocks until the runnable finishes, so popup and selectedVin are set before the
        // cancel check and return below read them.
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public  void run() {
                boolean displayPopup = true;
                boolean singleVin = false;
                Map<String, List<Module>> newVins = null;
                String currentVin =  CommandHelper.getCommandInvoker().invoke(new GetCurrentVin());
                String [] instructions = {"vin.mismatch.instruction1", "vin.mismatch.instruction2", "vin.mismatch.instruction3"};
                String currentVinString = "";
                String selectedVinString = "";
                // Clearing the popup from an earlier call stops its cancel status from leaking
                // into this call's check.
                popup = null;

                // The single-VIN path applies only to a reconnect with exactly one read VIN and a
                // known current VIN. All other cases get the multi-VIN popup with Cancel and
                // Continue.
                if (reason == SubmitReadVins.Reason.VEHICLE_RECONNECTED && vinsMap.size() == 1 && currentVin != null) {

                    singleVin = true;
                    newVins = new HashMap<String, List<Module>>();

                    currentVinString = ":" + currentVin;

                    // The map has one entry here, so the loop runs once and selectedVin becomes
                    // that key.
                    for (Map.Entry<String, List<Module>> entry : vinsMap.entrySet()) {
                        selectedVin = entry.getKey();
                        selectedVinString = ":" + selectedVin;
                        newVins.put(entry.getKey(), entry.getValue());
                    }
                    // Update the toolbox data manager.
                    ToolboxManagerSingleton.getInstance().setCurrentVinMismatch(!currentVin.equalsIgnoreCase(selectedVin), selectedVin);

                    // This is false on the Vehicle Select tab, and on the Vehicle Info tab while a
                    // VID runs.
                    displayPopup = getPopupDisplayStatus();
                    // Display popup for vin mismatch unless the selected tab suppresses it.
                    if (displayPopup && !((BasePopup.getPopupManager().isParentShellDisposed()))) {
                        String [] mismatchInstructions = {"vin.mismatch.instruction4", ":", "vin.mismatch.current.vin", currentVinString, ":",
                            "vin.mismatch.connected.vehicle", selectedVinString};
                        popup = new VinsPopup("vin.mismatch.title", mismatchInstructions, null, "fdt.ok", newVins, singleVin);
                    }
                } else {

                    if (!((BasePopup.getPopupManager().isParentShellDisposed()))) {
                        popup = new VinsPopup("vin.mismatch.title", instructions, "fdt.cancel", "fdt.continue", vinsMap, singleVin);
                    }
                }
                boolean isVidInProgress = isVidInProgress();
                // The popup opens when the selected VIN is absent from the read VINs, or when no
                // VID is running. For example, with selectedVin A, read VINs {A, B} and a VID in
                // progress, the popup is skipped and A is kept.
                if (popup != null && displayPopup && (
                            !vinsMap.containsKey(selectedVin)
                            || (!isVidInProgress && vinsMap.containsKey(selectedVin)))) {
                    popup.doModal();
                    // The user's choice from the modal popup replaces the stored VIN.
                    selectedVin = popup.getSelectedVin();
                }
                // Listeners are notified whether or not a popup was shown.
                VinServiceImpl.getInstance().refreshVinCheck(selectedVin);
            }
        });
        // A cancel in the popup is recorded in the toolbox manager after the display thread
        // returns.
        if (popup != null && popup.getCancelButtonStatus()) {
            ToolboxManagerSingleton.getInstance().setCancelInVinMismatch(true);
        }
        return selectedVin;
    }

    private boolean isVidInProgress() {
        // Casts the host header to ApplicationHostHeader. Any other header type raises
        // ClassCastException.
        return ((ApplicationHostHeader) VinServiceImpl.getInstance().hmiApplicationManager.getHmiApplicationHostHeader()).getVehicleSelectionInProgress();
    }
    private boolean getPopupDisplayStatus() {
        // The default is to show the popup, including when no application manager has been set.
        boolean displayPopup = true;
        if (VinServiceImpl.getInstance().hmiApplicationManager != null) {
            boolean isVidInProgress = isVidInProgress();
            Composite tabView = VinServiceImpl.getInstance().hmiApplicationManager.getSelectedParentTabView();
            if (tabView  instanceof TabbedSwtApplicationView) {
                TabbedSwtApplicationView tabbedSwtAppView = (TabbedSwtApplicationView) tabView;
                String applicationId = tabbedSwtAppView.getHmiApplication().getConfiguration().getApplicationId();
                if (applicationId.equals("FDT_APPLICATION_VEHICLE_ID_MAIN_TABBED_APP")) {
                    List<TabItem> tabItems = tabbedSwtAppView.getTabBar().getTabItems();
                    // The loop has no break, so any selected tab that matches turns the popup off.
                    for (TabItem tabItem: tabItems) {
                        if ((tabItem.isSelected() && tabItem.getTabId().equalsIgnoreCase("VEHICLE_SELECT_TAB")
                                || (tabItem.isSelected()
                                        && tabItem.getTabId().equalsIgnoreCase("VEHICLE_INFO_TAB") && isVidInProgress))) {
                            displayPopup = false; // Do not show popup on the Vehicle Select tab, or on the Vehicle Info tab during VID.
                        }
                    }
                }
            }
        }
        return displayPopup;
    }

    @Override
    public String getId() {
        // A fixed identifier for this service implementation.
        return "swt-vin-service";
    }
}
