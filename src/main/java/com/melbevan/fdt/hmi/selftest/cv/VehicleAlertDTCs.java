/*
 * Holds a DTC alert payload: the dtcs list plus odometer, latitude and longitude as ints. Only the
 * list is exposed.
 */
package com.melbevan.fdt.hmi.selftest.cv;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class VehicleAlertDTCs {

    @JsonProperty ("dtcs")
    private List <DtcModuleInfo> dtcModuleInfo;

    @JsonProperty ("odometer")
    private int odometer;

    @JsonProperty ("latitude")
    private int latitude;

    @JsonProperty ("longitude")
    private int longitude;

	/**
	 * @return the moduleDtcInfo
	 */
	public List<DtcModuleInfo> getDtcModuleInfo () {
		// Returns the stored list itself, or null if dtcs was absent.
		return dtcModuleInfo;
	}

}
