package com.melbevan.fdsp.quantity.unitspec;

import com.melbevan.etis.runtime.mdx.Units;

/**
 * The unit specification as the comms layer reads it: the unit an MDX unit stands for.
 */
public interface UnitSpec {

    /**
     * @throws NoSuchUnitSpecElementException when no unit of the specification is that MDX unit
     */
    Unit getUnitFor(Units units) throws NoSuchUnitSpecElementException;
}
