package com.melbevan.fdt.services.deviceselection.vcmm;

/**
 * PvtOperations passes false and repeats the VCMM check whenever this returns true.
 */
public interface DeviceErrorPopup {

    /**
     * Display a popup warning message if VCMM is not connected.
     * @return returns true if retry required otherwise return false
     */
    public boolean showPopup(boolean showProbePopup);

}
