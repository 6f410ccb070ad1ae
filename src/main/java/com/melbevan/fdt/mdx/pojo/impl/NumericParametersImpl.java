/*
 * Holds a Resolution object, a double offset, a Units object and a pair of double range bounds
 * behind the NumericParameters interface. Each setter calls checkImmutable before it writes its
 * field.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melbevan.etis.runtime.mdx.NumericParameters;
import com.melbevan.etis.runtime.mdx.Resolution;
import com.melbevan.etis.runtime.mdx.Units;

/**
 * Jackson skips JSON properties that have no matching property here instead of failing, so input
 * with extra keys still deserializes.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class NumericParametersImpl extends AbstractMdxObject implements NumericParameters {

    private static final long serialVersionUID = -767257902608980704L;

    private Resolution resolution;
    private double offset;
    private Units units;
    private double rangeLow;
    private double rangeHigh;

    @Override
	public Resolution getResolution() {
        return resolution;
    }

    /**
     * @param resolution the resolution to set
     */
    @Override
	public void setResolution(Resolution resolution) {
        // Unlike the other setters, this one overrides a NumericParameters method, so code holding
        // only the interface type can change the resolution. The same check still runs first.
        checkImmutable();
        this.resolution = resolution;
    }

    @Override
    public double getOffset() {
        return offset;
    }

    /**
     * @param offset the offset to set
     */
    public void setOffset(double offset) {
        checkImmutable();
        this.offset = offset;
    }

    @Override
	public Units getUnits() {
        return units;
    }

    /**
     * @param units the units to set
     */
    public void setUnits(Units units) {
        checkImmutable();
        this.units = units;
    }

    @Override
    public double getRangeLow() {
        return rangeLow;
    }

    /**
     * @param rangeLow the rangeLow to set
     */
    public void setRangeLow(double rangeLow) {
        // rangeLow and rangeHigh are written independently, and no ordering between them is
        // enforced here, so they can be set in either order.
        checkImmutable();
        this.rangeLow = rangeLow;
    }

    @Override
    public double getRangeHigh() {
        return rangeHigh;
    }

    /**
     * @param rangeHigh the rangeHigh to set
     */
    public void setRangeHigh(double rangeHigh) {
        checkImmutable();
        this.rangeHigh = rangeHigh;
    }

}
