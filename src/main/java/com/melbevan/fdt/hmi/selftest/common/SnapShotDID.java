/*
 * Holds one snapshot's DID list with its mode text, trigger event byte, buffer dump text and an
 * incomplete-data flag. The two sorting helpers work on whatever list the caller passes in and do
 * not touch the stored didList, so sorting that list means passing getDidList() to one of them.
 */
package com.melbevan.fdt.hmi.selftest.common;

import com.melbevan.dsp.domain.vehicle.module.data.DSPSnapShotDIDInfo;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SnapShotDID {

    private String snapshotMode;
    /**
     * Starts as an empty mutable list, so callers can add to getDidList() before any setter runs;
     * setDidList stores the caller's reference itself, so later changes to that list show up here.
     */
    private List<DID> didList = new ArrayList<>();
    private byte triggerEvent;
    private String bufferDump;
    private boolean incompleteFFData = false;

    public List<DID> getDidList() {
        return didList;
    }

    public void setDidList(List<DID> didList) {
        this.didList = didList;
    }

    public void setSnapshotMode(String snapshotMode) {
        this.snapshotMode = snapshotMode;
    }

    public String getSnapshotMode() {
        return snapshotMode;
    }

    public byte getTriggerEvent() {
        return triggerEvent;
    }

    public void setTriggerEvent(byte triggerEvent) {
        this.triggerEvent = triggerEvent;
    }

    public String getBufferDump() {
        return bufferDump;
    }

    public void setBufferDump(String bufferDump) {
        this.bufferDump = bufferDump;
    }

    public boolean isIncompleteFFData() {
        return incompleteFFData;
    }

    public void setIncompleteFFData(boolean incompleteFFData) {
        this.incompleteFFData = incompleteFFData;
    }

    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public void sortingSnapshotDids(List<DSPSnapShotDIDInfo> dspSnapShotDIDInfo) {
        // Sorts the caller's list in place, ascending by getDIDName() with String.compareTo, which
        // is case-sensitive and goes character by character, e.g. "DD01" before "DD0A" because '1'
        // sorts before 'A'. Collections.sort is stable, so entries with equal names keep their
        // order.
        Collections.sort(dspSnapShotDIDInfo,
                new Comparator<DSPSnapShotDIDInfo>() {
                    @Override
                    public int compare(DSPSnapShotDIDInfo d1, DSPSnapShotDIDInfo d2) {
                        return d1.getDIDName().compareTo(d2.getDIDName());
                    }
                });
    }

    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public void sortingSimualtionDids(List<DID> dtcSnapshotDids) {
        // Same in-place, stable name sort as above, but keyed on DID.getName() for the given list.
        Collections.sort(dtcSnapshotDids,
                new Comparator<DID>() {
                    @Override
                    public int compare(DID d1, DID d2) {
                        return d1.getName().compareTo(d2.getName());
                    }
                });
    }
}
