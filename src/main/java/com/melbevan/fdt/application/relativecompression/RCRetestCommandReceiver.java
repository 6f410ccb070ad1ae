/*
 * Handles retest and popup commands for the Relative Compression tool, either closing its HMI
 * screens and restarting the run or tearing everything down on cancel. retest closes the countdown
 * and precondition screens first, then the results screen, and that step also sets the retry flag.
 * popup first checks the vehicle cable and then branches on the device handling response. OK_RETRY
 * leads to retest; any other value logs a comms error, stops the application and communications,
 * and closes the device connection. Screen work only happens when the injected CommsServices is a
 * RelativeCompressionImpl.
 */
package com.melbevan.fdt.application.relativecompression;

import com.melbevan.fdt.application.core.comms.CommsServices;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.relativecompression.screens.CountdownScreen;
import com.melbevan.fdt.application.relativecompression.screens.PreConditionScreen;
import com.melbevan.fdt.application.relativecompression.screens.ResultsScreen;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.relativecompression.commands.CloseRCDisplayScreenCommand;
import com.melbevan.fdt.hmi.relativecompression.commands.RetestCommandReceiver;
import com.melbevan.otx.services.vci.exception.VCIException;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RCRetestCommandReceiver implements RetestCommandReceiver{
    private static final Logger LOG = LoggerFactory.getLogger(RCRetestCommandReceiver.class);
    /**
     * Source of the complex tool application and device state; it is also cast to
     * RelativeCompressionImpl to reach the screens.
     */
    private final CommsServices commsServices;
    /**
     * Assigned only by closeExcessScreens and closeResultScreen.
     */
    private RelativeCompressionImpl rcImpl;


    public RCRetestCommandReceiver(CommsServices commsServices) {
        this.commsServices = commsServices;
    }
   
    @Override
    public void saveLastException(Exception exception) {
        // Does nothing when no complex tool application is attached.
        HmiComplexToolApplication hmiComplexApp = commsServices.getComplexToolApplication();
        if (hmiComplexApp != null) {
            hmiComplexApp.saveLastException(exception);
        }
    }
    @Override
    public void closeExcessScreens(){
        
        LOG.info("retest Called");
        // For a null or any other kind of CommsServices, the method does nothing.
        if (commsServices!= null &&  commsServices instanceof RelativeCompressionImpl) {
                rcImpl = (RelativeCompressionImpl) commsServices;
                CountdownScreen countDisplay=rcImpl.getCountdownScreen();
                if(countDisplay!=null){
                    // Each screen is closed in two steps: a command tells the HMI to close the
                    // displayed screen under its name, then the screen object itself is closed.
                    CommandUtil.invokeCommand(new CloseRCDisplayScreenCommand(countDisplay.getCurrentScreen(), "countdown"));
                    countDisplay.closeScreen();
                }

                PreConditionScreen precondition=rcImpl.getPreconditionScreen();
                if(precondition!=null){
                    CommandUtil.invokeCommand(new CloseRCDisplayScreenCommand(precondition.getCurrentScreen(), "precondition"));
                    precondition.closeScreen();
                }
                
            }
                    
    }
        
    
    @Override
    public void closeResultScreen(){
        if (commsServices!= null &&  commsServices instanceof RelativeCompressionImpl) {
                rcImpl = (RelativeCompressionImpl) commsServices;
                
                ResultsScreen results=rcImpl.getResultsScreen();
                
                // Both branches set the retry flag, but retryRC is called here directly only when
                // no results screen exists.
                if(results!=null){
                    CommandUtil.invokeCommand(new CloseRCDisplayScreenCommand(results.getCurrentScreen(), "result"));
                    results.closeScreen();
                    rcImpl.setRetry(true);
                }else{
                    rcImpl.setRetry(true);
                    rcImpl.retryRC();
                }
            }
                    
    }
    
    @Override
    public void retest() {
       
        LOG.info("Retest Called");        
        closeExcessScreens();
        closeResultScreen();
    }    
    @Override
    public void popup(){
        if (commsServices != null ) {        
        HmiComplexToolApplication hmiComplexApp = commsServices.getComplexToolApplication();
        if (hmiComplexApp!= null) {       
            
            commsServices.checkVehicleCableConnection();
            // The response is read right after the cable check, and any value other than OK_RETRY
            // is handled as a cancel.
            if(commsServices.getDeviceHandlingResponse()==DeviceHandlingResponse.OK_RETRY){
                LOG.info("Device connection Okay Retry");
                retest();
            } else{                           //CancelRetry   
                
                
                // Records the failure twice, as an author error log snapshot and as a stored
                // COMMS_ERROR of HIGH severity, each with a new VCIException.
                AuthorLogUtil.createAuthorErrorLogSnapshot(commsServices.getApplication(), "Device connection error", new VCIException());
                AuthorLogUtil.storeApplicationError(commsServices.getApplication(), new VCIException(), ApplicationState.COMMS_ERROR, Severity.HIGH, ApplicationStateSubtype.J2534_EXCEPTION);
                LOG.info("RC User decided to cancel");
                // Stops the application and comms before closing the device connection.
                hmiComplexApp.stopAll();
                if (commsServices instanceof RelativeCompressionImpl) {
                    ((RelativeCompressionImpl) commsServices).stopComms();
                }
                hmiComplexApp.closeDeviceConnection();
            }
            }
        }
        
    }
}
