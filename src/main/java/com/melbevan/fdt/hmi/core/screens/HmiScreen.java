/*
 * Screen contract: names for screens, argument keys, result codes and progress keys, plus setData
 * and open. A screen is given its name, arguments and listener through setData, then shown with
 * open. Fields in an interface are implicitly public static final, so each constant is a
 * compile-time value shared by all implementers.
 */
package com.melbevan.fdt.hmi.core.screens;

import com.melbevan.fdt.hmi.core.commands.ScreenOperationListener;

import java.util.Set;

public interface HmiScreen {
    /** Screen names */
    String SELECT_DEVICE = "SelectDevice"; //$NON-NLS-1$
    String COMMS_LOSS = "CommsLoss"; //$NON-NLS-1$
    String DEVICE_NOT_CONNECTED = "DeviceNotConnected"; //$NON-NLS-1$
    String ERROR_FAILED = "DeviceErrorFailed"; //$NON-NLS-1$
    String ERR_TIMEOUT = "DeviceErrorTimeout"; //$NON-NLS-1$
    String DLC_NOT_CONNECTED = "DLCNotConnected";
    /**
     * A separate key from DEVICE_NOT_CONNECTED; the code here does not tie the two together.
     */
    String DEVICE_NOT_CONNECTED_ACTION = "DecideNotConnectedAction";
    String COMMS_LOSS_ACTION = "CommsLossAction";	
    String START_VCMII_UPDATE = "StartVcmiiUpdate";
    String START_VCMII_UPDATE_ACTION = "StartVcmiiUpdateAction";
	String VCMII_UPDATE_MONITOR = "VcmiiUpdateMonitor";
    String INSUFFICIENT_DATA_FROM_MODULE = "InsufficientDataFromModule";    	
    String INSUFFICIENT_DATA_FROM_MODULE_ACTION = "InsufficientDataFromModuleAction";

    /** Screen argument names */
    String SELECT_DEVICE_OK_TO_CONNECT = "OkToConnect"; //$NON-NLS-1$
    String SELECT_DEVICE_DEVICE_NAME = "SelectedDeviceName"; //$NON-NLS-1$
    String SELECT_DEVICE_INSTANCE_NAME = "SelectedInstanceName"; //$NON-NLS-1$
    /**
     * Unlike the keys above, this one starts with a lowercase letter; lookups through getArgument
     * ignore case anyway.
     */
    String TOOL_NAME = "toolName";
    
    /** HmiScreen result codes for Comms Loss Dialog **/
    final int COMMS_LOSS_ACTION_RETRY = 0;
    final int COMMS_LOSS_ACTION_CANCEL = 1;
    final int COMMS_LOSS_ACTION_SELECT = 2;
        
    /** HmiScreen result codes for Start Vcmii Dialog **/
    final int START_VCMII_UPDATE_CANCEL = 0;
    final int START_VCMII_UPDATE_SELECT = 1;
    /**
     * The values are 0, 1 and 3, so a result code cannot be treated as a count or an index.
     */
    final int START_VCMII_UPDATE_CONTINUE = 3;
    
    /** VcmiiUpdateMonitor parameters **/
    final String VCMII_UPDATE_MONITOR_TOTAL_PROGRESS = "TotalProgress";
    /**
     * These keys are looked up through getArgument, where case does not matter.
     */
    final String VCMII_UPDATE_MONITOR_CURRENT_PROGRESS = "CurrentProgress";    
    final String VCMII_UPDATE_MONITOR_TOTAL_COMPS = "TotalComponents";
    final String VCMII_UPDATE_MONITOR_CURRENT_COMP = "CurrentComponent";    
    final String VCMII_UPDATE_MONITOR_RESULT = "UpdateResult";    
    
	/**
	 * Must run before open, since open in AbstractSwtScreen reads the state stored here.
	 */
	public void setData(String screen, Set<HmiScreenArgument> arguments,
			ScreenOperationListener listener);
	
	/**
	 * In AbstractSwtScreen this schedules the screen on the SWT UI thread and returns at once.
	 */
	void open();
}
