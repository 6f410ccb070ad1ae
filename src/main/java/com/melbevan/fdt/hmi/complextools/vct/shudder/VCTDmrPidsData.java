/*
 * Pairs one timestamp with the list of VCTDmrPid values captured at that moment; these are the
 * entries queued in VCTDataBuffer.
 */
package com.melbevan.fdt.hmi.complextools.vct.shudder;

import java.util.ArrayList;
import java.util.List;

public class VCTDmrPidsData {

    private List<VCTDmrPid> vctDmrPids = new ArrayList<VCTDmrPid>();
    private long timestamp;

    public VCTDmrPidsData(long timestamp, List<VCTDmrPid> vctDmrPids) {
        super();
        this.timestamp = timestamp;
        // The given list is stored as is, not copied, so later changes by the caller or through
        // getVctDmrPids show up here; passing null replaces the empty default list.
        this.vctDmrPids = vctDmrPids;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<VCTDmrPid> getVctDmrPids() {
        return vctDmrPids;
    }

    public void setVctDmrPids(List<VCTDmrPid> vctDmrPids) {
        this.vctDmrPids = vctDmrPids;
    }
}
