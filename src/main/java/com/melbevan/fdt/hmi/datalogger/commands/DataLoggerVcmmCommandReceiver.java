package com.melbevan.fdt.hmi.datalogger.commands;

/**
 * The receiver for the vcmmUploadCommand. The DataLoggerTestManager will implement it to start a vcmm upload
 */
public interface DataLoggerVcmmCommandReceiver
{
    /**
     * Implementation should start an upload using the given in the given file path
     *
     * @param uploadPath the path to the vcmm upload template file to be used for the upload
     */
    void startVcmmUpload(String uploadPath);
}
