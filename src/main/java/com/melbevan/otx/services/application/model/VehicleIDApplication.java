/*
 * Application subtype whose constructor tags it with ResourceType.VEHICLE_ID.
 */
package com.melbevan.otx.services.application.model;

import com.melbevan.otx.resource.data.ResourceType;

/**
 * The vehicle identification application.
 */
public class VehicleIDApplication extends Application {

    private static final long serialVersionUID = 1L;

    /**
     * Package-private, unlike ModuleNeutralApplication's public constructor, so only code in this
     * package can build one.
     */
    VehicleIDApplication(ApplicationBuilder builder) {
        super(builder, ResourceType.VEHICLE_ID);
    }
}
