package com.melbevan.fdsp.quantity.unitspec;

import com.melbevan.etis.runtime.mdx.Units;

import org.w3c.dom.Element;

/**
 * A unit of the unit specification, as the user picks it in the settings.
 */
public class Unit {

    private final String id;

    private final String displayName;

    public Unit(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getID() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * @return the measurement unit this unit stands for
     */
    public javax.measure.Unit<?> getJavaUnit() {
        return UnitSpecSystem.getUnit(id);
    }

    /**
     * @return the MDX unit this unit stands for
     * @throws NoSuchUnitSpecElementException when MDX files have no literal for this unit
     */
    public Units getMdxUnit() throws NoSuchUnitSpecElementException {
        Element unit = UnitSpecSystem.getUnitElement(id);
        Units units = unit == null ? null : Units.get(unit.getAttribute("MDXUNIT"));
        if (units == null) {
            throw new NoSuchUnitSpecElementException("No MDX unit for unit " + id);
        }
        return units;
    }
}
