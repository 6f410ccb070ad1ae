package com.melbevan.etis.vehicle.beans.evis;

/**
 * OBD data reported for a vehicle.
 */
public class OBDList {
}
