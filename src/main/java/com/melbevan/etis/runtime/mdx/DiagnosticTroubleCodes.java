/*
 * Gathers an ECU's trouble-code data: the list of Dtc elements plus capability groups for status
 * bits, failure types, snapshots, extended data records, warning indicators and operation cycles,
 * each of which wraps its own list of entries.
 */
package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element DiagnosticTroubleCodes, as read from an ECU's MDX description.
 */
public interface DiagnosticTroubleCodes extends MdxObject {

    DtcStatusBitsSupported getDtcStatusBitsSupported();

    void setDtcStatusBitsSupported(DtcStatusBitsSupported dtcStatusBitsSupported);

    DtcFailureTypesSupported getDtcFailureTypesSupported();

    void setDtcFailureTypesSupported(DtcFailureTypesSupported dtcFailureTypesSupported);

    DtcSnapshotSupported getDtcSnapshotSupported();

    void setDtcSnapshotSupported(DtcSnapshotSupported dtcSnapshotSupported);

    /**
     * Unlike its neighbours this count is a plain long rather than a wrapper element, so it cannot
     * use null to signal that it is absent.
     */
    long getDtcNumberFreezeFramesSupported();

    void setDtcNumberFreezeFramesSupported(long dtcNumberFreezeFramesSupported);

    DtcExtendedDataRecordsSupported getDtcExtendedDataRecordsSupported();

    void setDtcExtendedDataRecordsSupported(DtcExtendedDataRecordsSupported dtcExtendedDataRecordsSupported);

    DtcWarningIndicatorsSupported getDtcWarningIndicatorsSupported();

    void setDtcWarningIndicatorsSupported(DtcWarningIndicatorsSupported dtcWarningIndicatorsSupported);

    DtcOperationCyclesSupported getDtcOperationCyclesSupported();

    void setDtcOperationCyclesSupported(DtcOperationCyclesSupported dtcOperationCyclesSupported);

    /**
     * Each Dtc in this list carries its own list of DtcFailureInfo entries.
     */
    List<Dtc> getDtc();

    void setDtc(List<Dtc> dtc);
}
