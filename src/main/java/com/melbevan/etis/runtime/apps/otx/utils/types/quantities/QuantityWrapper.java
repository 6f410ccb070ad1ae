/*
 * Groups the three variables that make up an OTX quantity: value, unit and display precision. All
 * three are fixed at construction, and the getters return these same instances, so QuantityLiteral
 * reads both its base and its display unit from getUnit.
 */
package com.melbevan.etis.runtime.apps.otx.utils.types.quantities;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.FloatVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.IntegerVariable;

/**
 * An OTX quantity: a value in a unit, shown with a number of decimal places.
 */
public class QuantityWrapper {

    private final FloatVariable value;

    private final UnitVariable unit;

    private final IntegerVariable displayPrecision;

    public QuantityWrapper(FloatVariable value, UnitVariable unit, IntegerVariable displayPrecision) {
        this.value = value;
        this.unit = unit;
        this.displayPrecision = displayPrecision;
    }

    public FloatVariable getValue() {
        return value;
    }

    public UnitVariable getUnit() {
        return unit;
    }

    public IntegerVariable getDisplayPrecision() {
        return displayPrecision;
    }
}
