package com.melbevan.otx.services.application.model;

import com.melbevan.otx.resource.data.ResourceType;

/**
 * An application that runs a complex tool.
 */
public class ComplexToolApplication extends Application {

    private static final long serialVersionUID = 1L;

    ComplexToolApplication(ApplicationBuilder builder) {
        super(builder, ResourceType.COMPLEX_TOOL);
    }
}
