/*
 * Runs SelfTestImpl.executeSelfTest when the Boolean value it listens to becomes true.
 */
package com.melbevan.fdt.application.selftest.selection;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeEvent;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeListener;
import com.melbevan.fdt.application.selftest.SelfTestImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StartSelftestListener implements GuardedValueChangeListener<Boolean> {

    private static final Logger LOG = LoggerFactory.getLogger(StartSelftestListener.class);
    private final SelfTestImpl selftestImpl;

    public StartSelftestListener(SelfTestImpl selftest) {
        this.selftestImpl = selftest;
    }

    @Override
    public void valueChanged(GuardedValueChangeEvent<Boolean> event) {
        LOG.debug("proceedButtonVariable: Variable changed!");
        // Unboxing needs a non-null value; false starts nothing.
        boolean startSelftest = event.getNewValue().getValue();
        if (startSelftest) {
            LOG.debug("User wants to start Self Test.");
            selftestImpl.executeSelfTest();

        }
    }
}
