package com.melbevan.fdt.application.cfr.upload;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * File and byte helpers of the CFR upload: the recorded .dat files downloaded into the CFR data
 * directory, the .crec recordings converted from them, and the byte order of grouped DID data.
 */
public class CFRUploadImplHelper {

    private static final Logger LOG = LoggerFactory.getLogger(CFRUploadImplHelper.class);

    private static final String DAT_FILE_EXT = ".dat";
    private static final String CREC_FILE_EXT = ".crec";

    /**
     * @return the .dat recordings in the directory; empty when there are none or the directory is missing
     */
    public static File[] getCFRRecordingDatFiles(String cfrDataDirectory) {
        return listFiles(cfrDataDirectory, DAT_FILE_EXT);
    }

    /**
     * @return the .crec recordings in the directory; empty when there are none or the directory is missing
     */
    public static File[] getCRECFiles(String cfrDataDirectory) {
        return listFiles(cfrDataDirectory, CREC_FILE_EXT);
    }

    private static File[] listFiles(String directory, String extension) {
        File[] files = new File(directory).listFiles((dir, name) -> name.endsWith(extension));
        return files == null ? new File[0] : files;
    }

    /**
     * Reverses the bytes in place.
     */
    public static void reverse(byte[] data) {
        for (int i = 0, j = data.length - 1; i < j; i++, j--) {
            byte b = data[i];
            data[i] = data[j];
            data[j] = b;
        }
    }

    /**
     * Waits the given time; an interrupt ends the wait early and is only logged.
     */
    public void delayProcess(int delayMilliSec) {
        try {
            Thread.sleep(delayMilliSec);
        } catch (InterruptedException e) {
            LOG.error(e.getMessage(), e);
        }
    }
}
