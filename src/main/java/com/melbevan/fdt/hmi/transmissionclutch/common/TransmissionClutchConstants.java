/*
 * Holds vehicle-line code strings as public static constants, one per line code; nothing in this
 * class reads them.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common;

public class TransmissionClutchConstants {
	public static final String VEHICLELINE_VLFG = "VLFG";
	public static final String VEHICLELINE_VLRD = "VLRD";
	public static final String VEHICLELINE_VLTW = "VLTW";
	public static final String VEHICLELINE_VLFD = "VLFD";
	public static final String VEHICLELINE_VLZG = "VLZG";
	public static final String VEHICLELINE_VLG1 = "VLG1";
	public static final String VEHICLELINE_VLTV = "VLTV";
}
