package com.melbevan.fdt.hmi.core.units.service;

/**
 * The methods found in this interface can be implemented with one or more unit conversion factors and formulas to
 * perform conversions.
 */
public interface UnitConverter {
    /**
     * Convert an MDX value to the current user units.
     *
     * @param canSignalValue is the value to convert from MDX -> user unit equivalent value.
     * @return the converted value of the {@code canSignalValue}.
     */
    public double convertValueMdxToUserUnits(final double canSignalValue);

    /**
     * Convert a user entry value to an MDX value.
     *
     * @param userSettingValue is the value to convert from user units -> MDX equivalent.
     * @return the converted value of the {@code userSettingValue}.
     */
    public double convertValueUserToMdxUnits(final double userSettingValue);
}
