/*
 * Receives the modified parameter list that WritePidDataCommand hands over for writing.
 */
package com.melbevan.fdt.hmi.complextools.program.param;

import com.melbevan.fdt.hmi.complextools.program.param.parser.ECUDetailsDisplay;

import java.util.List;

public interface WritePidDataCommandReceiver {
	
	public void writePidData(List<ECUDetailsDisplay> paramList); 

}
