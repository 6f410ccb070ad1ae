package com.melbevan.otx.services.unit;

import java.util.List;

/**
 * The unit groups and the systems of units the user chooses from.
 */
public class UnitsAndGroups {

    private final List<UnitGroup> unitGroups;

    private final List<UnitSystemWrapper> unitSystems;

    public UnitsAndGroups(List<UnitGroup> unitGroups, List<UnitSystemWrapper> unitSystems) {
        this.unitGroups = unitGroups;
        this.unitSystems = unitSystems;
    }

    public List<UnitGroup> getUnitGroups() {
        return unitGroups;
    }

    public List<UnitSystemWrapper> getUnitSystems() {
        return unitSystems;
    }
}
