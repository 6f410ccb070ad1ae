package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element DepValue, as read from an ECU's MDX description.
 */
public interface DepValue extends MdxObject {

    String getValue();

    void setValue(String value);

    long getStringLength();

    void setStringLength(long value);

    String getSubFieldOrCdpRef();

    void setSubFieldOrCdpRef(String value);

    String getSubstringStart();

    void setSubstringStart(String value);
}
