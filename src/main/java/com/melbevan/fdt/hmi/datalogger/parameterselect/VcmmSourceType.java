package com.melbevan.fdt.hmi.datalogger.parameterselect;

/***
 * This enum class containing types from. VCMM Table
 */

public enum VcmmSourceType {
    /**
     * Source types listed in the VCMM table.
     */
    PVT, DC_VOLTAGE, CURRENT
}
