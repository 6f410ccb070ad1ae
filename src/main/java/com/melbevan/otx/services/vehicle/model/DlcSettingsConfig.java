package com.melbevan.otx.services.vehicle.model;

/**
 * The DLC pins a measurement channel uses and how they are combined (0 single-ended, 1 added, 2 differential).
 */
public class DlcSettingsConfig {

    private int dlcMode;

    private int dlcPinA;

    private int dlcPinB;

    public int getDlcMode() {
        return dlcMode;
    }

    public int getDlcPinA() {
        return dlcPinA;
    }

    public int getDlcPinB() {
        return dlcPinB;
    }

    public void setDlcMode(int dlcMode) {
        this.dlcMode = dlcMode;
    }

    public void setDlcPinA(int dlcPinA) {
        this.dlcPinA = dlcPinA;
    }

    public void setDlcPinB(int dlcPinB) {
        this.dlcPinB = dlcPinB;
    }
}
