package com.melbevan.fdt.hmi.core.widgets;

import com.melbevan.fdt.hmi.core.variables.FloatVariable;

/**
 * Class containing helper functions useful for widgets.
 *
 */
public class WidgetHelper {
    /**
     * Determine whether two double values are equal within a small tolerance.
     *
     * @param v1
     *            the first value
     * @param v2
     *            the second value
     * @return
     *            true if the values differ by less than 1e-8
     */
    public static boolean doubleEquals(double v1, double v2) {
        // Determine whether basically two double values are equal
        return (Math.abs(v1 - v2) < 0.00000001);
    }

    /**
     * Remove the mOhms and mA from the units name and scale the value down by 1000.
     *
     * @param fv
     *             the FloatVariable in need of adjustment
     * @param units
     *             the current units of variable
     * @param isFrequency
     *             flag to determine if this value is a frequency
     * @return
     *             the modified variable
     */
    public static FloatVariable rescaleUnits(FloatVariable fv, String units, boolean isFrequency) {
        // Returns a new variable and leaves fv unchanged. Only value, units and name are carried
        // over. units must not be null.
        FloatVariable newVar = new FloatVariable();
        double newValue = fv.getValue();
        String newUnits = units;

        // mOhms is checked first. Example: 2500 mOhms becomes 2.5 Ohms.
        if (units.indexOf("mOhms") != -1) {
            newUnits = units.replace("mOhms", "Ohms");
            newValue = newValue / 1000;
        } else if (units.indexOf("mA") != -1 && !isFrequency) {
            // Applies only when not a frequency, and replace changes every "mA" occurrence.
            // Example: 1500 mA becomes 1.5 A.
            newUnits = units.replace("mA", "A");
            newValue = newValue / 1000;
        }

        newVar.setValue(newValue);
        newVar.setUnits(newUnits);
        newVar.setName(fv.getName());
        return newVar;
    }
}
