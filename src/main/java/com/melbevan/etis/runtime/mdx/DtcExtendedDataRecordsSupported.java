package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element DtcExtendedDataRecordsSupported, as read from an ECU's MDX description.
 */
public interface DtcExtendedDataRecordsSupported extends MdxObject {

    List<DtcExtendedDataRecord> getDtcExtendedDataRecord();

    void setDtcExtendedDataRecord(List<DtcExtendedDataRecord> dtcExtendedDataRecord);
}
