/*
 * Drives a CsvExporter with a limit of two rows per file through three writes and a close, then
 * reads both resulting files back from a temporary folder as UTF-8 lines and compares them in
 * full, header included. The exporter's file index is checked last.
 */
package com.melbevan.fdt.hmi.datalogger.measurementmoduledata.csvexport;

import static org.junit.Assert.assertEquals;

import com.melbevan.fdt.hmi.core.variables.FloatVariable;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * CSV export of recorded samples: one row per sample under a header, continued in a new file once
 * a file holds its maximum number of rows.
 */
public class CsvExporterTest {

    /**
     * TemporaryFolder gives the test a fresh empty directory and deletes it afterwards, so the
     * exact names probe_0000.csv and probe_0001.csv cannot meet leftovers.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void exportsSamplesAndRollsOverToTheNextFile() throws Exception {
        // The last argument is the row limit. With 2, the first two writes fill probe_0000.csv and
        // the third opens probe_0001.csv, which is why the file index is expected to end at 1.
        CsvExporter exporter = new CsvExporter(folder.getRoot(), "probe", ".csv", 2);
        exporter.write(1000.0, new FloatVariable(12.5));
        exporter.write(2000.25, new FloatVariable(13.0));
        exporter.write(3000.0, new FloatVariable(-1.75));
        exporter.close();

        // Timestamps are expected with three decimals and values with six. For example, 2000.25
        // becomes 2000.250 and 12.5 becomes 12.500000, and each file starts with its own header.
        assertEquals(Arrays.asList("Timestamp (micro-seconds), Value", "1000.000, 12.500000", "2000.250, 13.000000"),
                lines(new File(folder.getRoot(), "probe_0000.csv")));
        assertEquals(Arrays.asList("Timestamp (micro-seconds), Value", "3000.000, -1.750000"),
                lines(new File(folder.getRoot(), "probe_0001.csv")));
        assertEquals(1, exporter.getFileIndex());
    }

    private static java.util.List<String> lines(File file) throws Exception {
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }
}
