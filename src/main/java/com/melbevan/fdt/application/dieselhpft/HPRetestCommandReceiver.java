/*
 * Handles the HMI retest and popup callbacks for the Diesel HPFT tool. Apart from
 * saveLastException, each action works only when the comms service passed in is a DieselHpftImpl,
 * and it stores that cast in dieselHPFTImpl. retest first closes the precondition and temp
 * screens, then the results screen. If no results screen is open, it flags a retry and calls
 * retryHP at once; otherwise it only sets the retry flag. showPopup checks the cable connection,
 * then either flags a retry or shuts down comms and the device connection.
 */
package com.melbevan.fdt.application.dieselhpft;

import com.melbevan.fdt.application.core.comms.CommsServices;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.dieselhpft.screens.PreConditionScreen;
import com.melbevan.fdt.application.dieselhpft.screens.ResultsScreen;
import com.melbevan.fdt.application.dieselhpft.screens.TempScreen;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.dieselhpft.commands.CloseHPDieselDisplayScreenCommand;
import com.melbevan.fdt.hmi.dieselhpft.commands.RetestCommandReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used to represent a retest command receiver which is invoked when retest has
 * been clicked. This will call out to the application to notify that retest has
 * been requested
 *
 *
 */
public class HPRetestCommandReceiver implements RetestCommandReceiver {
	
	private static final transient Logger LOG = LoggerFactory.getLogger(HPRetestCommandReceiver.class);
	
	private final CommsServices commsServices;
	private DieselHpftImpl dieselHPFTImpl;

	/**
	 * Creates the Retest Command Receiver.
	 * 
	 * @param commsServices 
	 * 			Used to store the reference to the main application.
	 */
	public HPRetestCommandReceiver(CommsServices commsServices) {
		this.commsServices = commsServices;
	}

	@Override
	public void saveLastException(final Exception exception) {
		// The exception is dropped when no complex tool application is attached.
		final HmiComplexToolApplication hmiComplexApp = commsServices.getComplexToolApplication();
		if (hmiComplexApp != null) {
			hmiComplexApp.saveLastException(exception);
		}
	}
	
	/**
	 * Closes the temp and precondition screens that are open.
	 * 
	 */
	public void closeExcessScreens() {
		if(commsServices != null && commsServices instanceof DieselHpftImpl) {
			dieselHPFTImpl = (DieselHpftImpl) commsServices;
			PreConditionScreen precondition = dieselHPFTImpl.getPreconditionScreen();
			if(precondition != null) {
				// The close command is sent to the HMI before the screen object itself is closed,
				// and the temp and result screens follow the same order.
				CommandUtil.invokeCommand(new CloseHPDieselDisplayScreenCommand(precondition.getCurrentScreen(), "precondition"));
				precondition.closeScreen();				
				LOG.info("Close precondition");				
			}				
			TempScreen temp = dieselHPFTImpl.getTempScreen();
			if (temp != null) {			
				CommandUtil.invokeCommand(new CloseHPDieselDisplayScreenCommand(temp.getCurrentScreen(), "temp"));
				temp.closeScreen();
				LOG.info("Close temp");				
			}	
		}
	}
	
	/**
	 * Closes the result screen, or retries directly if no result screen is open.
	 * 
	 */
	public void closeResultScreen() {
		LOG.info("retest closeResultScreen Called");
		if(commsServices != null && commsServices instanceof DieselHpftImpl ) {
			dieselHPFTImpl = (DieselHpftImpl) commsServices;				
			ResultsScreen results = dieselHPFTImpl.getResultsScreen();
			// With a results screen open, only the retry flag is set and retryHP is not called
			// from here.
			if (results != null) {
				CommandUtil.invokeCommand(new CloseHPDieselDisplayScreenCommand(results.getCurrentScreen(), "result"));
				results.closeScreen();
				dieselHPFTImpl.setRetry(true);  
			} else {
				dieselHPFTImpl.setRetry(true);
				dieselHPFTImpl.retryHP();
			}	

	    }
	}
	
	@Override
	public void retest() {
		LOG.info("Retest Called");
		// This order makes sure the precondition and temp screens are gone before the result
		// screen closes or a retry starts.
		closeExcessScreens();		
		closeResultScreen();
		LOG.info("Finished closing Screens in HPRetestCommandReceiver");
	}
	
	
	@Override
	public void showPopup() {	
		if(commsServices instanceof DieselHpftImpl) {
		HmiComplexToolApplication hmiComplexApp = commsServices.getComplexToolApplication();		
			dieselHPFTImpl = (DieselHpftImpl) commsServices;
			if (hmiComplexApp != null) {
				commsServices.checkVehicleCableConnection();
				// OK_RETRY is the only response that keeps the session going; any other response
				// stops all activity, stops comms and closes the device connection.
				if(commsServices.getDeviceHandlingResponse() == DeviceHandlingResponse.OK_RETRY) {
					LOG.info("Device connection Okay Retry & Retest, should be from systemselect");
					dieselHPFTImpl.setRetry(true);
				} else { 
					dieselHPFTImpl.getComplexToolApplication().stopAll();
					dieselHPFTImpl.stopComms();
					dieselHPFTImpl.getComplexToolApplication().closeDeviceConnection();
				}
			}
		}
	}
}
