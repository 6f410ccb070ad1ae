package com.melbevan.fdrs.core.model.common.api;

import com.melbevan.etis.runtime.mdx.DataType;

/**
 * How the data of a sub field is interpreted: its type and the parameters for that type.
 */
public interface DataDefinition {

    DataType getDataType();

    NumericParameters getNumericParameters();

    EnumeratedParameters getEnumeratedParameters();
}
