/*
 * Holds three process-wide static flags that other code sets and reads: whether a tool is running,
 * whether the vehicle screen needs updating, and whether a CFR upload VIN is in use. All three
 * start false.
 */
package com.melbevan.fdt.hmi.host.moduletoolbox;

/**
 * <b>GenericPlaybackStatusHelper</b> Helper class to store the script playback
 * running status
 */
public class GenericPlaybackStatusHelper {

    private static boolean toolRunning = false;
    private static boolean updateVehicleScreen = false;
    private static boolean isCFRUploadVin = false;

	public static boolean isToolRunning() {
        return toolRunning;
    }

    public static void setToolRunning(boolean toolRunning) {
        GenericPlaybackStatusHelper.toolRunning = toolRunning;
    }

    public static void updateVidScreen( boolean updateVehicleScreen) {
        GenericPlaybackStatusHelper.updateVehicleScreen = updateVehicleScreen;
    }

    public static boolean isUpdateVidScreen( ) {
        return updateVehicleScreen;
    }

    /**
     * This setter and the getter below share the name isCFRUploadVin and differ only by the
     * boolean parameter.
     */
    public static void isCFRUploadVin( boolean isCFRUploadVin) {
        GenericPlaybackStatusHelper.isCFRUploadVin= isCFRUploadVin;
    }

    public static boolean isCFRUploadVin( ) {
        return isCFRUploadVin;
    }


}
