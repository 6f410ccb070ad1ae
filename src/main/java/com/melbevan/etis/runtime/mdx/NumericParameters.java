package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element NumericParameters, as read from an ECU's MDX description.
 */
public interface NumericParameters extends MdxObject, com.melbevan.fdrs.core.model.common.api.NumericParameters {

    Resolution getResolution();

    void setResolution(Resolution resolution);

    double getOffset();

    void setOffset(double offset);

    Units getUnits();

    void setUnits(Units units);

    double getRangeLow();

    void setRangeLow(double rangeLow);

    double getRangeHigh();

    void setRangeHigh(double rangeHigh);
}
