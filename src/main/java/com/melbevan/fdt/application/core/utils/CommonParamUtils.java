package com.melbevan.fdt.application.core.utils;

import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Parameter;

import java.util.List;

/**
 * Reads the MML parameters the vehicle model carries on a module or a signal.
 */
public final class CommonParamUtils {

    private CommonParamUtils() {
    }

    /**
     * @return the value of the module's parameter with that id, empty when the module has no such
     *         parameter, or null when there is no module
     */
    public static String getModuleParameter(final Module module, final String id) {
        return module == null ? null : find(module.getParameters(), id);
    }

    /**
     * @return the value of the signal's parameter with that id, empty when the signal has no such
     *         parameter, or null when there is no signal
     */
    public static String getSignalParameter(final MDLItem signal, final String id) {
        return signal == null ? null : find(signal.getParameters(), id);
    }

    private static String find(final List<Parameter> parameters, final String id) {
        if (parameters != null) {
            for (final Parameter parameter : parameters) {
                if (id.equals(parameter.getId())) {
                    return parameter.getValue();
                }
            }
        }
        return "";
    }
}
