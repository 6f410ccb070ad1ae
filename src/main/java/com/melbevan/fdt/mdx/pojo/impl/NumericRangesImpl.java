/*
 * Collects three separate lists, of ReadRange, WriteRange and ControlRange objects, behind the
 * NumericRanges interface. The lists are unrelated to each other here. Each setter calls
 * checkImmutable and then stores its list reference as given.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.ControlRange;
import com.melbevan.etis.runtime.mdx.NumericRanges;
import com.melbevan.etis.runtime.mdx.ReadRange;
import com.melbevan.etis.runtime.mdx.WriteRange;

import java.util.List;

public class NumericRangesImpl extends AbstractMdxObject implements NumericRanges {

    private static final long serialVersionUID = -2604447703946506897L;

    /**
     * All three lists are null until their setter runs, so a caller reading an unset range gets
     * null rather than an empty list.
     */
    private List<ReadRange> readRange;
    private List<WriteRange> writeRange;
    private List<ControlRange> controlRange;

    @Override
    public List<ReadRange> getReadRange() {
        return readRange;
    }

    /**
     * @param readRange the readRange to set
     */
    public void setReadRange(List<ReadRange> readRange) {
        checkImmutable();
        this.readRange = readRange;
    }

    @Override
    public List<WriteRange> getWriteRange() {
        return writeRange;
    }

    /**
     * @param writeRange the writeRange to set
     */
    public void setWriteRange(List<WriteRange> writeRange) {
        checkImmutable();
        this.writeRange = writeRange;
    }

    @Override
    public List<ControlRange> getControlRange() {
        return controlRange;
    }

    /**
     * @param controlRange the controlRange to set
     */
    public void setControlRange(List<ControlRange> controlRange) {
        checkImmutable();
        this.controlRange = controlRange;
    }

}
