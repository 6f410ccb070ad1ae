package com.melbevan.fdt.runtime.dataAcquisition.core.data;

import javax.measure.Unit;

/**
 * A signal whose values carry a physical unit.
 */
public interface SignalWithUnits extends Signal {

    /** @return the unit of the signal's decoded values */
    Unit<?> getJavaUnit();
}
