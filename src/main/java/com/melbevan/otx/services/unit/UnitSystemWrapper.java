package com.melbevan.otx.services.unit;

import java.util.List;

/**
 * A system of units, such as metric, by the ids of the units it picks.
 */
public class UnitSystemWrapper {

    private final String id;

    private final List<String> units;

    public UnitSystemWrapper(String id, List<String> units) {
        this.id = id;
        this.units = units;
    }

    public String getId() {
        return id;
    }

    public List<String> getUnits() {
        return units;
    }
}
