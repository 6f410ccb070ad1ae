package com.melbevan.otx.services.application.download;

import com.melbevan.otx.services.application.ApplicationServiceException;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.ApplicationInfo;

/**
 * Downloads applications into the resource cache ahead of their use: the receiver of the
 * application download commands.
 */
public interface ApplicationDownloadService {

    /**
     * @param listener told how the download goes; may be null
     * @throws com.melbevan.otx.services.application.ApplicationDownloadAbortedException when the
     *         download was aborted
     */
    void downloadApplication(Application application, ApplicationDownloadListener listener)
            throws ApplicationServiceException;

    /** Downloads the application again, replacing the cached one. */
    void updateApplication(Application application) throws ApplicationServiceException;

    void abortApplicationDownload(Application application);

    boolean verifyApplicationAvailability(Application application);

    ApplicationInfo getApplicationInfo(Application application);

    boolean isFullDownloadMode();

    /** In full download mode every application of the vehicle is downloaded, not only favourites. */
    void setFullDownloadMode(boolean fullDownloadMode);

    /** Downloads the applications of the current vehicle that the user has among the favourites. */
    void startDownloadingFavoriteApplications() throws ApplicationServiceException;
}
