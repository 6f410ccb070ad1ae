package com.melbevan.fdrs.comms.rnd.model.mdl2.api;

import com.melbevan.fdrs.masterlists.EnumParameter;

import java.util.List;

/**
 * The converter of an MDL2 signal: for an enumerated signal, its values and their descriptions.
 */
public interface Converter {

    /** The values of an enumerated converter; empty for any other. */
    List<EnumParameter> getEnumParameter();
}
