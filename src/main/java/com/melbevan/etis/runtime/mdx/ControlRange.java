package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element ControlRange, as read from an ECU's MDX description.
 */
public interface ControlRange extends MdxObject {

    double getMinControlValue();

    void setMinControlValue(double value);

    double getMaxControlValue();

    void setMaxControlValue(double value);
}
