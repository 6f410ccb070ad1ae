package com.melbevan.fdt.application.fuelsystemtest.datareport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This implementation is dedicated for SAE parameters. The reported
 * data may be exported to file using the appropriate writer.
 *
 * This implementation collects multiple given SAE parameters (PIDs) and for each given SAE PID it creates
 * a column which is a part of more complex table.
 * The given PID as a parameter of on a method "report" is used as a key for a map,
 * while the given value (associated to given PID) is added to a map column value.
 * Such columns are independent each to other.
 *
 */
public class RifDataReporterImpl implements Reporter {
    private String header;
    /**
     * Keyed by concept; each list holds that concept's values in call order. HashMap gives no
     * fixed column order.
     */
    private Map<String, List<Object>> report = new HashMap<>();
    
    /**
     * The first value for a concept creates its column; later values are appended, duplicates
     * included.
     */
    @Override
    public void report(String concept, Object value) {
        if (report.containsKey(concept)) {
            List<Object> column = report.get(concept);
            column.add(value);
        } else {
            List<Object> newColumn = new ArrayList<>();
            newColumn.add(value);
            report.put(concept, newColumn);
        }
    }

    @Override
    public void setHeader(String header) {
        this.header = header;
    }
    
    @Override
    public Map<String, List<Object>> getReport() {
        return report;
    }

    @Override
    public String getHeader() {
        return header;
    }

    /**
     * Empties all columns but keeps the header.
     */
    @Override
    public void flush() {
        report.clear();
    }
}
