/*
 * Checked exception with no message or fields of its own.
 */
package com.melbevan.fdt.hmi.datalogger.measurementmoduledata;

public class MmDataParserAbortedException extends Exception {
    private static final long serialVersionUID = 1L;
}
