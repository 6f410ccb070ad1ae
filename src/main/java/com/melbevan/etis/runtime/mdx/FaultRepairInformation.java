package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element FaultRepairInformation, as read from an ECU's MDX description.
 */
public interface FaultRepairInformation extends MdxObject {

    List<PossibleCause> getPossibleCause();

    void setPossibleCause(List<PossibleCause> possibleCause);
}
