package com.melbevan.etis.runtime.services.vehicle.comms.gds.data;

/**
 * A GDS DTC (two bytes) with its status byte, as ReadDTCByStatus reports it.
 */
public class DtcAndStatus {

    private final int dtc;

    private final int status;

    public DtcAndStatus(int dtc, int status) {
        this.dtc = dtc;
        this.status = status;
    }

    public int getDtc() {
        return dtc;
    }

    public int getStatus() {
        return status;
    }
}
