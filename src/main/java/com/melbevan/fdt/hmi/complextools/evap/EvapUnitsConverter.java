/*
 * Converts pressure readings from pascals into the unit the user has chosen for the Pressure
 * group. It finds that group among the available units and groups, matches the unit id stored in
 * the user's preferences against the group's units, and then converts with the javax.measure
 * Quantities API. Both the units list and the preferences are fetched through the command invoker
 * and cached; only the preferences are fetched again, and only when the caller signals a unit
 * change.
 */
package com.melbevan.fdt.hmi.complextools.evap;

import com.melbevan.fdsp.quantity.unitspec.UnitSpecSystem;
import com.melbevan.fdt.hmi.complextools.evap.common.VbvScreenData;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.unit.UnitGroup;
import com.melbevan.otx.services.unit.UnitsAndGroups;
import com.melbevan.otx.services.unit.command.GetAvailableUnitsAndGroups;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.command.GetUserPreferences;
import com.melbevan.otx.services.user.config.UnitTypesSettings;
import com.melbevan.otx.services.user.config.UserPreferences;

import java.util.List;

import javax.measure.Quantity;
import javax.measure.Unit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tec.units.ri.quantity.Quantities;

/**
 * This class is used to convert the units from User settings.
 */
public class EvapUnitsConverter {

    private static final Logger LOG = LoggerFactory.getLogger(EvapUnitsConverter.class);

    /**
     * Fetched on first use and never refreshed afterwards.
     */
    private UnitsAndGroups unitsAndGroups;
    /**
     * Cached preferences, fetched again whenever isUnitChange is true.
     */
    private UserPreferences userPreferences;

    /**
     * Converts a value in pascals to the user's preferred pressure unit. Returns the value as it
     * is, in pascals, when no preferred unit can be found. Passing true for isUnitChange forces the
     * preferences to be read again.
     */
    public double convertPressureValueToUserunits(double value, VbvScreenData vbvSignal, boolean isUnitChange) {
        double convertedValue = value;
        String baseUnitId = "Pressure-Pa";
        Unit<?> baseUnit = UnitSpecSystem.getUnit(baseUnitId);
        // This is null when the preferences cannot be read or when no unit in the Pressure group
        // matches the preferred id; the value is then returned unchanged and the signal's unit is
        // left as it was.
        com.melbevan.fdsp.quantity.unitspec.Unit userSettingsUnit = getUserUnitForGroup("Pressure", isUnitChange);
        if (userSettingsUnit != null) {
            Unit<?> targetUnitSpecUnit = UnitSpecSystem.getUnit(userSettingsUnit.getID());
            Quantity currentQuantity = Quantities.getQuantity(value, baseUnit);
            // Converts from pascals to the target unit; for example, 1000 Pa converted to
            // kilopascals gives 1.0.
            Quantity convertedQuantity = currentQuantity.to(targetUnitSpecUnit);
            convertedValue = convertedQuantity.getValue().doubleValue();
            if(vbvSignal != null) {
                // Takes the text after the first hyphen, following the Group-Unit form of
                // Pressure-Pa, so an id such as Pressure-kPa gives kPa; an id with no hyphen
                // throws ArrayIndexOutOfBoundsException.
                String unitString = userSettingsUnit.getID().split("-")[1];
                vbvSignal.setUnit(unitString);
            }
        }
        return convertedValue;
    }

    private com.melbevan.fdsp.quantity.unitspec.Unit getUserUnitForGroup(String targetGroupId, boolean isUnitChanged) {
        com.melbevan.fdsp.quantity.unitspec.Unit targetUserUnit = null;
        try {
            // Failures from the command invoker or the user service, including those from the
            // units lookup inside getTargetUserUnit, are logged and leave the result null.
            UserPreferences userPreferences = getUserPreferences(isUnitChanged);
            UnitTypesSettings unitTypesSettings = userPreferences.getUnitTypesSettings();
            targetUserUnit = getTargetUserUnit(targetGroupId, unitTypesSettings);
        } catch (CommandInvokerException | UserServiceException e) {
            LOG.error("Could not get user preferences.", e);
        }
        return targetUserUnit;
    }

    public com.melbevan.fdsp.quantity.unitspec.Unit getTargetUserUnit(String targetGroupId, UnitTypesSettings unitTypesSettings){
        com.melbevan.fdsp.quantity.unitspec.Unit desiredUnit = null;
        for (UnitGroup group: getUnitsAndGroups().getUnitGroups()) {
            String groupId = group.getId();
            // Only the first group whose id equals targetGroupId is searched; if no group matches,
            // the result is null.
            if (targetGroupId.equals(groupId)) {
                desiredUnit = searchUnitsForId(group.getUnits(), unitTypesSettings.getUnitPreferences(groupId));
                break;
            }
        }
        return desiredUnit;
    }

    private com.melbevan.fdsp.quantity.unitspec.Unit searchUnitsForId(List<com.melbevan.fdsp.quantity.unitspec.Unit> units, String unitId) {
        com.melbevan.fdsp.quantity.unitspec.Unit foundUnit = null;
        for (com.melbevan.fdsp.quantity.unitspec.Unit unit : units) {
            // Uses an exact, case-sensitive id comparison, and the first match wins.
            if (unit.getID().equals(unitId)) {
                foundUnit = unit;
                break;
            }
        }
        return foundUnit;
    }

    private UnitsAndGroups getUnitsAndGroups() {
        if (unitsAndGroups == null) {
            unitsAndGroups = CommandHelper.getCommandInvoker().invoke(new GetAvailableUnitsAndGroups());
        }
        return unitsAndGroups;
    }

    private UserPreferences getUserPreferences(boolean isUnitChanged) {
        // Passing true fetches the preferences again even when they are already cached.
        if (userPreferences == null || isUnitChanged) {
            userPreferences = CommandHelper.getCommandInvoker().invoke(new GetUserPreferences());
        }
        return userPreferences;
    }
}
