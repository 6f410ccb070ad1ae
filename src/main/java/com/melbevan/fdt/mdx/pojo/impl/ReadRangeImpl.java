/*
 * Holds a minimum and a maximum read value as doubles, both 0.0 until set.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.ReadRange;

public class ReadRangeImpl extends AbstractMdxObject implements ReadRange {

    private static final long serialVersionUID = 2580665794645598475L;
    
	/**
	 * The setters accept any pair of doubles in any order; nothing here compares the minimum with
	 * the maximum or rejects NaN.
	 */
	private double minReadValue;
	private double maxReadValue;

	public double getMinReadValue() {
        return this.minReadValue;
    }

	public void setMinReadValue(double minReadValue) {
        checkImmutable();
        this.minReadValue = minReadValue;
    }

	public double getMaxReadValue() {
        return this.maxReadValue;
    }

	public void setMaxReadValue(double maxReadValue) {
        checkImmutable();
        this.maxReadValue = maxReadValue;
    }
}
