package com.melbevan.dsp.domain.vehicle.module.did;

import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.data.module.did.EnumeratedDidParameterDecoder;
import com.melbevan.dsp.domain.vehicle.data.module.did.tool.Param;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;

/**
 * The DID definitions of the modules (size, subfields and their converters) and the tool
 * parameters set for their signals.
 */
public interface DidDataProvider {

    /** The DID of the module at the address, defined for the specification; null when unknown. */
    DataIdentifier getDidByAddress(int didId, String spec, int moduleAddr);

    /** The DID of the module set with {@link #setModule(Module)}; null when unknown. */
    DataIdentifier getDidByAddress(int didId);

    /** The tool's parameter of that name for the subfield; null when none is set. */
    Param getParamsForTool(String toolId, Subfield subfield, String name);

    /** The tool's parameter of that name for the signal, as overridden for the product; null when none. */
    Param getParamsForTool(String toolId, SignalId signalId, String name, String overrideUid, String prodSpecUid);

    /** The specification the next lookups are for; null for any. */
    void setSpec(String spec);

    void setModule(Module module);

    /** The decoder of enumerated members' descriptions, that of the vehicle services. */
    default EnumeratedDidParameterDecoder getEnumDecoder() {
        return ServiceHelper.getService(ServiceProcessor.class).getEnumDecoder();
    }

    /** @return the subfield of the signal's DID that spans the signal's bits, or null when none does */
    default Subfield getDidBySignal(final Signal signal, final Application application) {
        final DataIdentifier did = getDidByAddress(signal.getName(), signal.getSpec(), signal.getNodeAddress());
        if (did != null) {
            for (final Subfield subfield : did.getSubfields()) {
                if (subfield.getLsb() == signal.getLsb() && subfield.getMsb() == signal.getMsb()) {
                    return subfield;
                }
            }
        }
        return null;
    }
}
