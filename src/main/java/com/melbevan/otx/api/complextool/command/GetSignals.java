/*
 * Builds, for every module the receiver says offers the application, the list of that module's
 * master list signals. It does one module search, then one signal read per module.
 */
package com.melbevan.otx.api.complextool.command;

import com.melbevan.otx.api.complextool.ComplexToolService;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The master list signals of every module the complex tool application works with, by module.
 */
public class GetSignals extends AbstractCommand<ComplexToolService, Map<Module, List<Signal>>, ComplexToolException> {

    private final Application application;

    public GetSignals(Application application) {
        this.application = application;
    }

    @Override
    public Map<Module, List<Signal>> execute(ComplexToolService receiver) throws ComplexToolException {
        // A LinkedHashMap keeps the modules in the order the receiver returned them.
        Map<Module, List<Signal>> signals = new LinkedHashMap<>();
        for (Module module : receiver.getModulesForComplexTool(application)) {
            // A failure for any module aborts the whole read, and the signals already gathered are
            // dropped with the map.
            signals.put(module, receiver.getModuleSignals(module, application));
        }
        return signals;
    }
}
