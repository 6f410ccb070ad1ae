/*
 * Mutable bean holding a system-of-units name and a map from each quantity to its chosen unit.
 * Overloaded accessors reach the map either whole or one entry at a time.
 */
package com.melbevan.otx.services.user.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The system of units the user chose and the unit chosen for each quantity.
 */
public class UnitTypesSettings {

    private String selectedSystemOfUnits;
    private Map<String, String> unitPreferences = new HashMap<>();

    public String getSelectedSystemOfUnits() {
        return selectedSystemOfUnits;
    }

    public void setSelectedSystemOfUnits(String selectedSystemOfUnits) {
        this.selectedSystemOfUnits = selectedSystemOfUnits;
    }

    public Map<String, String> getUnitPreferences() {
        return unitPreferences;
    }

    public void setUnitPreferences(Map<String, String> unitPreferences) {
        this.unitPreferences = unitPreferences;
    }

    /**
     * Returns null for a quantity that has no stored unit.
     */
    public String getUnitPreferences(String quantity) {
        return unitPreferences.get(quantity);
    }

    /**
     * Writes into whichever map is current, including a map passed to the map setter.
     */
    public void setUnitPreferences(String quantity, String unit) {
        unitPreferences.put(quantity, unit);
    }
}
