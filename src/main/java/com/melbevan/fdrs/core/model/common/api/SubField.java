package com.melbevan.fdrs.core.model.common.api;

import java.util.List;

/**
 * A named bit range of a data identifier's value, with the definitions of how its data reads.
 */
public interface SubField {

    String getName();

    long getLeastSigBit();

    long getMostSigBit();

    List<? extends DataDefinition> getDataDefinition();
}
