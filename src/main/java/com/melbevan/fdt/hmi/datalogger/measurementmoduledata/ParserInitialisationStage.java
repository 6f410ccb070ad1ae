/*
 * Stages passed to the listener's initialisation-stage callback, mostly as started and completed
 * pairs. ordinal() and compareTo follow the order declared here, so reordering the constants
 * changes them.
 */
package com.melbevan.fdt.hmi.datalogger.measurementmoduledata;

public enum ParserInitialisationStage {
    PARSER_INITIALSATION_STARTED,
    WAITING_FOR_UPLOAD,
    UPLOAD_COMPLETED,
    PARSING_HEADER_INFO_STARTED,
    PARSING_HEADER_INFO_COMPLETED,
    POPULATING_HIGH_RES_TIMESTAMPS_STARTED,
    POPULATING_HIGH_RES_TIMESTAMPS_COMPLETED,
    MERGING_TIMESTAMPS_STARTED,
    MERGING_TIMESTAMPS_COMPLETED,
    TEXT_DUMP_OF_DATA_STARTED,
    TEXT_DUMP_OF_DATA_COMPLETED,
    PARSER_INITIALSATION_COMPLETED
}
