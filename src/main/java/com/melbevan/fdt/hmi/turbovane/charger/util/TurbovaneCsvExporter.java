/*
 * Appends rows of a timestamp and two float values to a single CSV file, opening it on the first
 * write. The PrintWriter is the shared state: write opens it when null, and close releases it and
 * resets it to null. A write after close therefore reopens and rewrites the same file, header
 * first.
 */
package com.melbevan.fdt.hmi.turbovane.charger.util;

import com.melbevan.fdt.hmi.core.variables.FloatVariable;
import com.melbevan.fdt.hmi.core.variables.Variable;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes timestamped command and position values to a CSV file.
 */
public class TurbovaneCsvExporter {
   // SLF4J logger    
    private static final Logger LOG = LoggerFactory.getLogger(TurbovaneCsvExporter.class);    
    private File csvOutputDir;
    private String fileNamePrefix;
    private String fileNameExt;
    private PrintWriter printWriter = null;
    private int fileIndex = 0;
    private int entryCount = 0;
    private boolean writeASCII = false;
    private List<String> headerParams;
    
    public TurbovaneCsvExporter(File csvOutputDir, String fileNamePrefix, 
                    String fileNameExt, List<String> headerParams) {
        this.csvOutputDir = csvOutputDir;
        this.fileNamePrefix = fileNamePrefix;
        this.fileNameExt = fileNameExt;
        this.headerParams = headerParams;
    }

    private void writeHeader() {
        // A null or empty header list means the file starts directly with data rows.
        if((headerParams != null) && (!headerParams.isEmpty())) {     
            StringBuilder fomattedString = new StringBuilder();
            for (int i = 0; i < headerParams.size(); i++) {
                fomattedString.append(headerParams.get(i));
                // A comma goes only between names, so ["t","cmd","pos"] gives "t,cmd,pos".
                if (i != headerParams.size() - 1) {
                    fomattedString.append(",");
                }
            }
            printWriter.printf(Locale.US, "%s%n", fomattedString.toString());
        }
    }

    public void write(double timeStamp, Variable cmdVariable, Variable posVariable) {
        if (printWriter == null) {
            try {
                open();
            } catch (IOException e) {
                // A failed open is only logged, so that row is dropped and the next write tries to
                // open again.
                LOG.error("Could not open CSV file!", e);
            }
        }
        if (printWriter != null) {
            // Both casts throw ClassCastException unless the variables are FloatVariable
            // instances.
            FloatVariable cmdfloatVariable = (FloatVariable) cmdVariable;
            double cmdValue = cmdfloatVariable.getValue();     
            FloatVariable posfloatVariable = (FloatVariable) posVariable;
            double posValue = posfloatVariable.getValue();     

            // Locale.US keeps '.' as the decimal mark so commas only split fields; a timestamp of
            // 1.23456 prints as "1.235".
            printWriter.printf(Locale.US, "%.3f, %f, %f%n", 
               timeStamp, cmdValue, posValue);            
        }
    }

    private void open() throws IOException {
        if (printWriter == null) {
            File csvOutputFile = getCurrentCsvFile();
            // This constructor creates the file or truncates an existing one.
            printWriter = new PrintWriter(csvOutputFile, "UTF-8");
            
            writeHeader();
        }
    }

    public File getCurrentCsvFile() {
    	// Prefix and extension are joined as is, so the extension needs its own dot: "log" +
    	// ".csv" gives "log.csv".
    	String csvOutputFileName = String.format("%s%s", fileNamePrefix, fileNameExt);
        return new File(csvOutputDir, csvOutputFileName);
    }

    public void close() {
        if (printWriter != null) {
            printWriter.close();
            printWriter = null;
        }
    }
}
