package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element NumericRanges, as read from an ECU's MDX description.
 */
public interface NumericRanges extends MdxObject {

    List<ReadRange> getReadRange();

    void setReadRange(List<ReadRange> readRange);

    List<WriteRange> getWriteRange();

    void setWriteRange(List<WriteRange> writeRange);

    List<ControlRange> getControlRange();

    void setControlRange(List<ControlRange> controlRange);
}
