package com.melbevan.fdt.application.core.app.base;

import com.melbevan.fdt.application.core.tools.framework.ModulesAndSystems;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.services.application.model.Application;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of a tool implementation that talks to the vehicle through the remote diagnostics service
 * instead of its own comms: holds the complex tool application that runs the tool.
 */
public class BaseAppServices {

    private static final Logger LOG = LoggerFactory.getLogger(BaseAppServices.class);

    private HmiComplexToolApplication<?> complexToolApplication;

    public void setComplexToolApplication(final HmiComplexToolApplication<?> complexToolApplication) {
        this.complexToolApplication = complexToolApplication;
    }

    public HmiComplexToolApplication<?> getComplexToolApplication() {
        return complexToolApplication;
    }

    /** @return the application the tool runs as; null when none is running */
    public Application getApplication() {
        if (complexToolApplication != null) {
            try {
                return complexToolApplication.getApplication();
            } catch (ComplexToolException e) {
                LOG.debug("No running application", e);
            }
        }
        return null;
    }

    public ModulesAndSystems getModulesAndSystems() {
        return new ModulesAndSystems(getApplication());
    }
}
