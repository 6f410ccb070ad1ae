/*
 * Carries one snapshot's id, its list of PID readings and an incomplete-data flag. pids stays null
 * until setPids is called, and the setter keeps the caller's list rather than a copy.
 */
package com.melbevan.fdt.hmi.selftest.common;

import java.util.List;

public class SnapshotTestData {

    private String id;
    private List<PidTestData> pids;
    private boolean incompleteFFData = false;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<PidTestData> getPids() {
		return pids;
    }

	public void setPids(List<PidTestData> pids) {
        this.pids = pids;
	}

    public boolean isIncompleteFFData() {
        return incompleteFFData;
    }

    public void setIncompleteFFData(boolean incompleteFFData) {
        this.incompleteFFData = incompleteFFData;
    }
}
