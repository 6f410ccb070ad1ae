/*
 * Keeps the remote diagnostics mode as static flags plus a timestamp string, shared by every
 * caller in the JVM. Other code writes them through the setters and reads them through the
 * getters; nothing here links one flag to another. All fields are plain static fields with no
 * locking, and each flag starts as false and the timestamp as null until a setter runs.
 */
package com.melbevan.fdt.hmi.core.remotediag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteDiagManager {

    private static final Logger LOG = LoggerFactory.getLogger(RemoteDiagManager.class);

    private static boolean isRemoteDiag = false;
    private static boolean isRemoteDiagTab = false;
    private static String RDTimeStamp;
    /**
     * Kept apart from isRemoteDiag, so clearing that flag leaves this one as it was.
     */
    private static boolean isPreviouslyRemoteDiag = false;
    private static boolean vehicleSelected = false;
    private static boolean isRdEnabled = false;
    private static boolean isOfflineButtonClicked = false;

    public static boolean isRemoteDiag() {
        return isRemoteDiag;
    }

    public static boolean isRemoteDiagTab() {
        return isRemoteDiagTab;
    }

    public static void setRemoteDiag(boolean isRemoteDiag) {
        RemoteDiagManager.isRemoteDiag = isRemoteDiag;
    }

    public static void setRemoteDiagTab(boolean isRemoteDiagTab) {
        RemoteDiagManager.isRemoteDiagTab = isRemoteDiagTab;
    }

    /**
     * Despite the "is" prefix, this returns the timestamp String, which is null until
     * setRdTimeStamp is called.
     */
    public static String isRDTimeStamp() {
        return RDTimeStamp;
    }

    public static void setRdTimeStamp(String rdTimeStamp) {
        RDTimeStamp = rdTimeStamp;
    }

    public static boolean isIsPreviouslyRemoteDiag() {
        return isPreviouslyRemoteDiag;
    }

    public static void setIsPreviouslyRemoteDiag(boolean isPreviouslyRemoteDiag) {
        RemoteDiagManager.isPreviouslyRemoteDiag = isPreviouslyRemoteDiag;
    }

    public static boolean isVehicleSelected() {
        return vehicleSelected;
    }

    public static void setVehicleSelected(boolean aVehicleSelected) {
        RemoteDiagManager.vehicleSelected = aVehicleSelected;
    }

    public static boolean isIsRdEnabled() {
        return isRdEnabled;
    }

    public static void setRdEnabled(boolean aRdEnabled) {
        RemoteDiagManager.isRdEnabled = aRdEnabled;
    }

    /**
     * The parameter has a suffix so it does not clash with the static field of the same name; the
     * assignment writes the field.
     */
    public static void setOfflineButtonClicked(boolean isOfflineButtonClicked1) {
        isOfflineButtonClicked = isOfflineButtonClicked1;
    }

    public static boolean isOfflineButtonClicked() {
        return isOfflineButtonClicked;
    }

}
