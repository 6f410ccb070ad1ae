/*
 * Mutable bean gathering a user's preferences: nested preference objects, the preferred wired and
 * wireless VCIs, login and acknowledgement choices, a measurement device and a view name. Each
 * field has a plain accessor pair with no logic. The getters hand back the held objects
 * themselves, so changes made through them land in this instance.
 */
package com.melbevan.otx.services.user.config;

import com.melbevan.otx.services.vci.VCIDevice;
import java.util.List;

/**
 * The user's preferences, stored per user.
 */
public class UserPreferences {

    /**
     * The application, download manager and toolbox preferences start null, unlike
     * dealerServerPreferences and unitTypesSettings, which start as fresh objects. Callers must
     * check these three before use.
     */
    private ApplicationPreferences applicationPreferences;
    private DealerServerPreferences dealerServerPreferences = new DealerServerPreferences();
    private DownloadManagerPreferences downloadManagerPreferences;
    private ToolboxPreferences toolboxPreferences;
    private UnitTypesSettings unitTypesSettings = new UnitTypesSettings();
    /** A new user has no device chosen yet: neither slot is preferred. */
    private VCIDevice preferredWiredVCIDevice = new VCIDevice("", "");
    private VCIDevice preferredWirelessVCIDevice = new VCIDevice("", "");
    /** A new user is offered the device popup on each login (it starts the chosen device's runtime). */
    private boolean showDeviceExplorerOnLogin = true;
    /**
     * Starts null rather than as an empty list; the setter stores the caller's list as given.
     */
    private List<AutoAcknowledgeScreens> autoAcknowledgeScreens;

    /**
     * Written by setMeasurementDevice, read by getMeasurementDeviceId, and null until set.
     */
    private String measurementDeviceId;

    /**
     * Null until set, and stored as free text with no check against a fixed set of views.
     */
    private String preferredView;

    public ApplicationPreferences getApplicationPreferences() {
        return applicationPreferences;
    }

    /**
     * Each setter here replaces the held object outright. Passing null makes the matching getter
     * return null, even for fields that start non-null.
     */
    public void setApplicationPreferences(ApplicationPreferences applicationPreferences) {
        this.applicationPreferences = applicationPreferences;
    }

    public DealerServerPreferences getDealerServerPreferences() {
        return dealerServerPreferences;
    }

    public void setDealerServerPreferences(DealerServerPreferences dealerServerPreferences) {
        this.dealerServerPreferences = dealerServerPreferences;
    }

    public DownloadManagerPreferences getDownloadManagerPreferences() {
        return downloadManagerPreferences;
    }

    public void setDownloadManagerPreferences(DownloadManagerPreferences downloadManagerPreferences) {
        this.downloadManagerPreferences = downloadManagerPreferences;
    }

    public ToolboxPreferences getToolboxPreferences() {
        return toolboxPreferences;
    }

    public void setToolboxPreferences(ToolboxPreferences toolboxPreferences) {
        this.toolboxPreferences = toolboxPreferences;
    }

    public UnitTypesSettings getUnitTypesSettings() {
        return unitTypesSettings;
    }

    public void setUnitTypesSettings(UnitTypesSettings unitTypesSettings) {
        this.unitTypesSettings = unitTypesSettings;
    }

    public VCIDevice getPreferredWiredVCIDevice() {
        return preferredWiredVCIDevice;
    }

    public void setPreferredWiredVCIDevice(VCIDevice preferredWiredVCIDevice) {
        this.preferredWiredVCIDevice = preferredWiredVCIDevice;
    }

    public VCIDevice getPreferredWirelessVCIDevice() {
        return preferredWirelessVCIDevice;
    }

    public void setPreferredWirelessVCIDevice(VCIDevice preferredWirelessVCIDevice) {
        this.preferredWirelessVCIDevice = preferredWirelessVCIDevice;
    }

    public boolean isShowDeviceExplorerOnLogin() {
        return showDeviceExplorerOnLogin;
    }

    public void setShowDeviceExplorerOnLogin(boolean showDeviceExplorerOnLogin) {
        this.showDeviceExplorerOnLogin = showDeviceExplorerOnLogin;
    }

    public List<AutoAcknowledgeScreens> getAutoAcknowledgeScreens() {
        return autoAcknowledgeScreens;
    }

    public void setAutoAcknowledgeScreens(List<AutoAcknowledgeScreens> autoAcknowledgeScreens) {
        this.autoAcknowledgeScreens = autoAcknowledgeScreens;
    }

    public String getMeasurementDeviceId() {
        return measurementDeviceId;
    }

    public void setMeasurementDevice(String measurementDeviceId) {
        this.measurementDeviceId = measurementDeviceId;
    }

    /** @return the view the user last chose for signal lists (list or grid) */
    public String getPreferredView() {
        return preferredView;
    }

    public void setPreferredView(String preferredView) {
        this.preferredView = preferredView;
    }
}
