package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element ReadRange, as read from an ECU's MDX description.
 */
public interface ReadRange extends MdxObject {

    double getMinReadValue();

    void setMinReadValue(double minReadValue);

    double getMaxReadValue();

    void setMaxReadValue(double maxReadValue);
}
