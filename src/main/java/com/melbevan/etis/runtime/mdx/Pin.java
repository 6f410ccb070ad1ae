package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element Pin, as read from an ECU's MDX description.
 */
public interface Pin extends MdxObject {

    SignalName getName();

    void setName(SignalName name);

    long getNumber();

    void setNumber(long number);
}
