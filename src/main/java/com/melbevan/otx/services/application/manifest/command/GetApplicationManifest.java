/*
 * A command that runs one of the two manifest service lookups when executed: per application,
 * optionally from the cache, or per vehicle from a given location. The constructor used fixes the
 * mode, and execute tells the two apart only by whether the application field is null.
 */
package com.melbevan.otx.services.application.manifest.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.application.manifest.ApplicationManifestService;
import com.melbevan.otx.services.application.manifest.ApplicationManifestServiceException;
import com.melbevan.otx.services.application.manifest.model.ApplicationManifest;
import com.melbevan.otx.services.application.model.Application;

import java.net.URI;

/**
 * Gets the manifest of an application.
 */
public class GetApplicationManifest
        extends AbstractCommand<ApplicationManifestService, ApplicationManifest, ApplicationManifestServiceException> {

    private final Application application;
    private final boolean cached;
    private final String vin;
    private final int modelYear;
    private final String ssdi;
    private final String obdReason;
    private final URI location;

    /**
     * Defaults cached to false, so each execution fetches the manifest again.
     */
    public GetApplicationManifest(Application application) {
        this(application, false);
    }

    /**
     * @param cached true to take the manifest already downloaded
     */
    public GetApplicationManifest(Application application, boolean cached) {
        this.application = application;
        this.cached = cached;
        // The vehicle fields stay empty because the per-application path never reads them.
        this.vin = null;
        this.modelYear = 0;
        this.ssdi = null;
        this.obdReason = null;
        this.location = null;
    }

    /**
     * The manifest of the applications for a vehicle, read from the location given.
     */
    public GetApplicationManifest(String vin, int modelYear, String ssdi, String obdReason, URI location) {
        // A null application is what selects the vehicle lookup in execute.
        this.application = null;
        this.cached = false;
        this.vin = vin;
        this.modelYear = modelYear;
        this.ssdi = ssdi;
        this.obdReason = obdReason;
        this.location = location;
    }

    @Override
    public ApplicationManifest execute(ApplicationManifestService receiver) throws ApplicationManifestServiceException {
        // A null application passed to the per-application constructors also lands here, with
        // every vehicle argument null or zero.
        if (application == null) {
            return receiver.getApplicationManifest(vin, modelYear, ssdi, obdReason, location);
        }
        return receiver.getApplicationManifest(application, cached);
    }
}
