/*
 * Maps each given signal to its master list converter in two steps. The signal's numeric name and
 * signal id find its entry in the master lists of its module's specification, and that entry's
 * converter id then selects the converter. converterOf is shared with GetSignalConverter's
 * single-signal form.
 */
package com.melbevan.otx.api.complextool.command;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.melbevan.fdrs.comms.rnd.model.mdl2.api.Converter;
import com.melbevan.otx.api.complextool.ComplexToolService;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.masterlists.mdl.MdlServiceException;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;

/**
 * The master list (MDL2) converter of each signal, found through the signal's entry in its
 * module's master list.
 */
public class GetSignalConverters extends AbstractCommand<ComplexToolService, Map<Signal, Converter>, ComplexToolException> {

    private final List<Signal> signals;

    public GetSignalConverters(final List<Signal> signals) {
        this.signals = signals;
    }

    @Override
    public Map<Signal, Converter> execute(final ComplexToolService receiver) throws ComplexToolException {
        // A LinkedHashMap keeps the signals in the given order; signals that are equal become one
        // key, the later converter replacing the earlier.
        final Map<Signal, Converter> converters = new LinkedHashMap<>();
        for (Signal signal : signals) {
            // One failing signal aborts the whole map with its exception.
            converters.put(signal, converterOf(receiver, signal));
        }
        return converters;
    }

    /**
     * @return the converter named by the signal's master list entry
     */
    static Converter converterOf(final ComplexToolService receiver, final Signal signal) throws ComplexToolException {
        final Module module = signal.getModule();
        try {
            final com.melbevan.fdrs.masterlists.Signal entry =
                receiver.getMdlHelper(module.getSpec()).getSignal(signal.getName(), signal.getSignalId());
            return receiver.getSignalConverter(entry.getConverterId(), module.getSpec());
        } catch (MdlServiceException e) {
            throw new ComplexToolException("No master list entry of signal " + signal.getSignalId(), e);
        }
    }
}
