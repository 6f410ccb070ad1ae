/*
 * Holds one PID support identifier with its list of Pidconfig entries, through plain getters and
 * setters that store and return the list reference as given.
 */
package com.melbevan.fdt.application.selftest.supportedPidsProcess;

import java.util.List;

public class AllPids {

	private String pidsupportId;
	private List<Pidconfig> pidconfig;

	public String getPidsupportId() {
		return pidsupportId;
	}

	public void setPidsupportId(String pidSupportId) {
		this.pidsupportId = pidSupportId;
	}

	public List<Pidconfig> getPidconfig() {
		return pidconfig;
	}

	public void setPidconfig(List<Pidconfig> pidconfig) {
		this.pidconfig = pidconfig;
	}
}
