package com.melbevan.fdt.hmi.host.busyscreen;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;

/**
 * What one busy screen shows: its title and message, the OTX screen it belongs to (or null), which
 * buttons it offers, and for the tick-and-cancel screen the server and vehicle status. The
 * managers keep one per open busy screen and update the popup from the newest.
 */
public class BusyScreenData {

    private final Screen screen;
    private String title;
    private String message;
    private boolean showDismissButton;
    private boolean showCloseButton;
    private String buttonName;
    private boolean connectionStatus;
    private boolean vehicleStatus;
    private boolean centerAligned = true;

    public BusyScreenData(Screen screen, String title, String message) {
        this(screen, title, message, false);
    }

    public BusyScreenData(Screen screen, String title, String message, boolean showDismissButton) {
        this.screen = screen;
        this.title = title;
        this.message = message;
        this.showDismissButton = showDismissButton;
    }

    public Screen getScreen() {
        return screen;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean getShowDismissButton() {
        return showDismissButton;
    }

    public void setShowDismissButton(boolean showDismissButton) {
        this.showDismissButton = showDismissButton;
    }

    public boolean isShowCloseButton() {
        return showCloseButton;
    }

    public void setShowCloseButton(boolean showCloseButton) {
        this.showCloseButton = showCloseButton;
    }

    public String getButtonName() {
        return buttonName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    /**
     * @param connectionStatus whether the server is connected
     * @param vehicleStatus whether the vehicle is connected
     */
    public void setConnectionStatus(boolean connectionStatus, boolean vehicleStatus) {
        this.connectionStatus = connectionStatus;
        this.vehicleStatus = vehicleStatus;
    }

    public boolean getConnectionStatus() {
        return connectionStatus;
    }

    public boolean getVehicleStatus() {
        return vehicleStatus;
    }

    /** True centres the popup; false pins it to the top. */
    public boolean isCenterAligned() {
        return centerAligned;
    }
}
