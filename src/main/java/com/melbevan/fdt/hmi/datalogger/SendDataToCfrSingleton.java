package com.melbevan.fdt.hmi.datalogger;

import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.moduletoolbox.Tool;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxManagerSingleton;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxUtils;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class holds the flags and selected signal information for the CFR Application as a singleton instance.
 *
 */
public class SendDataToCfrSingleton {

	/** Single instance of the class. */
	private static SendDataToCfrSingleton instance = null;

	/** Flag to indicate the CFR application is invoked from datalogger or not. */
	private boolean invokeFromDL = false;
	
	/** List of signals selected from the datalogger view. */
	private List<HmiSignal> selectedSignals = new ArrayList<>();
	
	private static final Logger LOG = LoggerFactory.getLogger(SendDataToCfrSingleton.class);
	
	/**
	 * Default private constructor.
	 */
	private SendDataToCfrSingleton() {
		//do nothing..
	}
	
	/**
	 * Function to get instance of the singleton object.
	 * @return instance of SendDataToCfrSingleton
	 */
	public static synchronized SendDataToCfrSingleton getInstance() {
		if (instance == null) {
			instance = new SendDataToCfrSingleton();
		}
		return instance;
	}
	
	/**
	 * Remove singleton instance of the class.
	 */
	public static synchronized void removeInstance() {
		// The next getInstance returns a fresh object with invokeFromDL false and an empty list.
		instance = null;
	}


	/**
	 * @return the invokeFromDL
	 */
	public boolean isInvokeFromDL() {
		return invokeFromDL;
	}

	/**
	 * @param invokeFromDL the invokeFromDL to set
	 */
	public void setInvokeFromDL(boolean invokeFromDL) {
		this.invokeFromDL = invokeFromDL;
	}

	/**
	 * @return the selectedSignals
	 */
	public List<HmiSignal> getSelectedSignals() {
		// Returns the live list, so caller changes alter the singleton's state.
		return selectedSignals;
	}

	/**
	 * @param selectedSignals the selectedSignals to set
	 */
	public void setSelectedSignals(List<HmiSignal> selectedSignals) {
		this.selectedSignals = selectedSignals;
	}
	
	/**
	 * Clears the stored list in place, including a list that was passed to setSelectedSignals.
	 */
	public void clearSelectedSignalList() {
		this.selectedSignals.clear();
	}
	
	/**
	 * asyncExec returns at once; the tool starts later on the display thread.
	 */
	public void startCFRApp() {
		DisplayUtils.asyncExec(new Runnable() {
			
			@Override
			public void run() {
				runToolboxCFRApplication("G1847348");
			}
		});
	}
	
	/**
	 * If no tool matches strUID, nothing runs and nothing is logged. Only a false result from
	 * runTool is logged.
	 */
	private void runToolboxCFRApplication(String strUID){
		
		Tool tool =ToolboxUtils.getToolfromProcUid(strUID);
		if (tool != null ) {
			if(!(ToolboxManagerSingleton.getInstance().runTool(tool))){
				LOG.error("Failed to run CFR from DL..");
			}		
		} 
	}
	
	/**
	 * Same as startCFRApp, but with a different tool id.
	 */
	public void startCFRUploadApp() {
		DisplayUtils.asyncExec(new Runnable() {
			
			@Override
			public void run() {
				runToolboxCFRApplication("G1847349");
			}
		});
	}
}
