package com.melbevan.fdt.hmi.host;

/**
 * Interface defining methods that the application UI object must provide to be able to handle receiving command objects.
 */
public interface CFRConfigurationFileCheckCommandReceiver {
    /**
     * Called with the selection text held by the command. The boolean is returned to the command's
     * caller.
     */
    boolean cfrRecordingFileSlectedConfiguration(String selection);
}
