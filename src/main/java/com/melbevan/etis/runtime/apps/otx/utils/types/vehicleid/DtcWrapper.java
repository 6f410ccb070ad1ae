package com.melbevan.etis.runtime.apps.otx.utils.types.vehicleid;

import com.melbevan.etis.vehicle.beans.evis.DTC;

/**
 * A diagnostic trouble code as an OTX value.
 */
public class DtcWrapper {

    private final DTC dtc;

    public DtcWrapper(DTC dtc) {
        this.dtc = dtc;
    }

    public DTC getDtc() {
        return dtc;
    }
}
