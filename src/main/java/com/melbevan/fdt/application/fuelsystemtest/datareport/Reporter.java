package com.melbevan.fdt.application.fuelsystemtest.datareport;

import java.util.List;
import java.util.Map;

/**
 * Public interface to access Rif Reporter. Implementing classes may expect a specific format of a String used as a concept,
 * as well as the objects which are added to report. For instance, RifDataReporterImpl
 * uses the String concept as a column key and collects the passed objects as the values of that column.
 *
 */
public interface Reporter {
    /**
     * This method reports an Object under given concept stored as a String.
     * @param concept The object concept as a String
     * @param value The object to be added to concept
     */
    void report(String concept, Object value);

    /**
     * This method serves to set the custom header or information on the top of the report.
     *
     * @param header The information which is set as a header
     */
    void setHeader(String header);

    /**
     * @return The current map collecting the contents of the report. It returns the reference, 
     * so in case of modification the original collection is modified.
     *
     */
    Map<String, List<Object>> getReport();

    /**
     * @return The current header as a String. Null is returned in case the header was not set.
     */
    String getHeader();

    /**
     * This method clears/deletes whole report collection. The header is not changed.
     */
    void flush();
}
