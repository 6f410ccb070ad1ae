/*
 * Copies power-balance settings read from a module's parameters into a PowerBalanceImpl. A system
 * property override replaces firing order and add index with property values. Otherwise all four
 * values are copied only when the firing order is longer than one character and override is false.
 * A shorter firing order shows a hookup popup and ends in an exception.
 */
package com.melbevan.fdt.application.powerbalance.common;

import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.powerbalance.PowerBalanceImpl;
import com.melbevan.fdt.application.powerbalance.select.SystemSelect;
import com.melbevan.otx.services.vehicle.model.Module;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PBParameterSelectValue {

    private static final Logger LOG = LoggerFactory
            .getLogger(PBParameterSelectValue.class);

    private  SystemSelect systemSelect;
    private  PowerBalanceImpl pbImpl;



    /**
     * getParameterValueForId sets its values on the system select's power balance.
     */
    public  PBParameterSelectValue(SystemSelect systemSelect){
        this.systemSelect  =  systemSelect;
        // Values are written to the object getPowerBalance returns at construction time.
        this.pbImpl  =  systemSelect.getPowerBalance();
    }
    public  PBParameterSelectValue(PowerBalanceImpl pbImpl){
        this.pbImpl  =  pbImpl;
    }

    public  void getParameterValueForId(Module module, boolean override){

        String mmlFiringOrder = CommonParamUtils.getModuleParameter(module,"FIRING_ORDER");
        String mmlIndex = CommonParamUtils.getModuleParameter(module,"PB_INDEX");

        String fuelMassIndex= CommonParamUtils.getModuleParameter(module,"PB_DISABLE_FUEL_MASS");
        String disableInjControl= CommonParamUtils.getModuleParameter(module,"PB_DISABLE_INJECTOR_CONTROL");



        // parseBoolean is true only for "true" in any letter case; in that branch an unset
        // firing.order or add.idx is passed as null, and fuel mass and injector control are left
        // unchanged.
        if (Boolean.parseBoolean (System.getProperty("rc.pb.mml.override", "false"))) {
                        LOG.info("Override ADD_IDX and firing order");
                        pbImpl.setFiringOrder(System.getProperty("firing.order"));
                        pbImpl.setAddIdxVal(System.getProperty("add.idx"));
        } else {
            // A one-character firing order such as "1" fails this test and takes the error path.
            if  (mmlFiringOrder.length() > 1) {
                        // When override is true nothing is set, so pbImpl keeps its existing
                        // values.
                        if (!override) {
                            pbImpl.setFiringOrder(mmlFiringOrder);
                            pbImpl.setAddIdxVal(mmlIndex);
                            pbImpl.setfuelMassVal(fuelMassIndex);
                            pbImpl.setInjControlVal(disableInjControl);
                        }
            }
                else {

                // mml is not provided
                pbImpl.getHookupHelper().showPopupHookupScreen("RC_FIRING_ORDER ");
                        pbImpl.setFiringOrder(mmlFiringOrder);
                        LOG.error("FIRING_ORDER is not specified in MML");
                        // The short firing order has already been stored, so pbImpl holds it even
                        // though the call throws.
                        throw new NullPointerException("fail mml");
            }
        }
    }
}
