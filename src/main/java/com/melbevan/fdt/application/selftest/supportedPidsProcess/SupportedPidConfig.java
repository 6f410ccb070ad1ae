/*
 * Describes one PID with its identifier, SAE and other signal names, bits and a supported flag,
 * all set through plain setters. toString renders the object as JSON with the shared JsonUtil
 * object mapper. If serialization fails, it logs the error and falls back to hand-built text.
 */
package com.melbevan.fdt.application.selftest.supportedPidsProcess;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.melbevan.utils.JsonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SupportedPidConfig {

	private static final Logger LOG = LoggerFactory.getLogger(SupportedPidConfig.class);
	private String pidId;
	private String signalNameSAE;
	private String bits;
	private String signalName;
	private boolean supported;
	
	public String getPidId() {
		return pidId;
	}

	public void setPidId(String pidId) {
		this.pidId = pidId;
	}

	public String getSignalNameSAE() {
		return signalNameSAE;
	}

	public void setSignalNameSAE(String signalNameSAE) {
		this.signalNameSAE = signalNameSAE;
	}

	
	public String getSignalName() {
		return signalName;
	}

	public void setSignalName(String signalName) {
		this.signalName = signalName;
	}
	
	public String getBits() {
		return bits;
	}

	public void setBits(String bits) {
		this.bits = bits;
	}

	public boolean isSupported() {
		return supported;
	}
	
	/**
	 * The setter is named setIsSupported while the getter is isSupported, so tools that map
	 * properties by method name see different names for writing and reading.
	 */
	public void setIsSupported(boolean isSupported) {
		this.supported = isSupported;
	}
	
	@Override
	public String toString() {
		try {
			return JsonUtil.objectMapper().writeValueAsString(this);
		} catch (JsonProcessingException e) {
			LOG.error("Exception occurred:", e);
			// The fallback text leaves out signalName and labels bits as absolute bits.
			return "Pid ID:" + pidId + "   signal name SAE:" + signalNameSAE + "   absolute bits:" + bits + "  issupported:" + supported;
		}
		
	}

}
