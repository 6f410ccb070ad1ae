package com.melbevan.fdt.hmi.host.moduletoolbox;

/**
 * Listener Interface for Tool Downloads.
 */
public interface ToolDownloaderListener {
    /**
     * Tool Download Started.
     *
     * @param event the tool management event.
     */
    void toolDownloadStarted(ToolManagementEvent event);

    /**
     * Tool Download Completed with Success or Failure.
     *
     * @param event the tool management event.
     * @param success true if success
     */
    void toolDownloadCompleted(ToolManagementEvent event, boolean success);
}
