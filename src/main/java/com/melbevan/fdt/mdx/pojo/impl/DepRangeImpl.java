package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.DepRange;

public class DepRangeImpl extends AbstractMdxObject implements DepRange {

    private static final long serialVersionUID = -127812812991949729L;

    /**
     * The bounds are set independently. Nothing here enforces min <= max, and both read 0.0 until
     * set, so an unset range is 0.0 to 0.0.
     */
    private double minDepValue;
    private double maxDepValue;
    /**
     * Kept as a plain string. It is not resolved or checked here.
     */
    private String subFieldOrCdpRef;

    /**
     * Gets the value of the minDepValue property.
     */
    public double getMinDepValue() {
        return minDepValue;
    }

    /**
     * Sets the value of the minDepValue property.
     */
    public void setMinDepValue(double value) {
        checkImmutable();
        this.minDepValue = value;
    }

    /**
     * Gets the value of the maxDepValue property.
     */
    public double getMaxDepValue() {
        return maxDepValue;
    }

    /**
     * Sets the value of the maxDepValue property.
     */
    public void setMaxDepValue(double value) {
        checkImmutable();
        this.maxDepValue = value;
    }

    /**
     * Gets the value of the subFieldOrCdpRef property.
     *
     * @return possible object is {@link String }
     */
    public String getSubFieldOrCdpRef() {
        return subFieldOrCdpRef;
    }

    /**
     * Sets the value of the subFieldOrCdpRef property.
     *
     * @param value allowed object is {@link String }
     */
    public void setSubFieldOrCdpRef(String value) {
        checkImmutable();
        this.subFieldOrCdpRef = value;
    }

}
