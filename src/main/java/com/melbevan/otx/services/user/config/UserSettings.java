/*
 * Mutable bean holding a user's settings: regional, display, application-log and software
 * sub-objects, whether legal information was accepted, and VCI nicknames keyed by serial number.
 * Nicknames go in through setVCIDeviceNickname and come back onto a device through
 * populateVCIDeviceNickname. Both use the device's serial number as the key.
 */
package com.melbevan.otx.services.user.config;

import com.melbevan.otx.services.vci.VCIDevice;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's settings, stored per user.
 */
public class UserSettings {

    /**
     * The four settings objects start as fresh instances, so their getters return non-null until a
     * setter passes null.
     */
    private RegionalSettings regionalSettings = new RegionalSettings();
    private UISettings uISettings = new UISettings();
    private ApplicationLogSettings applicationLogSettings = new ApplicationLogSettings();
    private SoftwareSettings softwareSettings = new SoftwareSettings();
    private boolean legalInformationAccepted;
    private Map<String, String> vciDeviceNicknames = new HashMap<>();

    public RegionalSettings getRegionalSettings() {
        return regionalSettings;
    }

    public void setRegionalSettings(RegionalSettings regionalSettings) {
        this.regionalSettings = regionalSettings;
    }

    public UISettings getUISettings() {
        return uISettings;
    }

    public void setUISettings(UISettings uISettings) {
        this.uISettings = uISettings;
    }

    public ApplicationLogSettings getApplicationLogSettings() {
        return applicationLogSettings;
    }

    public void setApplicationLogSettings(ApplicationLogSettings applicationLogSettings) {
        this.applicationLogSettings = applicationLogSettings;
    }

    public SoftwareSettings getSoftwareSettings() {
        return softwareSettings;
    }

    public void setSoftwareSettings(SoftwareSettings softwareSettings) {
        this.softwareSettings = softwareSettings;
    }

    public boolean isLegalInformationAccepted() {
        return legalInformationAccepted;
    }

    public void setLegalInformationAccepted(boolean legalInformationAccepted) {
        this.legalInformationAccepted = legalInformationAccepted;
    }

    /**
     * One-way form of the setter above, which can only mark the information as accepted.
     */
    public void setLegalInformationAccepted() {
        this.legalInformationAccepted = true;
    }

    /** The nicknames the user gave VCIs, by serial number. */
    public Map<String, String> getVciDeviceNicknames() {
        return vciDeviceNicknames;
    }

    public void setVciDeviceNicknames(Map<String, String> vciDeviceNicknames) {
        this.vciDeviceNicknames = vciDeviceNicknames;
    }

    /** Keeps the nickname the user gave the VCI. */
    public void setVCIDeviceNickname(VCIDevice device, String nickname) {
        // A second nickname for the same serial number replaces the first. The device must be
        // non-null, or the call to getserialNo throws.
        vciDeviceNicknames.put(device.getserialNo(), nickname);
    }

    /** Gives the VCI the nickname the user gave it, or null when there is none. */
    public void populateVCIDeviceNickname(VCIDevice device) {
        // Overwrites any nickname already on the device, and writes null when the map holds none
        // for that serial number. A nickname set on the device directly is therefore lost unless
        // it was also stored here.
        device.setNickname(vciDeviceNicknames.get(device.getserialNo()));
    }
}
