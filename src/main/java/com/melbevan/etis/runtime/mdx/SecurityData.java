package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element SecurityData, as read from an ECU's MDX description.
 */
public interface SecurityData extends MdxObject {

    List<FixedBytes> getFixedBytes();

    void setFixedBytes(List<FixedBytes> fixedBytes);

    List<FalseAccessData> getFalseAccessData();

    void setFalseAccessData(List<FalseAccessData> falseAccessData);
}
