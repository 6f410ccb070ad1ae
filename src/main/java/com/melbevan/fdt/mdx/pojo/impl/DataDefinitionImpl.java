/*
 * Describes one data definition: a DataType, a description, a default value, an id, and four
 * parameter blocks for numeric, enumerated, ASCII and BCD formats. Every setter calls
 * checkImmutable before assigning, and each getter returns the stored field unchanged, so unset
 * fields read as null.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melbevan.etis.runtime.mdx.AsciiParameters;
import com.melbevan.etis.runtime.mdx.BcdParameters;
import com.melbevan.etis.runtime.mdx.DataDefinition;
import com.melbevan.etis.runtime.mdx.DataType;
import com.melbevan.etis.runtime.mdx.EnumeratedParameters;
import com.melbevan.etis.runtime.mdx.NumericParameters;

/**
 * Jackson skips JSON properties that have no matching property here instead of failing, so input
 * carrying extra keys still deserializes into this class.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class DataDefinitionImpl extends AbstractMdxObject implements DataDefinition {

    private static final long serialVersionUID = -7538625514973830872L;

    /**
     * All eight fields are references, so a freshly created instance has every one null until set.
     */
    private DataType dataType;
    private String description;
    private NumericParameters numericParameters;
    private EnumeratedParameters enumeratedParameters;
    private AsciiParameters asciiParameters;
    private BcdParameters bcdParameters;
    /**
     * The default value is kept as text whatever dataType says; nothing here parses it or checks
     * it against the parameter blocks.
     */
    private String defaultValue;
    private String id;

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        checkImmutable();
        this.dataType = dataType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        checkImmutable();
        this.description = description;
    }

    @Override
    public NumericParameters getNumericParameters() {
        return numericParameters;
    }

    public void setNumericParameters(NumericParameters numericParameters) {
        checkImmutable();
        this.numericParameters = numericParameters;
    }

    @Override
    public EnumeratedParameters getEnumeratedParameters() {
        return enumeratedParameters;
    }

    public void setEnumeratedParameters(EnumeratedParameters enumeratedParameters) {
        checkImmutable();
        this.enumeratedParameters = enumeratedParameters;
    }

    public AsciiParameters getAsciiParameters() {
        return asciiParameters;
    }

    public void setAsciiParameters(AsciiParameters asciiParameters) {
        checkImmutable();
        this.asciiParameters = asciiParameters;
    }

    public BcdParameters getBcdParameters() {
        return bcdParameters;
    }

    public void setBcdParameters(BcdParameters bcdParameters) {
        checkImmutable();
        this.bcdParameters = bcdParameters;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        checkImmutable();
        this.defaultValue = defaultValue;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        checkImmutable();
        this.id = id;
    }

}
