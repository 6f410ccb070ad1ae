/*
 * Starts CFR setup when the proceed flag changes: every change event calls doSetup on CFRImpl.
 */
package com.melbevan.fdt.application.cfr.parameterselect;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeEvent;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeListener;
import com.melbevan.fdt.application.cfr.CFRImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProceedFromParamSelectListener implements GuardedValueChangeListener<Boolean> {

    private static final Logger LOG = LoggerFactory.getLogger(ProceedFromParamSelectListener.class);

    private final CFRImpl cfr;

    public ProceedFromParamSelectListener(CFRImpl cfr) {
        this.cfr = cfr;
    }

    @Override
    public void valueChanged(GuardedValueChangeEvent<Boolean> event) {
        LOG.trace("ParamSelect : proceedButtonVariable: Variable changed!");
        // The event's Boolean is never read, so a change to false starts setup just as a change to
        // true does.
        cfr.doSetup();
    }
}
