/*
 * Starts a self test again when the screen writes a non-empty string, using whichever of
 * SelfTestImpl or SelfTestRDImpl the chosen constructor supplied.
 */
package com.melbevan.fdt.application.selftest.selection;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeEvent;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeListener;
import com.melbevan.fdt.application.selftest.SelfTestImpl;
import com.melbevan.fdt.application.selftest.remote.diag.SelfTestRDImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetestSelftestListener implements GuardedValueChangeListener<String> {
    private static final Logger LOG = LoggerFactory.getLogger(RetestSelftestListener.class);
    private final SelfTestImpl selftestImpl;
    private final SelfTestRDImpl selftestRDImpl;

    /**
     * Each constructor sets one target and leaves the other null, which decides the branch taken
     * in valueChanged.
     */
    public RetestSelftestListener(SelfTestImpl selftest) {
        this.selftestImpl = selftest;
        this.selftestRDImpl = null;
    }

    public RetestSelftestListener(SelfTestRDImpl selftestRDImpl) {
        this.selftestImpl = null;
        this.selftestRDImpl = selftestRDImpl;
    }
    
    @Override
    public void valueChanged(GuardedValueChangeEvent<String> event) {
        LOG.info("proceedButtonVariable: Variable changed!");
        String startSelftest = event.getNewValue().getValue();
        // An empty string starts nothing; the value itself must be non-null, since isEmpty is
        // called on it.
        if(!startSelftest.isEmpty())
        {
            LOG.info("User wants to start Self Test.");
            if(selftestImpl != null)
            {
                selftestImpl.executeSelfTest();
            }
            else if(selftestRDImpl != null)
            {
                selftestRDImpl.executeRDSelfTest();
            }
        }
    }
}
