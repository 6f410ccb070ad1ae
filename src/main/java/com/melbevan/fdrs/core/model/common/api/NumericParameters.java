package com.melbevan.fdrs.core.model.common.api;

import com.melbevan.etis.runtime.mdx.Resolution;
import com.melbevan.etis.runtime.mdx.Units;

/**
 * Scaling of a numeric value, value = raw * resolution + offset in units, and its valid range.
 */
public interface NumericParameters {

    Resolution getResolution();

    double getOffset();

    Units getUnits();

    double getRangeLow();

    double getRangeHigh();
}
