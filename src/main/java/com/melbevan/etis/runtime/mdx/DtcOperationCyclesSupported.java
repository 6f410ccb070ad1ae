package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element DtcOperationCyclesSupported, as read from an ECU's MDX description.
 */
public interface DtcOperationCyclesSupported extends MdxObject {

    List<DtcOperationCycle> getDtcOperationCycle();

    void setDtcOperationCycle(List<DtcOperationCycle> dtcOperationCycle);
}
