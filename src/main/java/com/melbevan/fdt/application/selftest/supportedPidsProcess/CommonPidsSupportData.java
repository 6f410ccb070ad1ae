/*
 * Wraps a list of AllPids that has a getter but no setter in this class.
 */
package com.melbevan.fdt.application.selftest.supportedPidsProcess;

import java.util.List;

public class CommonPidsSupportData {
	private List<AllPids> allpids;

	public List<AllPids> getAllpids() {
		return allpids;
	}
}
