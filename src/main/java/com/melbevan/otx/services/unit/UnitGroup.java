package com.melbevan.otx.services.unit;

import com.melbevan.fdsp.quantity.unitspec.Unit;

import java.util.List;

/**
 * A quantity, such as pressure, and the units the user may choose to see it in.
 */
public class UnitGroup {

    private final String id;

    private final List<Unit> units;

    public UnitGroup(String id, List<Unit> units) {
        this.id = id;
        this.units = units;
    }

    public String getId() {
        return id;
    }

    public List<Unit> getUnits() {
        return units;
    }
}
