/*
 * Holds one VCI's link addresses, per-link flag values, alias and client mappings, all filled by a
 * single setData call and then read through getters. Until setData runs, the addresses and alias
 * are null, the flags are zero, and getClientInfos yields an empty array.
 */
package com.melbevan.fdt.vcmii.api.jni;

import com.melbevan.fdt.services.vcmii.ClientInfo;
import com.melbevan.fdt.services.vcmii.VciInfo3;

public class VcmiiVciInfo3 implements VciInfo3 {

    private String ethernetAddr;
    private String wirelessAddr;
    private String bluetoothAddr;
    private String usbAddr;
    /**
     * Stays null until setData runs, and getClientInfos treats null as having no clients.
     */
    private VcmiiClientInfo[] clientInfos = null;
    private String vciAlias;
    private long wifiFlags;
    private long blutoothFlags;
    private long usbFlags;
    private long ethernetFlags;

    public void setData(String ethernetAddr, String wifiAddr, String bluetoothAddr,
            String usbAddr, String vciAlias,
            long wifiFlags, long bluetoothFlags, long usbFlags, long ethernetFlags,
            VcmiiClientInfo[] mappings) {

        this.ethernetAddr = ethernetAddr;
        this.wirelessAddr = wifiAddr;
        this.bluetoothAddr = bluetoothAddr;
        this.usbAddr = usbAddr;
        // Stores a shallow copy, so later changes to the caller's array don't alter this object,
        // though the element objects are shared. A null mappings array throws NullPointerException
        // here, after the four address fields have already been assigned.
        this.clientInfos = mappings.clone();
        this.vciAlias = vciAlias;
        this.wifiFlags = wifiFlags;
        this.blutoothFlags = bluetoothFlags;
        this.usbFlags = usbFlags;
        this.ethernetFlags = ethernetFlags;
    }

    /**
     * @return the ethernetAddr
     */
    public String getEthernetAddr() {
        return ethernetAddr;
    }

    /**
     * @return the wirelessAddr
     */
    public String getWirelessAddr() {
        return wirelessAddr;
    }

    /**
     * @return the bluetoothAddr
     */
    public String getBluetoothAddr() {
        return bluetoothAddr;
    }

    /**
     * @return the usbAddr
     */
    public String getUsbAddr() {
        return usbAddr;
    }

    public ClientInfo[] getClientInfos() {
        if (clientInfos != null) {
            // Returns a copy so callers can't replace or reorder the stored entries.
            return clientInfos.clone();
        }
        // Never returns null: before setData, callers get an empty array.
        return new VcmiiClientInfo[0];
    }

    public String getVciAlias() {
        return vciAlias;
    }

    @Override
    public long getWifiFlags() {
        return wifiFlags;
    }

    public long getBtFlags() {
        return blutoothFlags;
    }

    public long getEthFlags() {
        return ethernetFlags;
    }

    public long getUsbFlags() {
        return usbFlags;
    }
}
