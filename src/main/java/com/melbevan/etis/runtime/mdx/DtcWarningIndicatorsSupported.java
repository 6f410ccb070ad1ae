package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element DtcWarningIndicatorsSupported, as read from an ECU's MDX description.
 */
public interface DtcWarningIndicatorsSupported extends MdxObject {

    List<DtcWarningIndicator> getDtcWarningIndicator();

    void setDtcWarningIndicator(List<DtcWarningIndicator> dtcWarningIndicator);
}
