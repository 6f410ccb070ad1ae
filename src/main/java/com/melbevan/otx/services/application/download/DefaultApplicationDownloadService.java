/*
 * Downloads applications through the resource service and counts each one as present when its file
 * exists in the data/rnd cache under the installation directory. An abort is a mark in a shared
 * set of procedure uids, and a download checks for it after its request returns. Updating deletes
 * the cached file and downloads again. The favourites run fetches each missing vehicle application
 * that is a favourite or, in full download mode, every missing one.
 */
package com.melbevan.otx.services.application.download;

import com.melbevan.otx.resource.ResourceService;
import com.melbevan.otx.resource.data.ResourceKey;
import com.melbevan.otx.resource.exception.ResourceException;
import com.melbevan.otx.services.application.ApplicationDownloadAbortedException;
import com.melbevan.otx.services.application.ApplicationServiceException;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.ApplicationInfo;
import com.melbevan.otx.services.manager.ServiceManagerFactory;
import com.melbevan.otx.services.manager.exception.ServiceManagerNotFoundException;
import com.melbevan.otx.services.manager.exception.ServiceNotAvailableException;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.user.UserService;
import com.melbevan.otx.services.user.config.ToolboxPreferences;
import com.melbevan.otx.services.vehicle.VehicleService;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Downloads applications through the {@link ResourceService}, whose cache holds each one in
 * data/rnd/TYPE/uid below the installation directory.
 */
public class DefaultApplicationDownloadService implements ApplicationDownloadService {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultApplicationDownloadService.class);

    private final ResourceService resourceService;

    private final UserService userService;

    /** Applications whose download the user aborted and that were not asked for again since. */
    private final Set<String> aborted = ConcurrentHashMap.newKeySet();

    /**
     * Volatile so that a mode set from one thread is seen by a favourites run on another.
     */
    private volatile boolean fullDownloadMode;

    public DefaultApplicationDownloadService(ResourceService resourceService, UserService userService) {
        this.resourceService = resourceService;
        this.userService = userService;
    }

    @Override
    public void downloadApplication(Application application, ApplicationDownloadListener listener)
            throws ApplicationServiceException {
        // Clears any mark left from earlier, so only an abort issued while this request runs
        // counts.
        aborted.remove(application.getProcUid());
        long start = System.currentTimeMillis();
        try {
            // Blocks until the resource service returns; an abort does not stop the request but is
            // only checked afterwards.
            resourceService.requestResource(key(application));
        } catch (ResourceException e) {
            throw new ApplicationServiceException("Download of " + application.getProcUid() + " failed", e);
        }
        if (aborted.remove(application.getProcUid())) {
            throw new ApplicationDownloadAbortedException("Download of " + application.getProcUid() + " aborted");
        }
        if (listener != null) {
            // Reports the whole seconds elapsed since the request began; for example, 2,750 ms
            // gives 2750 / 1000 = 2, sent as "2".
            listener.setDownloadStatus(String.valueOf((System.currentTimeMillis() - start) / 1000));
        }
        LOG.info("Application {} downloaded", application.getProcUid());
    }

    @Override
    public void updateApplication(Application application) throws ApplicationServiceException {
        File cached = cacheFile(application);
        // A missing file is simply downloaded, but a file that exists and cannot be deleted stops
        // the update before any download.
        if (cached.exists() && !cached.delete()) {
            throw new ApplicationServiceException("Unable to replace " + cached);
        }
        downloadApplication(application, null);
    }

    @Override
    public void abortApplicationDownload(Application application) {
        // This only marks the uid. A running download notices the mark when its request returns,
        // and a mark set while nothing runs is cleared when the next download starts.
        aborted.add(application.getProcUid());
    }

    @Override
    public boolean verifyApplicationAvailability(Application application) {
        // Uses isFile, so a directory at the cache path counts as not downloaded; the path needs a
        // non-null resource type and resource uid.
        return cacheFile(application).isFile();
    }

    @Override
    public ApplicationInfo getApplicationInfo(Application application) {
        return new ApplicationInfo(application.getProcUid(), application.getTitle(), application.getResourceUid(),
                verifyApplicationAvailability(application));
    }

    @Override
    public boolean isFullDownloadMode() {
        return fullDownloadMode;
    }

    @Override
    public void setFullDownloadMode(boolean fullDownloadMode) {
        this.fullDownloadMode = fullDownloadMode;
    }

    @Override
    public void startDownloadingFavoriteApplications() throws ApplicationServiceException {
        // Null preferences mean there are no favourites, so only full download mode then downloads
        // anything.
        ToolboxPreferences preferences = userService.getUserPreferences().getToolboxPreferences();
        Map<String, Application> applications;
        try {
            // A missing service manager or an unavailable vehicle service is rethrown as an
            // ApplicationServiceException.
            applications = ServiceManagerFactory.getInstance().getServiceManager().getService(VehicleService.class)
                    .getVehicleData().getApplicationsMap();
        } catch (ServiceManagerNotFoundException | ServiceNotAvailableException e) {
            throw new ApplicationServiceException("No vehicle service to list the vehicle's applications", e);
        }
        for (Map.Entry<String, Application> entry : applications.entrySet()) {
            boolean favorite = preferences != null && preferences.getFavorites().contains(entry.getKey());
            // Cached applications are skipped; for example, with full mode off, a favourite
            // already present is left alone while a missing favourite is downloaded.
            if ((fullDownloadMode || favorite) && !verifyApplicationAvailability(entry.getValue())) {
                // Downloads run one after another, and the first failure or abort propagates and
                // leaves the remaining applications undone.
                downloadApplication(entry.getValue(), null);
            }
        }
    }

    private static ResourceKey key(Application application) {
        return new ResourceKey(application.getResourceType(), application.getResourceUid());
    }

    private static File cacheFile(Application application) {
        // The property call passes "." as its fallback; for example, install dir "/opt/x", type
        // OTX_APP and uid "u1" give /opt/x/data/rnd/OTX_APP/u1.
        File cache = new File(new File(SystemProperties.getProperty(SystemPropertyType.INSTALLATION_DIRECTORY, "."),
                "data"), "rnd");
        return new File(new File(cache, application.getResourceType().name()), application.getResourceUid());
    }
}
