/*
 * Holds one batch's diagnostic results: a batch request id, a VIN and an array of command
 * statuses. Jackson fills it through the no-argument constructor and setters when
 * RDSimulatorRestServiceUtils.getResponses parses a reply.
 */
package com.melbevan.fdt.hmi.core.remotediag;

import com.melbevan.otx.api.complextool.DiagCommandStatus;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

public class RDCommandResponse {
	
	private String batchRequestId;
	
	private String vin;
	
	private DiagCommandStatus[] responses;

	
	public RDCommandResponse() {
		super();
	}
	@SuppressFBWarnings({"EI_EXPOSE_REP2"}) 
	public RDCommandResponse(String batchRequestId, String vin,
			DiagCommandStatus[] responses) {
		super();
		this.batchRequestId = batchRequestId;
		this.vin = vin;
		// The array is cloned, so later writes to the caller's array do not reach this object; a
		// null array throws NullPointerException here.
		this.responses = responses.clone();
	}

	public String getBatchRequestId() {
		return batchRequestId;
	}

	public void setBatchRequestId(String batchRequestId) {
		this.batchRequestId = batchRequestId;
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	/**
	 * Returns the stored array itself, so changes a caller makes to it are seen by this object.
	 */
	public @SuppressFBWarnings({"EI_EXPOSE_REP"}) DiagCommandStatus[] getResponses() {
		return responses;
	}

	public @SuppressFBWarnings({"EI_EXPOSE_REP2"})  void setResponses(DiagCommandStatus[] responses) {
		// Cloned like the constructor argument, so a null array throws NullPointerException.
		this.responses = responses.clone();
	}
}
