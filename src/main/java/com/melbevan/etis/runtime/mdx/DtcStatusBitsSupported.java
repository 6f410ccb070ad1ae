package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element DtcStatusBitsSupported, as read from an ECU's MDX description.
 */
public interface DtcStatusBitsSupported extends MdxObject {

    Object getGroup();

    void setGroup(Object group);

    List<DtcStatusBit> getDtcStatusBit();

    void setDtcStatusBit(List<DtcStatusBit> dtcStatusBit);

    List<DtcStatusField> getDtcStatusField();

    void setDtcStatusField(List<DtcStatusField> iDtcStatusField);
}
