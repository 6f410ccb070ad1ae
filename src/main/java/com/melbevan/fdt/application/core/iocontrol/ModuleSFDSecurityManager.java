package com.melbevan.fdt.application.core.iocontrol;

import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.services.DiagSessionInput;
import com.melbevan.fdt.application.core.comms.CommsServices;
import com.melbevan.otx.services.security.exception.SecurityServiceException;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Unlocks the responding modules of a tool's session through {@link SecurityRequest}, and locks
 * them again (back to the default session) when the tool stops.
 */
public class ModuleSFDSecurityManager {

    private static final Logger LOG = LoggerFactory.getLogger(ModuleSFDSecurityManager.class);

    private final CommsServices tool;

    private final List<Integer> unlockedModules = new ArrayList<>();

    public ModuleSFDSecurityManager(final CommsServices tool) {
        this.tool = tool;
    }

    /** Requests security access of each module; a module that refuses is logged and skipped. */
    public void performSecurityRequest(final List<Module> modules) {
        for (Module module : modules) {
            try {
                new SecurityRequest().requestSecurityAccess(module.getNodeAddress(),
                        DSPServiceUtils.isGgdsModule(module.getSpec()),
                        DSPServiceUtils.getVehicleNetworkValue(module.getNetworkType()),
                        DiagSessionInput.Session.EXTENTED_SESSION, false);
                unlockedModules.add(module.getNodeAddress());
            } catch (SecurityServiceException | VehicleCommsException e) {
                LOG.error("{}: security access of {} failed", tool.getClass().getSimpleName(),
                        Integer.toHexString(module.getNodeAddress()), e);
            }
        }
    }

    /** Returns every unlocked module to the default session, which locks it again. */
    public void lockSFDModules() {
        SecurityRequest request = new SecurityRequest();
        for (Integer nodeAddress : unlockedModules) {
            request.changeDiagnosticSession(nodeAddress, DiagSessionInput.Session.DEFAULT_SESSION);
        }
        unlockedModules.clear();
    }
}
