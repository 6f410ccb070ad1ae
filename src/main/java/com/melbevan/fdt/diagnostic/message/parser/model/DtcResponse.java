/*
 * Pairs the captured payload hex with its parsed entries; the list is stored as passed, not
 * copied, so it keeps the order the parser produced.
 */
package com.melbevan.fdt.diagnostic.message.parser.model;

import java.util.List;

public class DtcResponse {
	private final String hexResponse;
	private final List<DtcData> dtcs;

	public DtcResponse(String hexResponse, List<DtcData> dtcs) {
		this.hexResponse = hexResponse;
		this.dtcs = dtcs;
	}

	public String getHexResponse() {
		return hexResponse;
	}

	public List<DtcData> getDtcs() {
		return dtcs;
	}
}
