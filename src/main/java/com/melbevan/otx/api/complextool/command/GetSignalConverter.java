package com.melbevan.otx.api.complextool.command;

import com.melbevan.fdrs.comms.rnd.model.mdl2.api.Converter;
import com.melbevan.otx.api.complextool.ComplexToolService;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.model.Signal;

/**
 * The master list (MDL2) converter of a signal, by its id and the module specification.
 */
public class GetSignalConverter extends AbstractCommand<ComplexToolService, Converter, ComplexToolException> {

    private final String converterId;

    private final String spec;

    private final Signal signal;

    public GetSignalConverter(String converterId, String spec) {
        this.converterId = converterId;
        this.spec = spec;
        this.signal = null;
    }

    /** The converter of the signal's master list entry. */
    public GetSignalConverter(Signal signal) {
        this.converterId = null;
        this.spec = null;
        this.signal = signal;
    }

    @Override
    public Converter execute(ComplexToolService receiver) throws ComplexToolException {
        return signal == null ? receiver.getSignalConverter(converterId, spec) : GetSignalConverters.converterOf(receiver, signal);
    }
}
