package com.melbevan.otx.services.application.model;

import com.melbevan.otx.resource.data.ResourceType;

/**
 * An OTX application that is not bound to one vehicle module.
 */
public class ModuleNeutralApplication extends Application {

    private static final long serialVersionUID = 1L;

    public ModuleNeutralApplication(ApplicationBuilder builder) {
        super(builder, ResourceType.OTX_APP);
    }
}
