package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element BcdParameters, as read from an ECU's MDX description.
 */
public interface BcdParameters extends MdxObject {

    Justification getJustification();

    void setJustification(Justification justification);

    byte getBcdFillValue();

    void setBcdFillValue(byte bcdFillValue);
}
