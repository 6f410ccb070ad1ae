package com.melbevan.fdt.application.core.utils;

import com.melbevan.etis.runtime.mdx.Units;
import com.melbevan.fdsp.quantity.unitspec.Unit;
import com.melbevan.fdsp.quantity.unitspec.impl.UnitSpecImpl;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.vehicle.model.MDLItem;

import javax.measure.UnitConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts a signal's values between the unit its definition gives (the MDX unit) and the unit
 * the user chose for that quantity in the settings.
 */
public class UnitsConverter {

    private static final Logger LOG = LoggerFactory.getLogger(UnitsConverter.class);
    private static final String UNITS_RAW = "UNITS_RAW";

    private Units targetMdxUnit;
    private javax.measure.Unit<?> mdxJavaUnit;
    private javax.measure.Unit<?> targetUnit;
    private Unit userUnit;

    /** A converter for the unit the signal's definition names (its UNITS_RAW parameter). */
    public UnitsConverter(final MDLItem mdlItem, final Application application) {
        final String literal = mdlItem == null ? null : mdlItem.getParameterStringValue(UNITS_RAW);
        setTargetMdxUnit(literal == null ? null : Units.get(literal));
        updateCachedUserUnit();
    }

    /** A converter for an MDX unit literal, such as "kPa". */
    public UnitsConverter(final String mdxUnitLiteral) {
        setTargetMdxUnit(mdxUnitLiteral == null ? null : Units.get(mdxUnitLiteral));
        updateCachedUserUnit();
    }

    public Units getMdxUnit() {
        return targetMdxUnit;
    }

    public Units getTargetMdxUnit() {
        return targetMdxUnit;
    }

    /** Sets the unit the values arrive in. */
    public final void setTargetMdxUnit(final Units units) {
        this.targetMdxUnit = units;
        this.mdxJavaUnit = javaUnit(units);
    }

    /** @return the unit the values are converted to */
    public javax.measure.Unit<?> getTargetUnit() {
        return targetUnit;
    }

    /** Converts to this unit instead of the user's. */
    public void setTargetUnit(final Units units) {
        this.targetUnit = javaUnit(units);
    }

    /** Reads the user's unit for the signal's quantity again, after the settings changed. */
    public final void updateCachedUserUnit() {
        userUnit = targetMdxUnit == null ? null : Common.getUserUnit(targetMdxUnit);
        targetUnit = userUnit == null ? mdxJavaUnit : userUnit.getJavaUnit();
    }

    /** @return the user's unit for the quantity, found from the unit literal alone */
    public Unit getCurrentUserUnitNoMDX() {
        return userUnit;
    }

    /** @return the name the user's unit is shown with, or the MDX unit's when there is none */
    public String getUserUnitName() {
        if (userUnit != null) {
            return userUnit.getDisplayName();
        }
        return targetMdxUnit == null ? "" : targetMdxUnit.getName();
    }

    /** @return the literal of the user's unit (its id without the quantity, "degF"), or the MDX unit's */
    public String getUserLiteralName() {
        return userUnit != null ? userUnit.getID().substring(userUnit.getID().indexOf('-') + 1)
                : targetMdxUnit == null ? "" : targetMdxUnit.getLiteral();
    }

    /**
     * @param toUser true converts an MDX value to the user's unit, false the other way
     * @return the converted value; unchanged when either unit is unknown or they don't match
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public double convertValueMdxToUserUnits(final double value, final boolean toUser) {
        if (mdxJavaUnit == null || targetUnit == null) {
            return value;
        }
        try {
            final UnitConverter converter = toUser ? ((javax.measure.Unit) mdxJavaUnit).getConverterToAny(targetUnit)
                    : ((javax.measure.Unit) targetUnit).getConverterToAny(mdxJavaUnit);
            return converter.convert(value);
        } catch (Exception e) {
            LOG.debug("No conversion from {} to {}", mdxJavaUnit, targetUnit, e);
            return value;
        }
    }

    public double convertToUserUnits(final double value) {
        return convertValueMdxToUserUnits(value, true);
    }

    public double convertToUserUnits(final Double value) {
        return convertValueMdxToUserUnits(value, true);
    }

    private static javax.measure.Unit<?> javaUnit(final Units units) {
        if (units == null) {
            return null;
        }
        try {
            return new UnitSpecImpl().getUnitFor(units).getJavaUnit();
        } catch (Exception e) {
            LOG.debug("Unit {} not in the unit specification", units, e);
            return null;
        }
    }
}
