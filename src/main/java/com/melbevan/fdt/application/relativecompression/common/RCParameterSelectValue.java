/*
 * Reads the firing order and index parameters of a module and stores them on the
 * RelativeCompressionImpl, unless a system property switches the source to other system
 * properties.
 */
package com.melbevan.fdt.application.relativecompression.common;

import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.relativecompression.RelativeCompressionImpl;
import com.melbevan.otx.services.vehicle.model.Module;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
     * retrieves the firing order and index parameters from the MML
     */

public class RCParameterSelectValue {

    private static final Logger LOG = LoggerFactory.getLogger(RCParameterSelectValue.class);
    private RelativeCompressionImpl rcImpl;

    /**
     * Leaves rcImpl unset; getParameterValueForId needs the other constructor.
     */
    public RCParameterSelectValue (){
    }
    
    public RCParameterSelectValue (RelativeCompressionImpl rcImpl ){
        this.rcImpl=rcImpl;
    }
    
    public void getParameterValueForId(Module module)
    {
        //fetch values
        String mmlFiringOrder = CommonParamUtils.getModuleParameter(module, "FIRING_ORDER");          
        String mmlIndex = CommonParamUtils.getModuleParameter(module, "PB_INDEX");
        
        // 1. Get these values from the MML first
        // 2. Allow the user to override during development/troubleshooting
        if (Boolean.parseBoolean(System.getProperty("rc.pb.mml.override", "false"))) {
            LOG.info("Override ADD_IDX and firing order");
            rcImpl.setFiringOrder(System.getProperty(
                    "firing.order"));
            rcImpl.setAddIdxVal(System.getProperty(
                    "add.idx"));
        }else{
        // A firing order is accepted only when it is longer than one character, e.g. "1342" passes
        // while "1" does not.
        if (mmlFiringOrder.length() > 1) {
            rcImpl.setFiringOrder(mmlFiringOrder);
            rcImpl.setAddIdxVal(mmlIndex);
            LOG.info("FO and Index set");

        } else { //MML parameter fetch failed
            // On rejection the hookup popup is shown and the firing order is still stored, then a
            // NullPointerException ends the call.
            rcImpl.getHookupHelper().showPopupHookupScreen("RC_FIRING_ORDER ");
            LOG.error(" FIRING_ORDER is not specified in MML");
            rcImpl.setFiringOrder(mmlFiringOrder);
            throw new NullPointerException("fail mml");
        }        
       }
        
    }
    
}
