package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element AgedCount, as read from an ECU's MDX description.
 */
public interface AgedCount extends MdxObject {

    short getValue();

    void setValue(short value);

    String getStatusBitRef();

    void setStatusBitRef(String statusBitRef);
}
