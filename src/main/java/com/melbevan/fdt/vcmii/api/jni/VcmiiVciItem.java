/*
 * Holds one VCI module's state, name, serial number, interface and module type, set together by
 * setData from 32-bit values passed in as longs.
 */
package com.melbevan.fdt.vcmii.api.jni;

import com.melbevan.fdt.services.vcmii.VciItem;
import com.melbevan.fdt.services.vcmii.core.ModuleState;

public class VcmiiVciItem implements VciItem {

    /**
     * These defaults are what the getters return until setData runs.
     */
    private ModuleState eState = ModuleState.UNDETERMINED;
    private String name = "";
    private long serialNumber = 0;
    private long iface = 0;
    private long moduleType = 0;

    public void setData(long eState, String name, long serialNumber, long iface, long moduleType) {
        // Only the low 32 bits are used to look up the state.
        this.eState = ModuleState.lookup((int) (0xFFFffffFL & eState));
        this.name = name;
        // The mask keeps the low 32 bits, then the int cast sign-extends into the long field. For
        // example, 0xFFFFFFFF is stored as -1, not 4294967295.
        this.serialNumber = (int) (0xffffFFFFL & serialNumber);
        this.iface = (int) (0xffffFFFFL & iface);
        this.moduleType = (int) (0xffffFFFFL & moduleType);
    }

    @Override
    public ModuleState getModuleState() {
        return eState;
    }

    public String getModuleName() {
        return name;
    }

    @Override
    public long getSerialNumber() {
        return serialNumber;
    }

    @Override
    public long getVciInterface() {
        return iface;
    }

    @Override
    public long getModuleType() {
        return moduleType;
    }
}
