package com.melbevan.otx.services.application.manifest.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.application.manifest.ApplicationManifestService;
import com.melbevan.otx.services.application.manifest.ApplicationManifestServiceException;
import com.melbevan.otx.services.application.manifest.model.ApplicationManifest;
import com.melbevan.otx.services.application.model.Application;

/**
 * Gets the manifest of an application.
 */
public class GetApplicationManifest
        extends AbstractCommand<ApplicationManifestService, ApplicationManifest, ApplicationManifestServiceException> {

    private final Application application;
    private final boolean cached;

    public GetApplicationManifest(Application application) {
        this(application, false);
    }

    /**
     * @param cached true to take the manifest already downloaded
     */
    public GetApplicationManifest(Application application, boolean cached) {
        this.application = application;
        this.cached = cached;
    }

    @Override
    public ApplicationManifest execute(ApplicationManifestService receiver) throws ApplicationManifestServiceException {
        return receiver.getApplicationManifest(application, cached);
    }
}
