package com.melbevan.otx.services.application.download;

/**
 * Told how the download of an application goes.
 */
public interface ApplicationDownloadListener {

    /**
     * @param status the download's state, such as the time it still needs
     */
    void setDownloadStatus(String status);
}
