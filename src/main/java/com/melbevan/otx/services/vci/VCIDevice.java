package com.melbevan.otx.services.vci;

import java.util.Objects;

/**
 * A vehicle communication interface installed on this machine or chosen by the user. The unique id
 * is the pass-thru registry name of the device driver (for example
 * "HKEY_LOCAL_MACHINE\SOFTWARE\PassThruSupport.04.04\Bosch - Ford-VCM-II"); serial number, product
 * name and IP address identify one physical unit of that kind.
 */
public class VCIDevice {

    private String uniqueId;

    private String name;

    private String nickname;

    private String serialNo;

    private String pName;

    private String ipAddress;

    private boolean preferred;

    private boolean bridge;

    private boolean wireless;

    public VCIDevice() {
    }

    public VCIDevice(String serialNo, String pName, String ipAddress, boolean preferred, boolean bridge,
            boolean wireless) {
        this.serialNo = serialNo;
        this.pName = pName;
        this.ipAddress = ipAddress;
        this.preferred = preferred;
        this.bridge = bridge;
        this.wireless = wireless;
    }

    public VCIDevice(String uniqueId, String name) {
        this.uniqueId = uniqueId;
        this.name = name;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getserialNo() {
        return serialNo;
    }

    public void setserialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getpName() {
        return pName;
    }

    public void setpName(String pName) {
        this.pName = pName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public boolean isPreferred() {
        return preferred;
    }

    public void setPreferred(boolean preferred) {
        this.preferred = preferred;
    }

    public boolean isBridge() {
        return bridge;
    }

    public boolean isWireless() {
        return wireless;
    }

    /** Two devices are the same device when their unique ids match. */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof VCIDevice && Objects.equals(uniqueId, ((VCIDevice) obj).uniqueId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(uniqueId);
    }

    @Override
    public String toString() {
        return uniqueId;
    }
}
