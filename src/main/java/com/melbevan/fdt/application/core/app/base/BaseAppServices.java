package com.melbevan.fdt.application.core.app.base;

import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of a tool implementation that runs under remote diagnostics: the comms services, module
 * controllers and comms session of {@link CommsServicesReadPCM}, and the steps of the tool's
 * screens, which the tool overrides.
 */
public class BaseAppServices extends CommsServicesReadPCM {

    private static final Logger LOG = LoggerFactory.getLogger(BaseAppServices.class);

    /** @return the selected modules, kept as an ArrayList by {@link #setSelectedModules(List)} */
    @Override
    public ArrayList<Module> getSelectedModules() {
        return super.getSelectedModules();
    }

    @Override
    public void setSelectedModules(final List<Module> selectedModules) {
        super.setSelectedModules(new ArrayList<>(selectedModules));
    }

    /** Runs the tool from its first screen; tools override it. */
    public void startDataLogger() {
        LOG.debug("startDataLogger");
    }

    /** Shows the tool's system select screen; tools override it. */
    public void startSystemSelect() {
        LOG.debug("startSystemSelect");
    }

    /** Shows the tool's parameter select screen; tools override it. */
    public void startParameterSelect() {
        LOG.debug("startParameterSelect");
    }

    /** Shows the tool's live display screen; tools override it. */
    public void startLiveDisplay() {
        LOG.debug("startLiveDisplay");
    }

    /** Shows the tool's playback screen; tools override it. */
    public void startPlayback() {
        LOG.debug("startPlayback");
    }

    /** Sends the selected signals to the CFR tool; tools override it. */
    public void sendToCfr() {
        LOG.debug("sendToCfr");
    }
}
