package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element DepRange, as read from an ECU's MDX description.
 */
public interface DepRange extends MdxObject {

    double getMinDepValue();

    void setMinDepValue(double value);

    double getMaxDepValue();

    void setMaxDepValue(double value);

    String getSubFieldOrCdpRef();

    void setSubFieldOrCdpRef(String value);
}
