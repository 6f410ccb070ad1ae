/*
 * Receiver that the command classes in this package call into; each command's execute calls
 * exactly one of these methods. Results from getSelectedDevice, getDeviceListData and
 * connectPreferredDevice come back through callbacks, not return values.
 */
package com.melbevan.fdt.services.deviceselection.commands;

import com.melbevan.fdt.services.deviceselection.DeviceListChangeListener;
import com.melbevan.otx.services.vci.VCIDevice;

public interface DeviceListCommand {


    void addListener(DeviceListChangeListener listener);

    void removeDeviceListener(DeviceListChangeListener listener);

    void setDeviceList(String type);

    void getSelectedDevice(SelectedDeviceHandler deviceHandler);

    void getDeviceListData(DeviceListChangeListener listener);

    void connectPreferredDevice(DeviceConnectionListener listener);

    void disconnectCurrentDevice();

    VCIDevice getPreferredVCIDevice();
}
