/*
 * Holds one USB drive string. It is read from Argument values under USB_DRIVE, or left null by the
 * no-argument constructor, and Jackson writes it under the same key.
 */
package com.melbevan.fdt.hmi.otx.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;

public class SelectUSBDriveArguments extends HmiScreenArguments {

    @JsonProperty("USB_DRIVE")
    private String usbDrive = null;

    public String getUsbDrive() {
        return usbDrive;
    }

    public SelectUSBDriveArguments() {
        super(false);
    }

    public SelectUSBDriveArguments(boolean etis, Argument... args) {
        super(etis);

        usbDrive = getStringArgument("USB_DRIVE", args);
    }

}
