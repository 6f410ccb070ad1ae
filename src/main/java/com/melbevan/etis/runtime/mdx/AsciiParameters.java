package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element AsciiParameters, as read from an ECU's MDX description.
 */
public interface AsciiParameters extends MdxObject {

    Justification getJustification();

    void setJustification(Justification justification);

    short getAsciiFillValue();

    void setAsciiFillValue(short asciiFillValue);
}
