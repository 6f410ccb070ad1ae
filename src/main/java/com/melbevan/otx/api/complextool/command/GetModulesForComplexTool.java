/*
 * Wraps the search for the selected vehicle's modules that offer an application as a command,
 * checking the application once when the command is built.
 */
package com.melbevan.otx.api.complextool.command;

import com.melbevan.otx.api.complextool.ComplexToolService;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.List;

/**
 * The modules of the selected vehicle that offer the complex tool application.
 */
public class GetModulesForComplexTool extends AbstractCommand<ComplexToolService, List<Module>, ComplexToolException> {

    private final Application application;

    /**
     * @throws ComplexToolException when no application is given
     */
    public GetModulesForComplexTool(Application application) throws ComplexToolException {
        // Rejecting null here makes the failure show at construction, before any receiver is
        // involved, so execute always has an application to pass on.
        if (application == null) {
            throw new ComplexToolException("No complex tool application given");
        }
        this.application = application;
    }

    @Override
    public List<Module> execute(ComplexToolService receiver) throws ComplexToolException {
        // The default service answers an empty list, not an exception, when no module matches.
        return receiver.getModulesForComplexTool(application);
    }
}
