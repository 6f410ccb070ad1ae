/*
 * Carries a pair of double bounds for ControlRange; each setter calls checkImmutable first, so the
 * field is written only after that check returns.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.ControlRange;

public class ControlRangeImpl extends AbstractMdxObject implements ControlRange {

    private static final long serialVersionUID = 2113627341309034089L;

    /**
     * Both bounds read 0.0 until their setters run.
     */
    private double minControlValue;
    private double maxControlValue;

    public double getMinControlValue() {
        return minControlValue;
    }

    public void setMinControlValue(double value) {
        checkImmutable();
        this.minControlValue = value;
    }

    public double getMaxControlValue() {
        return maxControlValue;
    }

    public void setMaxControlValue(double value) {
        checkImmutable();
        this.maxControlValue = value;
    }

}
