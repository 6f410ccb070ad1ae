/*
 * Writes a Reporter's optional header and its columns as comma-separated text into a new file in
 * the installation data directory. write chooses the file with retrieveFilenamePath, then writes
 * the text built by getContent: first the column names, then one row per index until the shortest
 * column runs out.
 */
package com.melbevan.fdt.application.fuelsystemtest.datareport;

import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.otx.services.vehicle.VehicleData;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This implementation writes the data saved in corresponding RifDataReporterImpl object
 * to txt file. For more info see RifDataReporterImpl description.
 *
 */
public class RifDataWriterImpl implements Writer {
    private static final transient Logger LOG = LoggerFactory.getLogger(RifDataWriterImpl.class);
    private static final String SEPARATOR = ",";
    /**
     * Null until the first write; after that, the current vehicle's VIN is kept and reused for
     * every later file name from this instance.
     */
    private String vin;
    
    @Override
    public void write(Reporter reporter) {
        File file = retrieveFilenamePath();
        // An IOException is logged and not rethrown, so callers get no sign that writing failed.
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(file.toPath()), "UTF-8"))) {
            if (reporter.getHeader() != null) {
                writer.write(reporter.getHeader());
                writer.newLine();
            }
            writer.write(getContent(reporter));
            writer.close();
        } catch (IOException e) {
            LOG.error("writeRawdataToFile failed", e);
        }
    }

    private String getContent(Reporter reporter) {
        StringBuilder sb = new StringBuilder();
        // The header names come from keySet and the rows from entrySet of the same unchanged map,
        // which iterate in the same order, so each value lines up under its column name.
        Map<String, List<Object>> collectedRifData = reporter.getReport();
        Set<String> columnNames = collectedRifData.keySet();
        for (String columnName : columnNames) {
            sb.append(columnName).append(SEPARATOR);
        }
        sb.append("\n");
        if (columnNames.isEmpty()) {
            return sb.toString();
        }
        
        // Example with A=[1,2] and B=[3]: the names line is A,B, and row 0 gives 1,3. Row 1 stops
        // at B, drops its partial line, and still appends an empty line.
        boolean areRowsLeftToWrite = true;
        int row = 0;
        while (areRowsLeftToWrite) {
            StringBuilder line = new StringBuilder();
            for (Map.Entry<String, List<Object>> e : collectedRifData.entrySet()) {
                List<Object> currentValue = e.getValue();
                if (row >= currentValue.size()) {
                    areRowsLeftToWrite = false;
                    break;
                }
                line.append(currentValue.get(row).toString()).append(SEPARATOR);
            }
            if (areRowsLeftToWrite) {
                sb.append(line);
            }
            sb.append("\n");
            row++;
        }
        return sb.toString();
    }

    private File retrieveFilenamePath() {
        if (vin == null) {
            VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
            vin = vehicleData.getVehicle().getVin().getVin();
        }

        int version = 0;
        File dataDir = Installation.getDataDirectory();
        String date = new SimpleDateFormat("MMddyyyy").format(Calendar.getInstance().getTime());
        String fileName = "PFST_RIF" + vin + "_" + date + "_" + version;
        File file = new File(dataDir, fileName + ".txt");
        // The version starts at 0 and rises until the name is unused, so with _0 and _1 present
        // the file ends in _2.txt. The date part is month, day and four-digit year.
        while (file.exists()) {
            version++;
            fileName = "PFST_RIF" + vin + "_" + date + "_" + version;
            file = new File(dataDir, fileName + ".txt");
        }
        return file;
    }
}
