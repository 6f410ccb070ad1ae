/*
 * Rescales a measurement from its base unit into the unit the user prefers, for base units of
 * kilopascal and degrees Celsius only. The preference is looked up on each call through two
 * command invocations, one for the available unit groups and one for the user preferences, matched
 * by group id and then unit id. If there is no quantity literal, no display unit id, an unhandled
 * base unit, or no matching preference, the input measurement is returned as is. Otherwise a new
 * Measurement carries the converted value, a new quantity literal and the original status.
 */
package com.melbevan.fdt.hmi.otx;

import com.melbevan.etis.runtime.apps.otx.utils.UnitDefinitionFactory;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.FloatVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.ford.Measurement;
import com.melbevan.etis.runtime.apps.otx.utils.types.quantities.QuantityLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.quantities.QuantityWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.quantities.UnitVariable;
import com.melbevan.fdsp.quantity.unitspec.UnitSpecSystem;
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
 * Converts a measurement value to user units.
 *
 */
public class OtxUnitsConverter
{
	private static final Logger LOG = LoggerFactory.getLogger(OtxUnitsConverter.class);

	/**
	 * Converts a measurement from its base unit to the preferred user units
	 *
	 * @param measurement
	 * @param measurementQuantityLiteral
	 * @return converted measurement
	 */
	public Measurement convertMeasurementToUserUnits(final Measurement measurement, final QuantityLiteral measurementQuantityLiteral)
	{
		// Defaults to the input, so every path that skips conversion returns the very same object.
		Measurement convertedMeasurement = measurement;

		if(measurementQuantityLiteral != null)
		{
		    final String baseUnitId = measurementQuantityLiteral.getBaseUnit().getValue().getId();
		    // Resolved to a javax.measure Unit so it can be compared with the UnitSpecSystem
		    // constants and used as the source of the conversion.
		    final Unit<?> baseUnitSpecUnit = UnitSpecSystem.getUnit(baseUnitId);
	        final String displayUnitId = measurementQuantityLiteral.getDisplayUnit().getValue().getId();
			com.melbevan.fdsp.quantity.unitspec.Unit userSettingsUnit = null;

            // Any other base unit leaves userSettingsUnit null, which skips conversion. For
            // example, a base unit resolving to kPa looks up the group whose id is Pressure.
            if(UnitSpecSystem.Pressure_kPa.equals(baseUnitSpecUnit)) {
                userSettingsUnit = getUserUnitForGroup("Pressure");
            } else if (UnitSpecSystem.Temperature_degC.equals(baseUnitSpecUnit)) {
				userSettingsUnit = getUserUnitForGroup("Temperature");
			}


	        // The display unit id is only tested for null; the target unit comes solely from the
	        // user preference.
	        if(displayUnitId != null && userSettingsUnit != null)
	        {
				final Unit<?> targetUnitSpecUnit = UnitSpecSystem.getUnit(userSettingsUnit.getID());
				// The raw value is taken to be in the base unit. For example, 100 with base degC
				// and a Fahrenheit preference converts to 212.
				final Quantity currentQuantity = Quantities.getQuantity(measurement.getValue(), baseUnitSpecUnit);
				final Quantity convertedQuantity = currentQuantity.to(targetUnitSpecUnit);

				double convertedValue = convertedQuantity.getValue().doubleValue();

				LOG.trace(String.format("Measurement value converted to user units: %s %s",
					convertedValue, userSettingsUnit.getDisplayName()));

				// A new object is built so the caller's measurement is left unchanged.
				convertedMeasurement = new Measurement();

				// Updating units value with "UNIT[@ID='<the ID>']" string
				QuantityLiteral convertedQuantityLiteral = new QuantityLiteral(new QuantityWrapper(
						new FloatVariable(convertedValue),
						new UnitVariable(UnitDefinitionFactory.getUnitDefinition(String.format("//UNIT[@ID='%s']", userSettingsUnit.getID()))),
						measurementQuantityLiteral.getDisplayPrecision()));

				// Display precision comes from the original literal, and setValue stores the same
				// converted double that the quantity holds.
				convertedMeasurement.setQuantity(convertedQuantityLiteral);
				convertedMeasurement.setStatus(measurement.getStatus());
				convertedMeasurement.setValue(convertedValue);
	        }
		}

		return convertedMeasurement;
	}


	/**
	 * 	Looks up the user's preferred unit for the given unit group
	 *
	 * @param targetGroupId
	 * @return the corresponding unit
	 */
	private com.melbevan.fdsp.quantity.unitspec.Unit getUserUnitForGroup(String targetGroupId) {

		// Stays null on any failure or when no group or unit matches.
		com.melbevan.fdsp.quantity.unitspec.Unit targetUserUnit = null;

		try
		{
			// Both commands run on every call, so each conversion costs two invocations.
			final UnitsAndGroups unitsAndGroups = CommandHelper.getCommandInvoker().invoke(new GetAvailableUnitsAndGroups());
			final UserPreferences userPreferences = CommandHelper.getCommandInvoker().invoke(new GetUserPreferences());
			final UnitTypesSettings unitTypesSettings = userPreferences.getUnitTypesSettings();

			// Stops at the first group whose id equals targetGroupId.
			for(UnitGroup group: unitsAndGroups.getUnitGroups()) {
				String groupId = group.getId();
				if(targetGroupId.equals(groupId)) {
					// The preferences map the group id to the chosen unit id, which is then
					// matched against that group's units.
					targetUserUnit = searchUnitsForId(group.getUnits(), unitTypesSettings.getUnitPreferences(groupId));
					break;
				}
			}
		}
		catch (CommandInvokerException | UserServiceException e)
		{
			// The failure is logged and swallowed; the caller receives null and leaves the
			// measurement unconverted.
			LOG.error("Could not get user preferences.", e);
		}

		return targetUserUnit;
	}

	/**
	 * Linear search that returns the first unit whose id equals unitId, or null; a null unitId
	 * matches nothing.
	 */
	private com.melbevan.fdsp.quantity.unitspec.Unit searchUnitsForId(List<com.melbevan.fdsp.quantity.unitspec.Unit> units, String unitId) {

		com.melbevan.fdsp.quantity.unitspec.Unit foundUnit = null;

		for(com.melbevan.fdsp.quantity.unitspec.Unit unit: units) {
			if(unit.getID().equals(unitId)) {
				foundUnit = unit;
				break;
			}
		}

		return foundUnit;
	}



}
