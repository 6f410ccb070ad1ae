/*
 * Holds a single string, opCycleRef, kept as plain text rather than as a linked object.
 * setOpCycleRef runs checkImmutable before it assigns, and the field is null until set.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.OperationCycle;

public class OperationCycleImpl extends AbstractMdxObject implements OperationCycle {

    private static final long serialVersionUID = -7675353663478859425L;

    private String opCycleRef;

    @Override
    public String getOpCycleRef() {
        return opCycleRef;
    }

    /**
     * @param opCycleRef the opCycleRef to set
     */
    public void setOpCycleRef(String opCycleRef) {
        checkImmutable();
        this.opCycleRef = opCycleRef;
    }

}
