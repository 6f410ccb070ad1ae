package com.melbevan.otx.services.application.manifest;

import java.net.URI;

import com.melbevan.otx.services.application.manifest.model.ApplicationManifest;
import com.melbevan.otx.services.application.model.Application;

/**
 * Application manifest service: the receiver of the manifest commands.
 */
public interface ApplicationManifestService {

    /**
     * @param cached true to take the manifest already downloaded, without asking the back end
     */
    ApplicationManifest getApplicationManifest(Application application, boolean cached)
            throws ApplicationManifestServiceException;

    /**
     * The manifest of the applications for a vehicle, read from the location given.
     */
    ApplicationManifest getApplicationManifest(String vin, int modelYear, String ssdi, String obdReason,
            URI location) throws ApplicationManifestServiceException;
}
