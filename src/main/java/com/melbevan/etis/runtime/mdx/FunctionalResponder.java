package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element FunctionalResponder, as read from an ECU's MDX description.
 */
public interface FunctionalResponder extends MdxObject {

    long getPhysicalAddress();

    void setPhysicalAddress(long physicalAddress);

    long getResponseAddress();

    void setResponseAddress(long responseAddress);
}
