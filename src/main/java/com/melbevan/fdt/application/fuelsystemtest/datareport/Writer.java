package com.melbevan.fdt.application.fuelsystemtest.datareport;

/**
 * Public interface for the different IO ways
 * to save and store Reporter data. For instance, RifDataWriterImpl writes it to a txt file.
 */
public interface Writer {
    /**
     * Performs writing the content of the given reporter
     * @param reporter Gathered data
     */
    void write(Reporter reporter);
}
