/*
 * Declares the MDX form of a data definition, extending both MdxObject and a DataDefinition
 * interface from another package. That interface must be written fully qualified because it shares
 * this interface's simple name.
 */
package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element DataDefinition, as read from an ECU's MDX description.
 */
public interface DataDefinition extends MdxObject, com.melbevan.fdrs.core.model.common.api.DataDefinition {

    /**
     * The DataType is declared beside separate get/set pairs for numeric, enumerated, ASCII and
     * BCD parameters.
     */
    DataType getDataType();

    void setDataType(DataType dataType);

    String getDescription();

    void setDescription(String description);

    NumericParameters getNumericParameters();

    void setNumericParameters(NumericParameters numericParameters);

    EnumeratedParameters getEnumeratedParameters();

    void setEnumeratedParameters(EnumeratedParameters enumeratedParameters);

    AsciiParameters getAsciiParameters();

    void setAsciiParameters(AsciiParameters asciiParameters);

    BcdParameters getBcdParameters();

    void setBcdParameters(BcdParameters bcdParameters);

    /**
     * Held as a String whatever the data type.
     */
    String getDefaultValue();

    void setDefaultValue(String defaultValue);

    String getId();

    void setId(String id);
}
