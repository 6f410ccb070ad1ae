package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * A command used to initialize and start vcmmUploading to a vcmm device
 */
public class DataLoggerVcmmUploadCommand extends AbstractCommand<DataLoggerVcmmCommandReceiver, Void, RuntimeException>
{
    /**
     * Set once in the constructor and passed unchanged; a null path is not checked here and
     * reaches startVcmmUpload as null.
     */
    private String uploadPath = null;

    /**
     * Creates a new DataLoggerVcmmUploadCommand
     *
     * @param uploadPath the path to the vcmm file to be uploaded with this command
     */
    public DataLoggerVcmmUploadCommand(String uploadPath)
    {
        this.uploadPath = uploadPath;
    }

    /**
     * After this command has been created this method can be called to give it to the vcmmCommandReceiver to start the vcmm upload process using the
     * specified path
     *
     * @param vcmmCommandReciever the command receiver that will receive this command
     */
    @Override
    public Void execute(DataLoggerVcmmCommandReceiver vcmmCommandReciever)
    {
        // Returns null; whether the upload started is not reported back through this command.
        vcmmCommandReciever.startVcmmUpload(uploadPath);
        return null;
    }
}
