package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element OperationCycle, as read from an ECU's MDX description.
 */
public interface OperationCycle extends MdxObject {

    String getOpCycleRef();

    void setOpCycleRef(String opCycleRef);
}
