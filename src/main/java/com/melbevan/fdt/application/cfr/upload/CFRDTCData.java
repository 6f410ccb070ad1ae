/*
 * Holds a mutable pair of integers, a DTC code and its code type, set at construction and
 * changeable through setters.
 */
package com.melbevan.fdt.application.cfr.upload;

public class CFRDTCData {
	private int code;
	private int codeType;
	
	public CFRDTCData(int code, int codeType) {
		this.code = code;
		this.codeType = codeType;
	}

	public int getDTCCode() {
		return code;
	}

	public void setDTCCode(int code) {
		this.code = code;
	}

	public int getDTCCodeType() {
		return codeType;
	}

	public void setDTCCodeType(int codeType) {
		this.codeType = codeType;
	}
	

}
