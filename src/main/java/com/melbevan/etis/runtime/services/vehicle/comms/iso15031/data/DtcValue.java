package com.melbevan.etis.runtime.services.vehicle.comms.iso15031.data;

/**
 * One emission-related DTC of an OBD answer: its two bytes, for example 0x0300 for P0300.
 */
public class DtcValue {

    private final int dtc;

    public DtcValue(final int dtc) {
        this.dtc = dtc;
    }

    public int getDtc() {
        return dtc;
    }

    /** @return the DTC as shown, for example P0300 */
    @Override
    public String toString() {
        return "PCBU".charAt(dtc >> 14) + String.format("%04X", dtc & 0x3FFF);
    }
}
