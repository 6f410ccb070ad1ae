package com.melbevan.etis.runtime.apps.otx.utils.types.quantities;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.IntegerVariable;

/**
 * A quantity as a procedure states it: the unit the value is in is both its base unit and the
 * unit it is displayed in, until the value is converted.
 */
public class QuantityLiteral {

    private final QuantityWrapper quantity;

    public QuantityLiteral(QuantityWrapper quantity) {
        this.quantity = quantity;
    }

    public UnitVariable getBaseUnit() {
        return quantity.getUnit();
    }

    public UnitVariable getDisplayUnit() {
        return quantity.getUnit();
    }

    public IntegerVariable getDisplayPrecision() {
        return quantity.getDisplayPrecision();
    }
}
