package com.melbevan.otx.api.complextool.command;

import com.melbevan.otx.api.complextool.ComplexToolService;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;

/**
 * The master list signal of a module's DID that a signal id names: the DID number, signal id and
 * bit range must match.
 */
public class GetSignal extends AbstractCommand<ComplexToolService, Signal, ComplexToolException> {

    private final int didId;
    private final SignalId signalId;
    private final Module module;
    private final Application application;

    public GetSignal(int didId, SignalId signalId, Module module, Application application) {
        this.didId = didId;
        this.signalId = signalId;
        this.module = module;
        this.application = application;
    }

    /**
     * @return the signal, or null when the module has none that matches
     */
    @Override
    public Signal execute(ComplexToolService receiver) throws ComplexToolException {
        for (Signal signal : receiver.getModuleSignals(module, application)) {
            if (signal.getName() == didId && signal.getSignalId().equals(signalId.getId())
                    && signal.getLsb() == signalId.getLsb() && signal.getMsb() == signalId.getMsb()) {
                return signal;
            }
        }
        return null;
    }
}
