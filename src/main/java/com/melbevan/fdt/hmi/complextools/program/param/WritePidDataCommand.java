/*
 * Carries a list of modified parameters and, when executed, passes it to a
 * WritePidDataCommandReceiver; execution returns no value.
 */
package com.melbevan.fdt.hmi.complextools.program.param;

import com.melbevan.fdt.hmi.complextools.program.param.parser.ECUDetailsDisplay;
import com.melbevan.otx.command.AbstractCommand;

import java.util.ArrayList;
import java.util.List;

public class WritePidDataCommand extends AbstractCommand<WritePidDataCommandReceiver, Void, RuntimeException> { 
	
	private List<ECUDetailsDisplay> modifiedParamList = new ArrayList<>();
	
	
	public WritePidDataCommand(List<ECUDetailsDisplay> paramList){
		// The initial empty list is replaced by whatever list the constructor receives.
		this.modifiedParamList = paramList;
	}
	

	@Override
	public Void execute(WritePidDataCommandReceiver receiver) {
		 receiver.writePidData(modifiedParamList);
		return null;
	}

}
