/*
 * Holds one vehicle alert entry from JSON: event and arrival time strings, plus a nested
 * VehicleAlertVHAs object and a nested VehicleAlertDTCs object, each read from its own key.
 */
package com.melbevan.fdt.hmi.selftest.cv;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VehicleAlertList {

    @JsonProperty ("eventTime")
    private String eventTime;
    
    @JsonProperty ("arrivalTime")
    private String arrivalTime;
    
    @JsonProperty ("vehicleAlertVHAs")
    private VehicleAlertVHAs vehicleAlertVHAs;
    
    @JsonProperty ("vehicleAlertDTCs")
    private VehicleAlertDTCs vehicleAlertDTCs;
    
	/**
	 * @return the eventTime
	 */
	public String getEventTime () {
		return eventTime;
	}
	
	/**
	 * @return the arrivalTime
	 */
	public String getArrivalTime () {
		return arrivalTime;
	}
    
	/**
	 * @return the vha alert
	 */
	public VehicleAlertVHAs getVehicleAlertVHAs () {
		return vehicleAlertVHAs;
	}
	
	/**
	 * @return the dtc alert
	 */
	public VehicleAlertDTCs getvehicleAlertDTCs () {
		// Null when the vehicleAlertDTCs key is missing. This getter's name starts with a
		// lowercase v.
		return vehicleAlertDTCs;
	}

}
