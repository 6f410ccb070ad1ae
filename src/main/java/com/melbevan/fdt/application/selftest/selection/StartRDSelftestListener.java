/*
 * Starts the remote-diagnostics self test when the Boolean value it listens to changes to true.
 */
package com.melbevan.fdt.application.selftest.selection;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeEvent;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeListener;
import com.melbevan.fdt.application.selftest.remote.diag.SelfTestRDImpl;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StartRDSelftestListener implements GuardedValueChangeListener<Boolean> {

    private final transient static Logger LOG = LoggerFactory.getLogger(StartRDSelftestListener.class);
    private final SelfTestRDImpl selftestRdImpl;

    public StartRDSelftestListener(SelfTestRDImpl selftestRdImpl) {
        this.selftestRdImpl = selftestRdImpl;
    }

    @Override
    @SuppressFBWarnings(value = {"SIC_INNER_SHOULD_BE_STATIC_ANON"})
    public void valueChanged(GuardedValueChangeEvent<Boolean> event) {
        LOG.debug("proceedButtonVariable: Variable changed!");
        // The Boolean is unboxed here, so the new value must not be null; a false value starts
        // nothing.
        boolean startSelftest = event.getNewValue().getValue();
        if (startSelftest) {
            LOG.debug("User wants to start Self Test.");
            selftestRdImpl.executeRDSelfTest();
        }
    }
    
}
