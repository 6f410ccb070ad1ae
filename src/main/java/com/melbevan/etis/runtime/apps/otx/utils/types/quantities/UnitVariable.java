package com.melbevan.etis.runtime.apps.otx.utils.types.quantities;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;

/**
 * An OTX variable holding a unit.
 */
public class UnitVariable extends GuardedValue<UnitDefinition> {

    public UnitVariable(UnitDefinition value) {
        super(value);
    }
}
