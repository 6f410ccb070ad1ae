package com.melbevan.fdt.application.misfiremonitor.common;

import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.misfiremonitor.MisfireMonitorImpl;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.otx.services.vehicle.model.Module;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class select parameter values  and assign to a variable.
 */
public class MMParameterSelectValue {

    private static final Logger LOG = LoggerFactory.getLogger(MMParameterSelectValue.class);

    private MisfireMonitorImpl mmImpl;

    public MMParameterSelectValue() {
        super();
    }

        /**
         * @param mmImpl Instance of MisfireMonitorImpl
         */
    public MMParameterSelectValue(MisfireMonitorImpl mmImpl) {
        super();
        this.mmImpl = mmImpl;
    }

        /** This method selects value for FIRING_ORDER from MML
         * and sets it as the firing order, unless overridden by system properties.
         * @param module   Instance of module
         * @param override in AlgoTest config
         */
    public void getParameterValueForId(Module module, boolean override) {

        // The MML value is read even when the system property override wins and it goes unused.
        String mmlFiringOrder = CommonParamUtils.getModuleParameter(module, "FIRING_ORDER");

        // The system property takes precedence over both the MML value and the override flag. An
        // unset "firing.order" makes System.getProperty return null.
        if (Boolean.parseBoolean(System.getProperty("rc.pb.mml.override", "false"))) {
            LOG.info("Override ADD_IDX and firing order");
            mmImpl.setFiringOrder(System.getProperty("firing.order"));
        } else {
            // A firing order of at most one character is treated as missing
            if (mmlFiringOrder.length() <= 1) {
                mmImpl.getHookupHelper().showPopupHookupScreen("RC_FIRING_ORDER ");
                mmImpl.setFiringOrder(mmlFiringOrder);
                LOG.error("FIRING_ORDER is not specified in MML");
                throw new NullPointerException("FIRING_ORDER is not specified in MML");
            } else {
                // With the override flag set and no system property, the firing order is left as
                // it was.
                if (!override) {
                    LOG.info("Firing order " + mmlFiringOrder);
                    AuthorLogUtil.createAuthorLogInfo(mmImpl.getApplication(), "Firing Order :" + mmlFiringOrder);
                    mmImpl.setFiringOrder(mmlFiringOrder);
                }
            }
        }
    }
}
