package com.melbevan.etis.vehicle.beans.evis;

/**
 * Generic vehicle data items reported for a vehicle.
 */
public class GenericDataList {
}
