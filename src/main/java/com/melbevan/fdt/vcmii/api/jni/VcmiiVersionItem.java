/*
 * Holds one software component's name, version and date, set by setData. Until then the name is
 * empty and both numbers are zero.
 */
package com.melbevan.fdt.vcmii.api.jni;

import com.melbevan.fdt.services.vcmii.VersionItem;

public class VcmiiVersionItem implements VersionItem {

    private String name = "";
    private long version = 0;
    private long date = 0;

    public void setData(String name, long version, long date) {
        this.name = name;
        // Both masks keep only the low 32 bits, so a sign-extended input of -1 is stored as
        // 4294967295.
        this.version = (0xFFFFFFFFL & version);
        this.date = (0x00000000FFFFFFFFL & date);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getVersion() {
        return version;
    }

    public long getDate() {
        return date;
    }
}
