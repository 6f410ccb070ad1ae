package com.melbevan.dsp.domain.application.services;

import com.melbevan.dsp.domain.vehicle.data.module.did.DidParameter;
import com.melbevan.dsp.domain.vehicle.data.module.did.variablelength.config.DidDefinition;
import com.melbevan.dsp.domain.vehicle.module.BaseModule;
import com.melbevan.dsp.domain.vehicle.module.did.DataIdentifier;
import com.melbevan.dsp.domain.vehicle.virtualnetwork.VirtualNetworkHelper;

import java.util.Collections;

/**
 * Reads DIDs whose length depends on their content: the variant a content is and the DID laid out
 * for it.
 */
public class ServiceProcessorUtil {

    public DidDefinition performVariableLengthDids(int didId) {
        return new DidDefinition(didId);
    }

    /** The variant of the content: all the bytes given are its payload. */
    public DidDefinition.Variant getVariant(DidDefinition definition, byte[] data) {
        return new DidDefinition.Variant(data.length);
    }

    /** The DID of the module's definition holding the content; without a definition, one without subfields. */
    public DataIdentifier createDid(DidDefinition definition, DidDefinition.Variant variant, BaseModule module,
            byte[] data) {
        DataIdentifier did = VirtualNetworkHelper.getDidProviderObject().getDidByAddress(definition.getDidId(),
                module.getSpec().name(), module.getAddress());
        if (did == null) {
            did = new DataIdentifier(definition.getDidId(), variant.getPayloadBytes(),
                    Collections.emptyList());
        }
        did.setDataForVariableLengthDid(data);
        return did;
    }

    /** The value of the bytes as text; their hex digits when the converter gives none. */
    public String decode(byte[] data, DidParameter converter) {
        Object value = converter.decode(data);
        if (value != null) {
            return value.toString();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }
}
