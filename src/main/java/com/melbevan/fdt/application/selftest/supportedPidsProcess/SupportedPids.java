/*
 * Holds the list of SupportedPidConfig entries. It starts as an empty ArrayList, so the getter
 * returns a non-null list until the setter replaces it.
 */
package com.melbevan.fdt.application.selftest.supportedPidsProcess;

import java.util.ArrayList;
import java.util.List;

public class SupportedPids {
	private List<SupportedPidConfig> allsupportedpids = new ArrayList<SupportedPidConfig>();

	public List<SupportedPidConfig> getAllsupportedpids() {
		return allsupportedpids;
	}

	public void setAllsupporteddpids(List<SupportedPidConfig> allsupportedPids) {
		this.allsupportedpids = allsupportedPids;
	}
}
