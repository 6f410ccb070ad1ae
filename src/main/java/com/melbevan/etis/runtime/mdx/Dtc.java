package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element Dtc, as read from an ECU's MDX description.
 */
public interface Dtc extends MdxObject, com.melbevan.fdrs.comms.rnd.model.gmrdb.api.Dtc {

    int getNumber();

    void setNumber(int number);

    String getDescription();

    void setDescription(String description);

    List<DtcFailureInfo> getDtcFailureInfo();

    void setDtcFailureInfo(List<DtcFailureInfo> dtcFailureInfo);

    String getId();

    void setId(String id);
}
