/*
 * Supplies the version string that the matching command returns when executed.
 */
package com.melbevan.fdt.hmi.host.commands;

public interface GetMeasurementLibraryVersionCommandReceiver {

	String getMeasurementLibraryVersion();
}
