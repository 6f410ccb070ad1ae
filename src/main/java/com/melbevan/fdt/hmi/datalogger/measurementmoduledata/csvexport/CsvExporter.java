package com.melbevan.fdt.hmi.datalogger.measurementmoduledata.csvexport;

import com.melbevan.fdt.hmi.core.variables.FloatVariable;
import com.melbevan.fdt.hmi.core.variables.StateVariable;
import com.melbevan.fdt.hmi.core.variables.Variable;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to handle exporting CSV files.
 */
public class CsvExporter {
    /** The logger. */
    private static final Logger LOG = LoggerFactory.getLogger(CsvExporter.class);

    /** The CSV output folder. */
    private File csvOutputDir;

    /** The current print writer. */
    private PrintWriter printWriter = null;

    /** The CSV output file name prefix. */
    private String fileNamePrefix;
    /** The CSV output file extension. */
    private String fileNameExt;

    /** The current file index. */
    private int fileIndex = 0;
    /** Current entry count. */
    private int entryCount = 0;

    /** The maximum entries per file. */
    private int maxNumEntriesPerFile;
    
    /** Whether ASCII values with pico-second time stamps are being written. */
    private boolean writeASCII = false;

    /**
     * Constructs a CSV exporter.
     * 
     * @param csvOutputDir The CSV output folder for the exported files.
     * @param fileNamePrefix The CSV output file name prefix.
     * @param fileNameExt The CSV output file extension.
     * @param maxNumEntriesPerFile The max number of entries for each csv file.
     */
    public CsvExporter(File csvOutputDir, String fileNamePrefix, String fileNameExt,
            int maxNumEntriesPerFile) {
        this.csvOutputDir = csvOutputDir;

        this.fileNamePrefix = fileNamePrefix;
        this.fileNameExt = fileNameExt;

        this.maxNumEntriesPerFile = maxNumEntriesPerFile;
    }

    /**
     * Writes the CSV file header.
     */
    private void writeHeader() {
    	// The header is chosen once per file, at open time. writeASCIIValue sets the flag before
    	// opening, so its files get the pico-second header. The flag is never cleared, so later
    	// files do as well.
    	if(writeASCII) {
    		 printWriter.printf(Locale.US, "Timestamp (pico-seconds), Value%n");
    	} else {
    		 printWriter.printf(Locale.US, "Timestamp (micro-seconds), Value%n");
    	}      
    }

    /**
     * Write the CSV file for the current measurement module data.
     * @param timeStamp The time stamp for the data
     * @param hmiVariable The variable for the CSV exporter to handle
     */
    public void write(double timeStamp, Variable hmiVariable) {
    	
        // If opening fails, printWriter stays null and the value is silently skipped. The next
        // call tries to open again.
        if (printWriter == null) {
            try {
                open();
            } catch (IOException e) {
                LOG.error("Could not open CSV file!", e);
            }
        }

        // Rotation is checked before writing. With a limit of 1000, the 1001st entry goes to file
        // index 1. A limit of 0 or less rotates on every write, giving one entry per file.
        if (entryCount >= maxNumEntriesPerFile) {
            openNextFile();
        }

        if (printWriter != null) {
            // Variable types other than float and state are written as 0.
            double value = 0;
            if (hmiVariable instanceof FloatVariable) {
                FloatVariable floatVariable = (FloatVariable)hmiVariable;
                value = floatVariable.getValue();
            } else if (hmiVariable instanceof StateVariable) {
                StateVariable stateVar = (StateVariable)hmiVariable;
                value = stateVar.getValue();
            }

            // The time stamp is written with three decimals and the value with six, always using a
            // '.' decimal separator.
            printWriter.printf(Locale.US, "%.3f, %f%n", timeStamp, value);

            entryCount++;
        }
    }
    
    /**
     * Writes an ASCII value with its time stamp to the CSV file.
     * @param timeStamp The time stamp in pico-seconds
     * @param asciiValue The ASCII value to write
     */
    public void writeASCIIValue(long timeStamp, int asciiValue) {
    	writeASCII = true;
  	   	if (printWriter == null) {
          try {
              open();
          } catch (IOException e) {
              LOG.error("Could not open CSV file!", e);
          }
      }

      if (entryCount >= maxNumEntriesPerFile) {
          openNextFile();
      }

      if (printWriter != null) {          
          // Both values are written as plain integers with no scaling.
          printWriter.printf(Locale.US, "%d, %d%n", timeStamp, asciiValue);
          
          if(timeStamp == 600000000) {
        	  LOG.info("EXTRA VALUE  :: "+timeStamp);
          }

          entryCount++;
      }
    }

    /**
     * Open the CSV file for processing.
     * 
     * @throws IOException If the CSV file could not be opened
     */
    private void open() throws IOException {
        // Creating the PrintWriter truncates any existing file with the same name.
        if (printWriter == null) {
            File csvOutputFile = getCurrentCsvFile();

            // TODO: Should we allow over write?
            printWriter = new PrintWriter(csvOutputFile, "UTF-8");

            // Write the CSV header
            writeHeader();
        }
    }

    /**
     * Opens the next CSV file for processing.
     */
    private void openNextFile() {
        try {
            // The counter is reset first, so it starts at zero even if opening the next file
            // fails.
            entryCount = 0;

            close();

            fileIndex++;

            // fileIndex was already advanced, so a failed open leaves the exporter on the new
            // index with no writer. The next write retries that same file.
            open();
        } catch (IOException e) {
            LOG.error("Could not open CSV file!", e);
        }
    }

    /**
     * Gets the current CSV file.
     * 
     * @return The CSV file
     */
    public File getCurrentCsvFile() {
        // For prefix "log", index 3 and extension ".csv" this gives "log_0003.csv". Indexes above
        // 9999 widen to five digits.
        String csvOutputFileName = String.format("%s_%04d%s", fileNamePrefix, fileIndex, fileNameExt);
        return new File(csvOutputDir, csvOutputFileName);
    }

    /**
     * Get the current file index.
     * 
     * @return The file index
     */
    public int getFileIndex() {
        return fileIndex;
    }

    /**
     * Closes the CSV export.
     */
    public void close() {
        if (printWriter != null) {
            printWriter.close();
            // Clearing the field lets a later write reopen the file for the current index.
            printWriter = null;
        }
    }
}
