package com.melbevan.otx.api.complextool.command;

import java.util.ArrayList;
import java.util.List;

import com.melbevan.otx.api.complextool.ComplexToolService;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.vehicle.model.MMSignal;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;

/**
 * The master list signals of the measurement module (its probes, at the probe node address), for
 * the application, each as an MMSignal.
 */
public class GetVcmmSignals extends AbstractCommand<ComplexToolService, List<Signal>, ComplexToolException> {

    /** The node address the measurement module's probes are listed under. */
    public static final int VCMM_NODE_ADDRESS = 0x9999;

    private final Application application;

    public GetVcmmSignals(final Application application) {
        this.application = application;
    }

    @Override
    public List<Signal> execute(final ComplexToolService receiver) throws ComplexToolException {
        final Module vcmm = receiver.getModuleForComplexTool(VCMM_NODE_ADDRESS, null, application);
        final List<Signal> signals = new ArrayList<>();
        for (Signal signal : receiver.getModuleSignals(vcmm, application)) {
            signals.add(new MMSignal(signal));
        }
        return signals;
    }
}
