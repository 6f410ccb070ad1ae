/*
 * Wraps the master list signal read for one module as a command. The module and application
 * captured at construction go to the receiver's getModuleSignals when the command runs.
 */
package com.melbevan.otx.api.complextool.command;

import com.melbevan.otx.api.complextool.ComplexToolService;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;
import java.util.List;

/**
 * The master list signals of a module.
 */
public class GetModuleSignals extends AbstractCommand<ComplexToolService, List<Signal>, ComplexToolException> {

    private final Module module;
    /**
     * May be null; the default service then passes null as the procedure uid to the master list
     * query.
     */
    private final Application application;

    public GetModuleSignals(Module module, Application application) {
        this.module = module;
        this.application = application;
    }

    @Override
    public List<Signal> execute(ComplexToolService receiver) throws ComplexToolException {
        return receiver.getModuleSignals(module, application);
    }
}
