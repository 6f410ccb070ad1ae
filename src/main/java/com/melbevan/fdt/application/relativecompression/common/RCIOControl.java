/*
 * Wraps diagnostic requests to the Relative Compression module: short-term adjustment and return
 * of control for a DID, and security access at level 3. Controllers come from the
 * RelativeCompressionImpl passed to the constructor and are cached in fields, first the module
 * controller and then a DID controller built from it. The DID requests return false instead of
 * throwing when a controller is missing or the comms call fails. Security access throws once the
 * user declines to retry.
 */
package com.melbevan.fdt.application.relativecompression.common;

import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.utils.SecurityAccessErrorPopup;
import com.melbevan.fdt.application.relativecompression.RelativeCompressionImpl;
import com.melbevan.fdt.comms.DidController;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.types.SecurityLevel;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RCIOControl {

    private static final Logger LOG = LoggerFactory.getLogger(RCIOControl.class);

    /**
     * Created on the first successful getDidController call and returned on all later calls.
     */
    private DidController didController=null;
    private ModuleController moduleController = null;
    private RelativeCompressionImpl relativeCompression = null;
    
    /**
     * Mask and value sent with each adjustment; the same mask is used when returning control.
     */
    static final ByteCollection RC_FINAL_MASK = new ByteCollection(0);
    static final ByteCollection RC_FINAL_VALUE = new ByteCollection((byte) 0xFF,1);

    public RCIOControl(RelativeCompressionImpl rcImpl) {
       relativeCompression = rcImpl;              
       // Fetched eagerly here; if this fails the field stays null and later calls try again.
       moduleController = getModuleController();
    }
    
    /**
   * Sends a short-term adjustment for the given DID
   *
   * @return true if the adjustment request succeeded
   */
    public boolean shortTermAdjustment(int didID){
        boolean returnVal=false;
        
        try {
            DidController controller = getDidController(didID);
            // A null controller means creation has already logged and stored an error, so this
            // only reports failure.
            if (controller == null) {
                return false;
            }
            controller.shortTermAdjustment(RC_FINAL_VALUE, RC_FINAL_MASK );
            returnVal=true;
        } catch (FdtCommsException e) {
           // Comms failures are logged and reported as false rather than rethrown.
           LOG.error(e+ ": FAILED shortTermAdjustment - ModifyPID ");
        }
        return returnVal;
    }
    /**
     * Returns control of the given DID to the ECU
     * @return true if the request succeeded
     */
    public boolean returnControlToECU(int didID){
        boolean returnVal =false;

        try {
            DidController controller = getDidController(didID);
            if (controller == null) {
                return false;
            }
            controller.returnControlToECU(RC_FINAL_MASK);
            returnVal = true;
        } catch (FdtCommsException e) {
            LOG.error("FAILED returnControlToECU - Exit Command " + e);
        }
        return returnVal;
        }    
   /**
    * Security Access with Level 3; on failure the user may choose to retry
    * 
    * @return Boolean whether it was successful or not
    * @throws FdtCommsException
    */
    public boolean sendSecurityAccess() throws FdtCommsException {
        try {
        ModuleController controller = getModuleController();
        if (controller == null) {
            // A missing module controller is turned into an exception, so it goes through the same
            // retry popup as a refused request.
            throw new FdtCommsException();
        }
        controller.requestSecurityAccess(SecurityLevel.LEVEL_3);
            return true;
        } catch (FdtCommsException e) {
            LOG.error("Security Request failed for module" + e);
            // Each time the user chooses to retry, the method calls itself again; declining throws
            // a new FdtCommsException that does not carry the original one.
            if (showPopupFor27Service()) {
                return sendSecurityAccess();
            }else{
                throw new FdtCommsException();
            }
           
        }
    }   
    
     public DidController getDidController(int didID) {
     // Built only when no controller is cached yet; on failure the error is logged, stored as a
     // HIGH severity TEST_FAIL, and null is returned.
     if(didController==null){
        try {
            ModuleController controller = getModuleController();
            if (controller == null) {
                return null;
            }
            didController = controller.createDidController(didID);
        } catch (FdtCommsException e) {
            LOG.error(e+ ":Failed to create DidController for DID:" + didID);
            AuthorLogUtil.storeApplicationError(relativeCompression.getApplication(), e, ApplicationState.APP_ERROR, Severity.HIGH, ApplicationStateSubtype.TEST_FAIL);
            return null;
        }
     }
    return  didController;
    }
    
    public ModuleController getModuleController() {
        // Caches the controller for the module address; on failure the error is logged and stored,
        // and null is returned so the next call tries again.
        if(moduleController==null){
            try {
                moduleController = relativeCompression.getModuleController(relativeCompression.getModuleAddress());
            } catch (FdtCommsException e) {
                LOG.error("Failed to get modulecontroller", e);
                AuthorLogUtil.storeApplicationError(relativeCompression.getApplication(), e, ApplicationState.APP_ERROR, Severity.HIGH, ApplicationStateSubtype.TEST_FAIL);
            }
        }        
        return moduleController;
    }   
    
    private boolean showPopupFor27Service(){
        // The popup's result decides whether sendSecurityAccess retries.
        return SecurityAccessErrorPopup.showSecurityAccessErrorPopup(Translator.getMessage("iocontrolfailure.securityAccessDenied"), new String[] {Translator.getMessage("neg.response.security") });
    }
}
