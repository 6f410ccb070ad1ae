package com.melbevan.otx.services.application.model;

import com.melbevan.otx.resource.data.ResourceType;

/**
 * An OTX application of one vehicle module.
 */
public class ModuleApplication extends Application {

    private static final long serialVersionUID = 1L;

    public ModuleApplication(ApplicationBuilder builder) {
        super(builder, ResourceType.OTX_APP);
    }
}
